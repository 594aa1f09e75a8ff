package atws.shared.activity.scanners;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The scanners the user opened in the session (their parameters by name); forgotten at logout.
 */
public class ScannerRepository {
    private static final Map<String, String> s_scanners = new ConcurrentHashMap<>();

    public static void clearAll() {
        s_scanners.clear();
    }
}
