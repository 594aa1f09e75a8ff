package data.scanner;

/**
 * The titles of a scanner's result columns: the field it ranks by and its value.
 */
public class ScannerHeader {

    private final String m_fieldTitle;
    private final String m_valueTitle;

    public ScannerHeader(String fieldTitle, String valueTitle) {
        m_fieldTitle = fieldTitle;
        m_valueTitle = valueTitle;
    }

    public String getFieldTitle() {
        return m_fieldTitle;
    }

    public String getValueTitle() {
        return m_valueTitle;
    }
}
