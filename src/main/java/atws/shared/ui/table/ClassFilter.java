package atws.shared.ui.table;

/**
 * Decides whether an item (e.g. a screen class) is taken.
 */
public interface ClassFilter<T> {
    boolean matches(T item);
}
