package sorting;

/**
 * The column a table is sorted by; DEFAULT is the table's own order.
 */
public enum SortColumn {
    DEFAULT
}
