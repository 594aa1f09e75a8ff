package display.state;

/**
 * The display state of a table row kept by its page while the screen comes and goes: expanded or
 * not.
 */
public class RowState {
    private boolean m_expanded;

    public boolean isExpanded() {
        return m_expanded;
    }

    public void setExpanded(boolean expanded) {
        m_expanded = expanded;
    }
}
