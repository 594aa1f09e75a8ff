package atws.shared.ui.table;

/**
 * What a table column tells about itself.
 */
public interface TableColumnInfo {
    String getKey();
}
