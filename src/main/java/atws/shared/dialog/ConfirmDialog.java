package atws.shared.dialog;

import android.app.Activity;

/**
 * A question with its answers as buttons (positive and negative), known to its activity by id.
 */
public class ConfirmDialog extends BaseDialog {

    public ConfirmDialog(Activity activity, int dialogId, boolean suppressible, boolean suppressDefault) {
        super(activity, dialogId, suppressible, suppressDefault);
    }
}
