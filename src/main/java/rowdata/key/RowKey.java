package rowdata.key;

import format.Formatter;

/**
 * What a table row subscribes: the client's settings (its formatter) and the row's security type.
 * Rows with equal keys share the same kind of record model.
 */
public class RowKey {

    private final Formatter m_settings;
    private final String m_secTypeCode;

    public RowKey(Formatter settings, String secTypeCode) {
        m_settings = settings;
        m_secTypeCode = secTypeCode;
    }

    public Formatter getSettings() {
        return m_settings;
    }

    public String getSecTypeCode() {
        return m_secTypeCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RowKey)) {
            return false;
        }
        RowKey other = (RowKey) o;
        return java.util.Objects.equals(m_settings, other.m_settings) && java.util.Objects.equals(m_secTypeCode, other.m_secTypeCode);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(m_settings, m_secTypeCode);
    }

    @Override
    public String toString() {
        return "RowKey[" + m_secTypeCode + ", " + m_settings + "]";
    }
}
