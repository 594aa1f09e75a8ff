package com.connection.auth2;

import java.io.ByteArrayInputStream;

/**
 * 1691: the server's nonce (16 bytes) and the id the answer must carry.
 */
public class AuthChallenge {

    private byte[] m_nonce;
    private int m_challengeId;

    /**
     * Reads the packet from offset (its class id) up to length.
     *
     * @return false when it is too short
     */
    public boolean parse(int length, byte[] msg, int offset) {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(msg, offset, length - offset);
            AuthMessage.readInt(in);
            m_nonce = AuthMessage.readBytes(in);
            m_challengeId = AuthMessage.readInt(in);
            return m_nonce.length == 16 && in.available() >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    public byte[] getNonce() {
        return m_nonce;
    }

    public int getChallengeId() {
        return m_challengeId;
    }
}
