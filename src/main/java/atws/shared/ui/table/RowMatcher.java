package atws.shared.ui.table;

/**
 * Picks the rows of a table that a search wants: an item matcher under the name the tables use.
 */
public interface RowMatcher<T> extends ItemMatcher<T> {
}
