package app.order.rules;

/**
 * The key of an order entry field: its id, unique per field, and its label.
 */
public class OrderParamKey {
    private final int m_id;
    private final String m_label;

    public OrderParamKey(int id, String label) {
        m_id = id;
        m_label = label;
    }

    public int id() {
        return m_id;
    }

    public String label() {
        return m_label;
    }

    /**
     * The label under the names the field editors call it (it also names the wheel editor).
     */
    public String getKey() {
        return m_label;
    }

    public String getKeyName() {
        return m_label;
    }

    @Override
    public String toString() {
        return m_label;
    }
}
