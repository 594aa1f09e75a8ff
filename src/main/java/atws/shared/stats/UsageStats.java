package atws.shared.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts how often the user reaches each counted point of the app, by its id, while the app runs.
 */
public class UsageStats {

    private static final Map<Integer, Integer> s_counts = new HashMap<>();

    public static synchronized void record(int id) {
        Integer count = s_counts.get(id);
        s_counts.put(id, count == null ? 1 : count + 1);
    }
}
