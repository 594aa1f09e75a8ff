package atws.shared.spread;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import atws.shared.R;

/**
 * Shows the spread the user picked (its dates or its description) and lets the user take it: with a confirmation
 * shown, or without; cancelling leaves it.
 */
public class SpreadDateDialog extends Dialog {
    private final TextView dateView;

    public SpreadDateDialog(Activity activity, final SpreadActionListener listener, String date, boolean isPlus) {
        super(activity);
        setContentView(R.layout.futures_spread_date_dialog);
        setCancelable(true);
        dateView = (TextView) findViewById(R.id.spreadDateText);
        setDate(date);
        findViewById(R.id.spreadConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmSelection();
            }
        });
        findViewById(R.id.spreadConfirmAlternate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmSelectionAlternate();
            }
        });
    }

    public void setDate(String date) {
        dateView.setText(date);
    }
}
