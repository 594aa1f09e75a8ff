package atws.shared.ui.table;

/**
 * A row layout that tells the widths of its columns.
 */
public interface ColumnSizeProvider {
    int getColumnWidth(int columnId);
}
