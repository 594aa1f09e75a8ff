package atws.shared.activity.scanners;

import java.util.ArrayList;
import java.util.List;

import app.parse.LabelRow;

/**
 * The scanners the user opened in the session (their names and parameters); forgotten at logout.
 */
public class ScannerRepository {
    private static final ScannerRepository s_instance = new ScannerRepository();

    private final List<LabelRow> m_entries = new ArrayList<>();

    public static ScannerRepository getInstance() {
        return s_instance;
    }

    public static void clearAll() {
        synchronized (s_instance.m_entries) {
            s_instance.m_entries.clear();
        }
    }

    public List<LabelRow> getEntries() {
        synchronized (m_entries) {
            return new ArrayList<>(m_entries);
        }
    }

    /**
     * The session's scanners keep the order they were opened in.
     */
    public boolean isSortable() {
        return false;
    }
}
