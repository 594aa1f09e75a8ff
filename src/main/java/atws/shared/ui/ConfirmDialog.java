/*
 * Shows a server prompt as a confirmation dialog: the prompt's HTML text becomes the message, its
 * split options become the buttons, and the chosen answer is sent back under the prompt's request
 * ID. Subclasses can override onDialogClosed, which runs before the answer is sent, and can
 * replace sendConfirmation.
 */
package atws.shared.ui;

import android.app.Activity;

import account2.Control;
import contract.PromptRequest;

import atws.shared.AppResources.StringRes;
import atws.shared.dialog.BaseConfirmDialog;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

public class ConfirmDialog extends BaseConfirmDialog {

    public ConfirmDialog(final Activity activity, int incomeImageId, final PromptRequest request, boolean dialogFinallyClosed) {
        super(activity, incomeImageId, request.getMessageId(), request.hasOptions(), dialogFinallyClosed);
        setMessage(ViewUtils.fromHtml(request.getText()));
        setTitle(StringResources.get(StringRes.CONFIRM));
        setupButtons(request.splitOptions(), null, null, new ConfirmCallback() {
            @Override
            public void onConfirm(String answer) {
                ConfirmDialog.this.onDialogClosed(activity);
                sendConfirmation(request, answer);
            }
        });
    }

    protected void onDialogClosed(Activity activity) {
    }

    protected void sendConfirmation(PromptRequest request, String answer) {
        // The reply is a new PromptRequest that carries only the original request ID and the
        // chosen answer.
        Control.getInstance().sendPromptResponse(new PromptRequest(request.getRequestID(), answer), null);
    }
}
