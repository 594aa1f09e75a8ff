/*
 * Shows queued prompt messages one at a time as a confirm dialog with dialog id 60. create takes
 * the next prompt from the PromptQueue singleton. Closing the dialog, or clicking a link in its
 * text, removes dialog 60. If the queue still holds prompts, it then posts a call that shows the
 * next one.
 */
package atws.shared.activity.quotes;

import android.app.Activity;
import android.app.Dialog;

import atws.shared.activity.orders.OrderView;
import atws.shared.ui.ConfirmDialog;
import atws.shared.ui.component.LinkTextView;

import contract.PromptRequest;
import prompts.PromptQueue;
import utils.Logger;

public class FutureRollDialog extends ConfirmDialog {

    private FutureRollDialog(Activity activity, final PromptRequest message) {
        super(activity, 60, message, false);

        // Link clicks in either text area run the same close path as the dialog itself, so the
        // queue keeps advancing.
        final Runnable onCloseAction = new Runnable() {
            @Override
            public void run() {
                onDialogClosed(getOwnerActivity());
            }
        };

        if (primaryText instanceof LinkTextView)
            ((LinkTextView) primaryText).setPostClickAction(onCloseAction, false);
        if (secondaryText instanceof LinkTextView)
            ((LinkTextView) secondaryText).setPostClickAction(onCloseAction, false);
    }

    public static Dialog create(Activity activity) {
        Logger.log("FutureRollDialog.create() activity=" + activity);
        final PromptRequest message = PromptQueue.getInstance().getPrompt();

        // With no prompt queued, no dialog is built and null is returned, so callers must handle
        // null.
        if (message == null) {
            Logger.error("Prompt Message is null");
            return null;
        }

        return new FutureRollDialog(activity, message);
    }

    @Override
    protected void onDialogClosed(final Activity activity) {
        boolean moreMessages = PromptQueue.getInstance().hasMore();

        Logger.log("FutureRollDialog.onFutRollOk() haveMore=" + moreMessages);

        // Uses the same id 60 that the constructor passes to the superclass.
        activity.removeDialog(60);
        if (moreMessages) {
            // Posting to the decor view runs the next dialog only after the current UI-thread
            // work, including this removal, has finished.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    Logger.log("  show more FutRollDialog");
                    OrderView.showFutureRollDialog(activity);
                }
            });
        }
    }
}
