/*
 * Table row that wraps one TableColumn for a column chooser and keeps a selected flag that can
 * change only on rows built as locked. The one-argument constructor makes an unlocked row that
 * stays selected; the two-argument one makes a locked row with the given state, which setSelected
 * can then change.
 */
package atws.activity.base;

import atws.shared.activity.quotes.edit.EditableRow;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableSelection.Selectable;

import data.table.BaseTableRow;

public class ColumnChooserTableRow extends BaseTableRow implements EditableRow, Selectable {

    protected TableColumn column;
    private boolean selected;
    private boolean locked; // edit flag

    public TableColumn getColumn() {
        return column;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Reports the same flag as isSelected.
     */
    @Override
    public boolean isChecked() {
        return selected;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setSelected(boolean selected) {
        // Unlocked rows ignore this call; a row built from a column alone stays selected.
        if (locked) {
            this.selected = selected;
        }
    }

    @Override
    public String getKey() {
        // A null column gives the key "*" and an empty name.
        return column == null ? "*" : column.getKey();
    }

    public ColumnChooserTableRow(TableColumn column, boolean selected) {
        this(column);
        this.locked = true;
        this.selected = selected;
    }

    public ColumnChooserTableRow(TableColumn column) {
        this.column = column;
        this.locked = false;
        this.selected = true;
    }

    public String getColumnName() {
        return column == null ? "" : column.getName();
    }

    @Override
    public String toString() {
        return "ColumnChooserTableRow[" + getColumnName() + "]";
    }
}
