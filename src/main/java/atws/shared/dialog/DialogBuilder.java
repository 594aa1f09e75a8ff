package atws.shared.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A dialog of up to three buttons, each running its action when pressed. The request code names the dialog to its
 * activity.
 */
public class DialogBuilder extends AlertDialog {

    public DialogBuilder(Activity activity, int requestCode, boolean cancelable, boolean cancelOnTouchOutside, String title) {
        super(activity);
        setOwnerActivity(activity);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        setTitle(title);
    }

    public void setPositiveButton(String text, Runnable action) {
        setButton(BUTTON_POSITIVE, text, listener(action));
    }

    public void setNegativeButton(String text, Runnable action) {
        setButton(BUTTON_NEGATIVE, text, listener(action));
    }

    public void setNeutralButton(String text, Runnable action) {
        setButton(BUTTON_NEUTRAL, text, listener(action));
    }

    private static DialogInterface.OnClickListener listener(final Runnable action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.run();
            }
        };
    }
}
