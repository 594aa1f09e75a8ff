package sort;

/**
 * What the partitioned portfolio sorts its positions by: the symbol, the unrealized P&amp;L, or a column's sort id in
 * the column's own order.
 */
public final class SortKey {

    public static final SortKey SYMBOL = new SortKey("SYMBOL", 1);
    public static final SortKey UPNL = new SortKey("UPNL", 1);

    private final String m_id;
    private final int m_order;

    private SortKey(String id, int order) {
        m_id = id;
        m_order = order;
    }

    public static SortKey forColumn(String sortId, int order) {
        return new SortKey(sortId, order);
    }

    public String getId() {
        return m_id;
    }

    /** 1 when the column sorts ascending by default, -1 descending. */
    public int getOrder() {
        return m_order;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SortKey && ((SortKey) o).m_id.equals(m_id) && ((SortKey) o).m_order == m_order;
    }

    @Override
    public int hashCode() {
        return m_id.hashCode() * 31 + m_order;
    }
}
