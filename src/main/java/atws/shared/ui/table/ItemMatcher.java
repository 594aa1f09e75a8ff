package atws.shared.ui.table;

/**
 * Picks the items of a list that a search wants.
 */
public interface ItemMatcher<T> {
    boolean matches(T item);
}
