package atws.shared.activity.orders;

import android.app.Activity;

import java.util.List;

import atws.shared.dialogs.OrderActionDialog;

/**
 * The server's question about an order (a web-driven page's order message): its titles, texts and links, and the
 * answers it offers (button texts with their ids). It builds the dialog that asks it; the answer goes to the
 * listener that createListener makes.
 */
public abstract class OrderActionSubscription {

    private final String[] m_buttons;
    private final String[] m_ids;
    private final List<String> m_messageIds;
    private final List<String> m_texts;
    private final List<String> m_titles;
    private final String m_orderId;
    private final boolean m_suppressible;
    private final boolean m_dismissable;
    private final List<String> m_urls;

    protected OrderActionSubscription(String[] buttons, String[] ids, List<String> messageIds, List<String> texts,
                                      List<String> titles, String orderId, boolean suppressible, boolean dismissable,
                                      List<String> urls) {
        m_buttons = buttons;
        m_ids = ids;
        m_messageIds = messageIds;
        m_texts = texts;
        m_titles = titles;
        m_orderId = orderId;
        m_suppressible = suppressible;
        m_dismissable = dismissable;
        m_urls = urls;
    }

    /**
     * The dialog: the first title, the texts one under the other with the links after them, a button for each
     * answer. unitsFlag tells that the order's size is in units (the answer then says so).
     */
    protected OrderActionDialog buildDialog(Activity activity, int dialogId, boolean unitsFlag) {
        String title = m_titles != null && !m_titles.isEmpty() ? m_titles.get(0) : null;
        StringBuilder text = new StringBuilder();
        if (m_texts != null) {
            for (String part : m_texts) {
                if (part != null && part.length() > 0) {
                    text.append(text.length() > 0 ? "\n\n" : "").append(part);
                }
            }
        }
        if (m_urls != null) {
            for (String url : m_urls) {
                if (url != null && url.length() > 0) {
                    text.append('\n').append(url);
                }
            }
        }
        OrderActionDialog dialog = new OrderActionDialog(activity, dialogId, m_suppressible, title, text, m_buttons, m_ids,
                m_dismissable);
        dialog.setUnitsFlag(unitsFlag);
        dialog.setListener(createListener(dialog));
        return dialog;
    }

    /**
     * What the dialog's answer does.
     */
    protected abstract OrderActionDialog.Listener createListener(OrderActionDialog dialog);
}
