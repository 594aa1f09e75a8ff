package date;

/**
 * A contract expiry as the server writes it (yyyyMMdd, or yyyyMM for a month).
 */
public class ExpiryDate {
    private final String m_text;

    public ExpiryDate(String text) {
        m_text = text;
    }

    public static boolean isSet(ExpiryDate expiry) {
        return expiry != null && expiry.m_text != null && expiry.m_text.length() > 0;
    }

    public static String format(ExpiryDate expiry) {
        return isSet(expiry) ? expiry.m_text : "";
    }

    @Override
    public String toString() {
        return m_text;
    }
}
