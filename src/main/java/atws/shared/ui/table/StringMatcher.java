package atws.shared.ui.table;

/**
 * A test of a value (a text matching a search, say).
 */
public interface StringMatcher<T> {
    boolean matches(T value);
}
