package columns;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered set of column ids, as a listener asks for them.
 */
public class ColumnSet {
    private final List<Integer> m_items = new ArrayList<Integer>();

    public ColumnSet(Integer... ids) {
        for (Integer id : ids) {
            addId(id);
        }
    }

    public ColumnSet(ColumnSet src) {
        m_items.addAll(src.m_items);
    }

    public List<Integer> getItems() {
        return m_items;
    }

    /**
     * Appends the other set's ids that this set does not hold yet.
     */
    public void add(ColumnSet other) {
        for (Integer id : other.m_items) {
            addId(id);
        }
    }

    private void addId(Integer id) {
        if (!m_items.contains(id)) {
            m_items.add(id);
        }
    }

    @Override
    public String toString() {
        return "ColumnSet" + m_items;
    }
}
