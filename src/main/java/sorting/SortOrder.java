package sorting;

/**
 * The direction a table is sorted in; DEFAULT is the table's own.
 */
public enum SortOrder {
    DEFAULT, ASCENDING, DESCENDING
}
