package atws.shared.activity.help;

import android.app.Activity;
import android.app.AlertDialog;

import atws.app.R;

/**
 * The help of a part of a screen (the order type, the order's parameters), shown in a dialog.
 */
public class HelpDialogs {

    /**
     * Shows the help of the topic; the order context and data it is shown for may be null.
     */
    public static void showHelp(Activity activity, String topic, Object orderContext, Object orderData) {
        int textId = "OrderType".equals(topic) ? R.string.HELP_ORDER_TYPE : R.string.HELP_ORDER_PARAMS;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.HELP)
                .setMessage(textId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
