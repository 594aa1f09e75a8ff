package atws.shared.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs the screens ask for by their buttons.
 */
public class DialogUtils {

    /**
     * A question with a yes and a no button: each runs its action (when given) and closes it.
     */
    public static Dialog createYesNoDialog(Context context, String message, int yesTextId, int noTextId,
                                           final Runnable yesAction, final Runnable noAction) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(yesTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (yesAction != null) {
                            yesAction.run();
                        }
                    }
                })
                .setNegativeButton(noTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (noAction != null) {
                            noAction.run();
                        }
                    }
                })
                .create();
    }
}
