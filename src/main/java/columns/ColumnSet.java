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

    /** The set's ids, then the other ids it does not hold yet. */
    public ColumnSet(ColumnSet src, List<Integer> more) {
        this(src);
        addAll(more);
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

    /**
     * Appends the id (once); the set, so that adds chain.
     */
    public ColumnSet add(int id) {
        addId(id);
        return this;
    }

    public void addAll(java.util.Collection<Integer> ids) {
        if (ids != null) {
            for (Integer id : ids) {
                addId(id);
            }
        }
    }

    public void addIds(List<Integer> ids) {
        addAll(ids);
    }

    /** Drops these ids from the set. */
    public void removeIds(List<Integer> ids) {
        if (ids != null) {
            m_items.removeAll(ids);
        }
    }

    public void reset() {
        m_items.clear();
    }

    /** The set holds these ids (in their order) and no others. */
    public void setColumns(List<Integer> ids) {
        m_items.clear();
        addAll(ids);
    }

    /** Appends the ids the set does not hold yet. */
    public void addColumns(java.util.Collection<Integer> ids) {
        addAll(ids);
    }

    /** A copy of the ids, in their order. */
    public List<Integer> copyColumnIds() {
        return new ArrayList<Integer>(m_items);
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
