package com.connection.auth2;

import java.io.ByteArrayInputStream;

/**
 * 1693: the server's verdict on the answer; result 0 is success.
 */
public class AuthResult {

    private int m_result = -1;
    private String m_text;

    public void parse(int length, byte[] msg, int offset) {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(msg, offset, length - offset);
            AuthMessage.readInt(in);
            m_result = AuthMessage.readInt(in);
            m_text = AuthMessage.readString(in);
        } catch (Exception e) {
            m_result = -1;
        }
    }

    public boolean isSuccess() {
        return m_result == 0;
    }

    public String getText() {
        return m_text;
    }
}
