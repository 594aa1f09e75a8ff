package atws.ui.table;

import atws.shared.ui.table.ColumnLayout;

/**
 * Acts on a table's column layout.
 */
public final class ColumnLayoutHelper {

    private final ColumnLayout m_layout;

    private ColumnLayoutHelper(ColumnLayout layout) {
        m_layout = layout;
    }

    public static ColumnLayoutHelper of(ColumnLayout layout) {
        return new ColumnLayoutHelper(layout);
    }

    /** Back to the table's default columns. */
    public void reset() {
        if (m_layout != null) {
            m_layout.resetLayout();
        }
    }
}
