package atws.shared.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.shared.ui.component.LinkTextView;

import java.util.List;

/**
 * A dialog that asks the user to confirm: a message (whose links open) and a button for each answer. The dialog is
 * known to its activity by its id; a finally closed one is removed from the activity once answered.
 */
public class BaseConfirmDialog extends Dialog {

    /**
     * Told the answer the user chose.
     */
    public interface ConfirmCallback {
        void onConfirm(String answer);
    }

    private final int m_dialogId;
    private final boolean m_dialogFinallyClosed;
    private final LinearLayout m_buttons;
    protected final TextView primaryText;
    /**
     * A second text, where a dialog shows one.
     */
    protected TextView secondaryText;

    public BaseConfirmDialog(Activity activity, int dialogId, String messageId, boolean hasOptions, boolean dialogFinallyClosed) {
        super(activity);
        setOwnerActivity(activity);
        m_dialogId = dialogId;
        m_dialogFinallyClosed = dialogFinallyClosed;
        // Without options the user must press the single button; with options back cancels.
        setCancelable(hasOptions);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        primaryText = new LinkTextView(activity);
        content.addView(primaryText);
        m_buttons = new LinearLayout(activity);
        content.addView(m_buttons);
        setContentView(content);
    }

    public void setMessage(CharSequence message) {
        primaryText.setText(message);
    }

    /**
     * A button for each option, whose text is the answer; without options one button with the positive text (OK when
     * none). A negative text adds a button that only closes the dialog.
     */
    public void setupButtons(List<String> options, String positiveText, String negativeText, final ConfirmCallback callback) {
        m_buttons.removeAllViews();
        if (options == null || options.isEmpty()) {
            addButton(positiveText != null ? positiveText : getContext().getString(android.R.string.ok), callback);
        } else {
            for (String option : options) {
                addButton(option, callback);
            }
        }
        if (negativeText != null) {
            addButton(negativeText, null);
        }
    }

    private void addButton(final String answer, final ConfirmCallback callback) {
        Button button = new Button(getContext());
        button.setText(answer);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (callback != null) {
                    callback.onConfirm(answer);
                }
            }
        });
        m_buttons.addView(button);
    }

    private void close() {
        Activity activity = getOwnerActivity();
        if (m_dialogFinallyClosed && activity != null) {
            activity.removeDialog(m_dialogId);
        } else {
            dismiss();
        }
    }
}
