package sorting;

/**
 * What the portfolio table is sorted by: its sort method (DEFAULT) or a column the user clicked.
 */
public enum SortingType {
    DEFAULT, COLUMN
}
