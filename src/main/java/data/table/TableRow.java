package data.table;

import atws.shared.resources.StringResources;
import atws.shared.text.ResourceKey;

/**
 * A row of a table: its id (of type K) and label; the user expands a row to see its details.
 */
public abstract class TableRow<K, V> implements RowData {
    private boolean m_expanded;
    private boolean m_selected;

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

    public boolean isSelected() {
        return m_selected;
    }

    /** The row is the one chosen in its list. */
    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    /**
     * The data a row holder shows beside the row's cells (a RowModel with the row's record); none by
     * default.
     */
    public Object getRowModel() {
        return null;
    }

    /**
     * A text of the app's resources by its id; a row has no texts by key.
     */
    public String resolve(int resourceId, ResourceKey key) {
        return resourceId != 0 ? StringResources.getString(resourceId) : null;
    }
}
