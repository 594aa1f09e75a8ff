package atws.shared.ui.table.sort;

import utils.ListItem;

import java.util.Comparator;
import java.util.List;

/**
 * Compares the items of a list; by default they keep the order of the list the comparator was made with.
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

    @Override
    public int compare(T left, T right) {
        return compareItems((ListItem) left, (ListItem) right);
    }

    /** The default order: the items' places in the list. */
    @SuppressWarnings("unchecked")
    protected int compareItems(ListItem left, ListItem right) {
        return Integer.compare(indexOf((T) left), indexOf((T) right));
    }
}
