package data.table;

import control.rows.RowItem;

/**
 * A row of a table: its id (of type K) and label; the user expands a row to see its details.
 */
public abstract class TableRow<K, V> implements RowItem {
    private boolean m_expanded;

    public abstract K getRowId();

    public abstract String getLabel();

    /**
     * An auxiliary row (a placeholder, a section line) shows no contract of its own.
     */
    public boolean isAuxRow() {
        return false;
    }

    /**
     * A row standing in for data not come yet.
     */
    public boolean isPlaceholder() {
        return false;
    }

    /**
     * A row the app gives (a default scanner), which the user cannot remove.
     */
    public boolean isDefault() {
        return false;
    }

    /**
     * A row that shows no data of its own (a placeholder): a list shows its content hidden.
     */
    public boolean isHidden() {
        return isPlaceholder();
    }

    public boolean isExpandable() {
        return false;
    }

    public boolean isExpanded() {
        return m_expanded;
    }

    public void onExpandedChanged(boolean expanded) {
        m_expanded = expanded;
    }
}
