package data;

import java.util.ArrayList;
import java.util.List;

/**
 * The price history of a record: the entries of its history messages, in arrival order. A
 * message holds entries separated by ';'.
 */
public class PositionHolder {
    private final List<String> m_entries = new ArrayList<String>();

    public synchronized void update(String data) {
        for (String entry : data.split(";")) {
            if (entry.length() > 0) {
                m_entries.add(entry);
            }
        }
    }

    public synchronized boolean isEmpty() {
        return m_entries.isEmpty();
    }

    public synchronized List<String> getEntries() {
        return new ArrayList<String>(m_entries);
    }
}
