package columns;

import account2.ContextListener;
import account2.ContractRecord;
import account2.StatefulListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one record, the union of the columns they ask for and the pp their data
 * contexts give. A listener hears of an update when one of its columns changed.
 */
public class RecordState {
    private final List<StatefulListener> m_listeners = new CopyOnWriteArrayList<StatefulListener>();
    private List<Integer> m_columns = new ArrayList<Integer>();
    private String m_pp;

    public List<Integer> getColumns() {
        return m_columns;
    }

    public String getPp() {
        return m_pp;
    }

    /**
     * @return the columns of all listeners, this one included
     */
    public List<Integer> addListener(StatefulListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
        recompute();
        return m_columns;
    }

    public void removeListener(StatefulListener listener) {
        m_listeners.remove(listener);
        recompute();
    }

    private void recompute() {
        List<Integer> columns = new ArrayList<Integer>();
        StringBuilder pp = new StringBuilder();
        for (StatefulListener l : m_listeners) {
            ColumnSet set = l.getSessionState();
            if (set != null) {
                for (Integer id : set.getItems()) {
                    if (!columns.contains(id)) {
                        columns.add(id);
                    }
                }
            }
            Object context = l instanceof ContextListener ? ((ContextListener) l).getDataContext() : null;
            if (context != null) {
                pp.append(pp.length() > 0 ? ";" : "").append(context);
            }
        }
        m_columns = columns;
        m_pp = pp.length() > 0 ? pp.toString() : null;
    }

    public void fullUpdate(ContractRecord record) {
        for (StatefulListener l : m_listeners) {
            l.onEvent(record);
        }
    }

    /**
     * Tells each listener that asks for at least one of the changed columns.
     */
    public void update(List<Integer> changed, ContractRecord record) {
        for (StatefulListener l : m_listeners) {
            ColumnSet set = l.getSessionState();
            if (set != null && !Collections.disjoint(set.getItems(), changed)) {
                l.onEvent(record);
            }
        }
    }

    /**
     * RESET concerns every listener; another column only those that ask for it.
     */
    public void updateColumn(int column, ContractRecord record) {
        if (column == ColumnIds.RESET) {
            fullUpdate(record);
        } else {
            update(Collections.singletonList(column), record);
        }
    }

    /**
     * Tells the listeners that ask for the price history.
     */
    public void notifyHistory(ContractRecord record) {
        updateColumn(ColumnIds.PRICE_HISTORY, record);
    }
}
