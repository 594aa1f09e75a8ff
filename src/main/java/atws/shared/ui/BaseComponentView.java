package atws.shared.ui;

import android.view.View;
import android.widget.TextView;

/**
 * A section of a screen that opens and closes by a tap on its title: the title view and the section's content view,
 * found in the screen's content by id. The title shows how many items the section holds.
 */
public class BaseComponentView {

    private final View m_content;
    private final TextView m_title;
    private final View m_tableView;
    private final String m_key;
    private final String m_titleText;
    private boolean m_expanded;
    private int m_itemCount = -1;

    public BaseComponentView(View content, int titleId, int contentViewId, String key, boolean expanded) {
        m_content = content;
        View title = content.findViewById(titleId);
        m_title = title instanceof TextView ? (TextView) title : null;
        m_titleText = m_title != null ? String.valueOf(m_title.getText()) : key;
        m_tableView = content.findViewById(contentViewId);
        m_key = key;
        m_expanded = expanded;
        if (title != null) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setExpanded(!m_expanded);
                }
            });
        }
        setupViews();
    }

    /** Sets the section's views up; subclasses add their own. */
    protected void setupViews() {
        updateVisibility();
    }

    /** Applies the user's settings of the section (what it shows). */
    protected void applySettings() {
    }

    public View getContent() {
        return m_content;
    }

    public View getTableView() {
        return m_tableView;
    }

    public String getKey() {
        return m_key;
    }

    public boolean isExpanded() {
        return m_expanded;
    }

    public void setExpanded(boolean expanded) {
        if (expanded) {
            expand();
        } else {
            collapse();
        }
    }

    protected void expand() {
        m_expanded = true;
        updateVisibility();
    }

    protected void collapse() {
        m_expanded = false;
        updateVisibility();
    }

    /** The content shows while the section is open. */
    protected void updateVisibility() {
        if (m_tableView != null && m_tableView != m_title) {
            m_tableView.setVisibility(m_expanded ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows how many items the section holds after its title. */
    public void setItemCount(int count) {
        m_itemCount = count;
        if (m_title != null) {
            m_title.setText(count >= 0 ? m_titleText + " (" + count + ")" : m_titleText);
        }
    }

    public int getItemCount() {
        return m_itemCount;
    }
}
