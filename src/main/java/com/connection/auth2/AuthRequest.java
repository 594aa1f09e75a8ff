package com.connection.auth2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 1690: asks the server for a password challenge for the user.
 */
public class AuthRequest {

    private final String m_requestInfo;

    public AuthRequest(String requestInfo) {
        m_requestInfo = requestInfo;
    }

    public byte[] getPayload() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AuthMessage.writeString(out, m_requestInfo);
        return out.toByteArray();
    }
}
