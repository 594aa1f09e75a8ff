package chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.FixGroup;

/**
 * The symbols a record can chart, by sec type code.
 */
public class ChartIndex {
    private final Map<String, FixGroup> m_symbols = new HashMap<String, FixGroup>();

    public synchronized void add(String secType, String symbol) {
        FixGroup group = m_symbols.get(secType);
        if (group == null) {
            m_symbols.put(secType, group = new FixGroup());
        }
        if (!group.contains(symbol)) {
            group.add(symbol);
        }
    }

    public synchronized FixGroup listFor(String secType) {
        FixGroup group = m_symbols.get(secType);
        FixGroup copy = new FixGroup();
        if (group != null) {
            copy.addAll(group);
        }
        return copy;
    }

    public synchronized List<String> listAllFor(String secType) {
        List<String> all = new ArrayList<String>();
        for (Object symbol : listFor(secType)) {
            all.add((String) symbol);
        }
        return all;
    }

    public synchronized boolean contains(String secType, String symbol) {
        FixGroup group = m_symbols.get(secType);
        return group != null && group.contains(symbol);
    }
}
