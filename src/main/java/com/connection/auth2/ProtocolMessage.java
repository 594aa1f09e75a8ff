package com.connection.auth2;

import java.io.ByteArrayOutputStream;

/**
 * A packet of the password challenge (1690-1693): the class id, then its payload. The host
 * frames it with "#%#%" and the length (AuthenticationHandler.wrapPacket).
 */
public class ProtocolMessage extends AuthMessage {

    private final int m_classId;
    private final byte[] m_payload;

    public ProtocolMessage(int classId, byte[] payload) {
        m_classId = classId;
        m_payload = payload;
    }

    @Override
    public int getMessageType() {
        return m_classId;
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(intToBytes(m_classId), 0, 4);
        out.write(m_payload, 0, m_payload.length);
        return out.toByteArray();
    }

    @Override
    public void process(AuthSession session, AuthSession.AuthCallback callback) {
    }
}
