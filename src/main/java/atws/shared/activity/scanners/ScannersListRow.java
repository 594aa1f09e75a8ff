package atws.shared.activity.scanners;

import app.parse.Setting;
import data.table.TableRow;

/**
 * A row of the scanners list: one of the user's scanners.
 */
public class ScannersListRow extends TableRow<String, Setting> {

    private final Setting m_scanner;

    public ScannersListRow(Setting scanner) {
        m_scanner = scanner;
    }

    public Setting getScanner() {
        return m_scanner;
    }

    @Override
    public String getRowId() {
        return m_scanner.getName();
    }

    @Override
    public String getLabel() {
        return m_scanner.getName();
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
