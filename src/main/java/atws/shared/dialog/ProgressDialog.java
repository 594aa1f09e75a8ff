package atws.shared.dialog;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A wait with its message and progress; its cancel button (and back, when cancelable) tells the cancel listener.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Activity activity, String message, boolean indeterminate, boolean cancelable, int cancelTextId,
                          DialogInterface.OnCancelListener cancelListener) {
        super(activity);
        setOwnerActivity(activity);
        setMessage(message);
        setIndeterminate(indeterminate);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        setButton(BUTTON_NEGATIVE, activity.getText(cancelTextId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    public void updateProgress(int progress) {
        setProgress(progress);
    }
}
