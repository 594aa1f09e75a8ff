package com.connection.util;

/**
 * One of a closed set of values, each with a code and a tag naming it.
 */
public class CodedValue {

    private final int m_code;
    private final String m_description;

    protected CodedValue(int code, String description) {
        m_code = code;
        m_description = description;
    }

    public int getCode() {
        return m_code;
    }

    public String getDescription() {
        return m_description;
    }
}
