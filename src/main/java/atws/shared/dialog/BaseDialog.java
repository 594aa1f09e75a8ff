package atws.shared.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.shared.R;
import atws.shared.dialogs.Features;

/**
 * A message dialog that its activity knows by id: a message, an optional second text, an optional "don't show again"
 * box and its buttons, each running an action. Pressing a button with the box checked acknowledges the message
 * (onAcknowledged with getMessageId) so that it is not shown again.
 */
public class BaseDialog extends AlertDialog {

    private final Activity m_activity;
    private final int m_dialogId;
    private final View m_contentView;
    private boolean m_cancelable = true;
    private Runnable m_cancelAction;
    private Runnable m_defaultAction;

    public BaseDialog(Activity activity, int dialogId) {
        this(activity, dialogId, false, false, null);
    }

    public BaseDialog(Activity activity, int dialogId, boolean suppressible, boolean suppressDefault) {
        this(activity, dialogId, suppressible, suppressDefault, null);
    }

    public BaseDialog(Activity activity, int dialogId, boolean suppressible, boolean suppressDefault, String title) {
        super(activity);
        setOwnerActivity(activity);
        m_activity = activity;
        m_dialogId = dialogId;
        m_contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        setView(m_contentView);
        if (title != null) {
            setTitle(title);
        }
        CheckBox suppress = suppressCheckBox();
        if (suppress != null) {
            suppress.setVisibility(suppressible ? View.VISIBLE : View.GONE);
            suppress.setChecked(suppressDefault);
        }
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BaseDialog.this.onCancel();
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.base_dialog;
    }

    public View getContentView() {
        return m_contentView;
    }

    public int getDialogId() {
        return m_dialogId;
    }

    public Activity getActivity() {
        return m_activity;
    }

    public TextView getTextView() {
        return (TextView) m_contentView.findViewById(R.id.message);
    }

    @Override
    public void setMessage(CharSequence message) {
        TextView text = getTextView();
        if (text != null) {
            text.setText(message);
        } else {
            super.setMessage(message);
        }
    }

    public void setMessage(int messageRes) {
        setMessage(m_activity.getText(messageRes));
    }

    public void setMessageRes(int messageRes) {
        setMessage(messageRes);
    }

    public void setMessageId(int messageRes) {
        setMessage(messageRes);
    }

    public void setMessageText(CharSequence message) {
        setMessage(message);
    }

    public void setText(CharSequence message) {
        setMessage(message);
    }

    public void setSecondaryText(CharSequence text) {
        TextView secondary = (TextView) m_contentView.findViewById(R.id.secondary_text);
        if (secondary != null) {
            secondary.setText(text);
            secondary.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    /** The single answer of the dialog. */
    public void setButton(String text, Runnable action) {
        setPositiveButton(text, action);
    }

    public void setOkButton(String text, Runnable action) {
        setPositiveButton(text, action);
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

    /** One more button in the dialog's own button list; it closes the dialog and runs the action. */
    public Button addButton(CharSequence text, final Runnable action) {
        LinearLayout buttons = (LinearLayout) m_contentView.findViewById(R.id.dialog_buttons);
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onAnswered(action);
            }
        });
        buttons.addView(button);
        return button;
    }

    /** The action of the OK key (Enter). */
    public void setDefaultAction(Runnable action) {
        m_defaultAction = action;
    }

    public void setOkAction(Runnable action) {
        m_defaultAction = action;
    }

    public void setCancelAction(Runnable action) {
        m_cancelAction = action;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        m_cancelable = cancelable;
        super.setCancelable(cancelable);
    }

    public boolean isCancelable() {
        return m_cancelable;
    }

    public void onCancel() {
        if (m_cancelAction != null) {
            m_cancelAction.run();
        }
    }

    public void display() {
        if (!isShowing()) {
            show();
        }
    }

    public void showDialog() {
        display();
    }

    public boolean isSuppressChecked() {
        CheckBox suppress = suppressCheckBox();
        return suppress != null && suppress.getVisibility() == View.VISIBLE && suppress.isChecked();
    }

    /** The key under which the message is kept once the user asked not to see it again. */
    protected String getMessageId() {
        return String.valueOf(m_dialogId);
    }

    protected void onAcknowledged(String messageId) {
        Features.markSuppressed(messageId);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && m_defaultAction != null) {
            dismiss();
            onAnswered(m_defaultAction);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private DialogInterface.OnClickListener listener(final Runnable action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onAnswered(action);
            }
        };
    }

    private void onAnswered(Runnable action) {
        if (isSuppressChecked()) {
            onAcknowledged(getMessageId());
        }
        if (action != null) {
            action.run();
        }
    }

    private CheckBox suppressCheckBox() {
        return (CheckBox) m_contentView.findViewById(R.id.suppress_checkbox);
    }
}
