package atws.shared.dialogs;

import android.app.Activity;

import atws.shared.dialog.BaseDialog;

/**
 * The server's question about an order: its text and a button for each answer the server offers; the chosen answer's
 * id goes to the listener. A dialog that is not dismissable can only be closed by an answer.
 */
public class OrderActionDialog extends BaseDialog {

    public interface Listener {
        void onAction(String id);
    }

    private final boolean m_dismissable;
    private final String[] m_buttons;
    private final String[] m_ids;
    private boolean m_unitsFlag;

    public OrderActionDialog(Activity activity, int dialogId, boolean suppressible, String title, CharSequence text,
                             String[] buttons, final String[] ids, boolean dismissable) {
        super(activity, dialogId, suppressible, false, title);
        m_dismissable = dismissable;
        setCancelable(dismissable);
        setMessage(text);
        m_buttons = buttons;
        m_ids = ids;
    }

    /** Adds a button for each answer; pressing one tells the listener the answer's id. */
    public void setListener(final Listener listener) {
        for (int i = 0; i < m_buttons.length; i++) {
            final String id = (m_ids != null && i < m_ids.length) ? m_ids[i] : m_buttons[i];
            addButton(m_buttons[i], new Runnable() {
                @Override
                public void run() {
                    listener.onAction(id);
                }
            });
        }
    }

    public boolean isDismissable() {
        return m_dismissable;
    }

    /** Whether the order's size is shown in units (the answer then carries the "u" flag). */
    public boolean hasUnitsFlag() {
        return m_unitsFlag;
    }

    public void setUnitsFlag(boolean unitsFlag) {
        m_unitsFlag = unitsFlag;
    }
}
