package com.connection.util;

/**
 * Reads the fields of a delimited text one by one. Empty fields are skipped unless keepEmpty is
 * set; next() gives null past the last field.
 */
public class FieldReader {

    private final String m_text;
    private final String m_delimiter;
    private boolean m_keepEmpty;
    private int m_pos;

    public FieldReader(String text, String delimiter) {
        this(text, delimiter, false);
    }

    public FieldReader(String text, String delimiter, boolean keepEmpty) {
        m_text = text == null ? "" : text;
        m_delimiter = delimiter;
        m_keepEmpty = keepEmpty;
    }

    public void setKeepEmpty(boolean keepEmpty) {
        m_keepEmpty = keepEmpty;
    }

    public boolean hasNext() {
        if (m_keepEmpty) {
            return m_text.length() > 0 && m_pos <= m_text.length();
        }
        while (m_pos < m_text.length() && m_text.startsWith(m_delimiter, m_pos)) {
            m_pos += m_delimiter.length();
        }
        return m_pos < m_text.length();
    }

    public boolean hasMore() {
        return hasNext();
    }

    public String next() {
        if (!hasNext()) {
            return null;
        }
        int end = m_text.indexOf(m_delimiter, m_pos);
        if (end < 0) {
            end = m_text.length();
        }
        String field = m_text.substring(m_pos, end);
        m_pos = end + m_delimiter.length();
        return field;
    }
}
