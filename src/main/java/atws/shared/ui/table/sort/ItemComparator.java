package atws.shared.ui.table.sort;

import java.util.Comparator;
import java.util.List;

/**
 * Compares the items of a list.
 */
public abstract class ItemComparator<T> implements Comparator<T> {

    private final List<T> m_items;

    protected ItemComparator(List<T> items) {
        m_items = items;
    }

    /** The place of the item in the list the comparator was made with (-1 when absent). */
    protected int indexOf(T item) {
        return m_items.indexOf(item);
    }
}
