package data.table;

/**
 * A table row known by a text key (its id, label and title) that the user may select: selected rows are the
 * checked ones; a locked row keeps its selection.
 */
public abstract class BaseTableRow extends TableRow<String, Object> {

    public abstract String getKey();

    @Override
    public String getRowId() {
        return getKey();
    }

    @Override
    public String getLabel() {
        return getKey();
    }

    public String getTitle() {
        return getLabel();
    }

    public boolean hasCheckbox() {
        return true;
    }

    public boolean isSelected() {
        return false;
    }

    public void setSelected(boolean selected) {
    }

    public boolean isLocked() {
        return false;
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }
}
