package atws.shared.ui.table;

/**
 * A cell view of a table: it shortens its text as the table's column asks (see ViewUtils.applyEllipsizeMode).
 */
public interface TableCell {
    void setEllipsizeMode(int ellipsizeMode);
}
