package atws.shared.list;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a list as its logic keeps them.
 */
public class ListTable {

    private final List<Object> m_rows = new ArrayList<>();

    public synchronized List<Object> getRows() {
        return new ArrayList<>(m_rows);
    }

    public synchronized void setRows(List<?> rows) {
        m_rows.clear();
        if (rows != null) {
            m_rows.addAll(rows);
        }
    }

    public synchronized int size() {
        return m_rows.size();
    }
}
