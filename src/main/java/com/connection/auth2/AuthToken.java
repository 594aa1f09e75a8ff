package com.connection.auth2;

import java.io.Serializable;

/**
 * A second factor the user holds: its name, id and flag as the server lists them.
 */
public class AuthToken implements Serializable {

    public static final AuthToken DEFAULT = new AuthToken("", 0, 0);
    public static final AuthToken EMPTY = new AuthToken("", -1, 0);

    private final String m_name;
    private final int m_id;
    private final int m_flag;

    public AuthToken(String name, int id, int flag) {
        m_name = name;
        m_id = id;
        m_flag = flag;
    }

    public String getName() {
        return m_name;
    }

    public int getId() {
        return m_id;
    }

    public int getFlag() {
        return m_flag;
    }

    /**
     * Reads "name:id:flag" as toString writes it; a malformed text gives EMPTY.
     */
    public static AuthToken parse(String text) {
        String[] parts = text == null ? new String[0] : text.split(":");
        try {
            return new AuthToken(parts[0], Integer.parseInt(parts[1]), parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
        } catch (RuntimeException e) {
            return EMPTY;
        }
    }

    /**
     * The token as it is kept ("name:id:flag", as parse reads it).
     */
    public String getValue() {
        return toString();
    }

    /**
     * Reads a kept value that was written for the key's user settings (getValue); as parse.
     */
    public static AuthToken parse(String text, String key) {
        return parse(text);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AuthToken)) {
            return false;
        }
        AuthToken other = (AuthToken) o;
        return m_id == other.m_id && m_flag == other.m_flag && m_name.equals(other.m_name);
    }

    @Override
    public int hashCode() {
        return m_name.hashCode() * 31 + m_id;
    }

    @Override
    public String toString() {
        return m_name + ":" + m_id + ":" + m_flag;
    }
}
