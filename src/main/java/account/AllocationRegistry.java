package account;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the listeners of a kind of allocation data when that data has arrived.
 */
public class AllocationRegistry {

    public enum DataType {
        GLOBAL_MODELS,
        GROUPS_PROFILES
    }

    private final List<DataType> m_types = new ArrayList<DataType>();
    private final List<Runnable> m_listeners = new ArrayList<Runnable>();

    public synchronized void addListener(DataType type, Runnable listener) {
        m_types.add(type);
        m_listeners.add(listener);
    }

    public synchronized void removeListener(Runnable listener) {
        int index = m_listeners.indexOf(listener);
        if (index >= 0) {
            m_types.remove(index);
            m_listeners.remove(index);
        }
    }

    public void onDataReceived(DataType type) {
        List<Runnable> ready = new ArrayList<Runnable>();
        synchronized (this) {
            for (int i = 0; i < m_listeners.size(); i++) {
                if (m_types.get(i) == type) {
                    ready.add(m_listeners.get(i));
                }
            }
        }
        for (Runnable r : ready) {
            r.run();
        }
    }
}
