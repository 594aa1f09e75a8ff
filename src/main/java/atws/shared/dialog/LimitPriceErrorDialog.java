package atws.shared.dialog;

import android.app.Activity;

/**
 * Tells why a limit price was refused; the screen sets the error text each time it shows the dialog.
 */
public class LimitPriceErrorDialog extends BaseDialog {

    public LimitPriceErrorDialog(Activity activity, int dialogId) {
        super(activity, dialogId);
    }

    public void setErrorMessage(String message) {
        setMessage(message);
    }
}
