package sorting;

/**
 * The direction the portfolio's positions are sorted in.
 */
public enum SortingDirection {
    ASCENDING, DESCENDING
}
