/*
 * Provides the ping tab, which lets the user start a repeated ping at a chosen interval, stop it,
 * and read the status and timing statistics. On creation it takes back a restored controller or
 * makes a new one, and binds it to the hosting activity. The start button turns the entered
 * seconds into milliseconds and passes them to the controller. setStatus and showStats are public
 * hooks for writing into the page's views once the view exists.
 */
package atws.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import atws.activity.base.BaseFragment;
import atws.activity.menu.DebugController;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;

public class DebugPingFragment<T extends DebugController> extends BaseFragment<T> {

    private TextView statusView;
    private TextView statsView;
    private EditText intervalInput;
    private DebugController pingController;

    @Override
    protected void onCreateFragment(Bundle savedInstanceState) {
        // Reusing a restored controller keeps a ping that was already running across the fragment
        // being recreated.
        pingController = getRestoredController() == null ? new DebugController() : (DebugController) getRestoredController();
        // the page is made after its screen showed (the pager makes its pages): the screen is bound to it now
        pingController.attachActivity(getActivity());
    }

    /**
     * Hands the ping controller to the base class as this page's controller.
     */
    @Override
    public PageType getController() {
        return getPingController();
    }

    public DebugController getPingController() {
        return pingController;
    }

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.debug_ping_fragment, container, false);

        Button btnStart = rootView.findViewById(R.id.start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // interval is entered in seconds; falls back to 2 s and is never below 1 s
                long pingInterval = 2000L;
                try {
                    String text = intervalInput.getText().toString();
                    double seconds = Double.parseDouble(text);
                    // For example, "1.5" gives 1500 ms, while empty or non-numeric text throws and
                    // leaves 2000 ms.
                    pingInterval = (long) (seconds * 1000.0);
                } catch (NumberFormatException ignored) {
                }
                // The clamp also covers small or odd input: "0.2" gives 200, raised to 1000; "NaN"
                // casts to 0, raised to 1000.
                getPingController().setPingInterval(Math.max(pingInterval, 1000L));
            }
        });

        Button btnStop = rootView.findViewById(R.id.stop);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pingController.stopPing();
            }
        });

        statusView = rootView.findViewById(R.id.status);
        statsView = rootView.findViewById(R.id.stats_data);
        // The click listeners read this field only when clicked, so finding it after they are set
        // is fine.
        intervalInput = rootView.findViewById(R.id.ping_interval_text);

        return rootView;
    }

    @Override
    public String toString() {
        return "Ping";
    }

    public void setStatus(String status) {
        statusView.setText(status);
    }

    @Override
    public PageType.BaseActivityType getActivityType() {
        return SubscriptionManager.DEBUG_KEY;
    }

    /**
     * Needs the view to exist, since statsView is only found in onCreateFragmentView.
     */
    public void showStats(DebugController.PingStatistics stats) {
        statsView.setText(formatStats(stats));
    }

    /**
     * Builds five labelled lines: the message count followed by a blank line, then average,
     * fastest, slowest and last time in milliseconds.
     */
    private String formatStats(DebugController.PingStatistics stats) {
        StringBuilder sb = new StringBuilder();
        sb.append("Msg processed: ").append(stats.getCount()).append("\n").append("\n");
        sb.append("Average time: ").append(stats.getAverage()).append(" ms\n");
        sb.append("Fastest time: ").append(stats.getMinDelay()).append(" ms\n");
        sb.append("Slowest time: ").append(stats.getMaxDelay()).append(" ms \n");
        sb.append("Last time: ").append(stats.getLastDelay()).append(" ms \n");
        return sb.toString();
    }
}
