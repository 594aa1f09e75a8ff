package data;

import java.util.ArrayList;
import java.util.List;

import position.PositionPartitions;

/**
 * The price history field of a record: the partitions of its position (PositionPartitions tells
 * an entry's fields). A message holds every entry, separated by ';', and replaces the ones before.
 */
public class PositionHolder extends PositionPartitions {
    private final List<String> m_entries = new ArrayList<String>();

    public synchronized void update(String data) {
        m_entries.clear();
        for (String entry : data.split(";")) {
            if (entry.length() > 0) {
                m_entries.add(entry);
            }
        }
    }

    @Override
    public synchronized boolean isEmpty() {
        return m_entries.isEmpty();
    }

    @Override
    public synchronized List<String> getEntries() {
        return new ArrayList<String>(m_entries);
    }
}
