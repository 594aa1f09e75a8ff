package atws.shared.dialog;

import android.app.Activity;

/**
 * Asks the user to upgrade the app: the title tells why, the buttons upgrade or put it off.
 */
public class UpgradeAlertDialog extends BaseDialog {

    public UpgradeAlertDialog(Activity activity, int dialogId, String title) {
        super(activity, dialogId, false, false, title);
    }
}
