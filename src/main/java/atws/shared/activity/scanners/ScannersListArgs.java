package atws.shared.activity.scanners;

/**
 * What the scanners list's page is made with: the scanner selected in the list, if any.
 */
public class ScannersListArgs {

    private final String m_selectedScanner;

    public ScannersListArgs(String selectedScanner) {
        m_selectedScanner = selectedScanner;
    }

    public String getSelectedScanner() {
        return m_selectedScanner;
    }
}
