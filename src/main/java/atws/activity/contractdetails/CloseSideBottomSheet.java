/*
 * Bottom sheet with two choices. When the hosting activity implements the close-all listener, each
 * choice passes a side flag to that host and then dismisses the sheet. The host is looked up when
 * the view is created, so clicks in a host that lacks the interface do nothing and leave the sheet
 * open.
 */
package atws.activity.contractdetails;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import atws.activity.closeallpositions.CloseAllPositionsListener;
import atws.app.R;

public class CloseSideBottomSheet extends BottomSheetDialogFragment {

    private CloseAllPositionsListener closeAllHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a host that implements the listener is kept. Otherwise the field stays null and
        // both rows ignore clicks.
        if (getActivity() instanceof CloseAllPositionsListener) {
            closeAllHost = (CloseAllPositionsListener) getActivity();
        }
        View view = inflater.inflate(R.layout.close_side_bottom_sheet, null);
        LinearLayout closeCombo = view.findViewById(R.id.close_combo_calls_layout);
        closeCombo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeAllHost != null) {
                    closeSide(false);
                    dismiss();
                }
            }
        });
        LinearLayout closeSolo = view.findViewById(R.id.close_combo_puts_layout);
        closeSolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeAllHost != null) {
                    closeSide(true);
                    dismiss();
                }
            }
        });
        return view;
    }

    /**
     * Forwards the side to the host's onLoadingChanged: the calls row passes false and the puts
     * row passes true.
     */
    private void closeSide(boolean isPut) {
        closeAllHost.onLoadingChanged(isPut);
    }

}
