package atws.shared.ui.table;

/**
 * What a table column tells about itself.
 */
public interface TableColumnInfo {
    String getKey();

    /** The header text where the column is narrow. */
    String getShortName();

    /** The column's full title. */
    String getTitle();

    /** The ids of the fields the column shows. */
    Integer[] getColumnIds();
}
