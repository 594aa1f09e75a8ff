package com.connection.auth2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 1692: MD5(nonce XOR MD5(password)) for the challenge id.
 */
public class ChallengeAnswer {

    private final byte[] m_answer;
    private final int m_challengeId;

    public ChallengeAnswer(byte[] answer, int challengeId) {
        m_answer = answer;
        m_challengeId = challengeId;
    }

    public byte[] getPayload() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AuthMessage.writeBytes(out, m_answer);
        AuthMessage.writeInt(out, m_challengeId);
        return out.toByteArray();
    }
}
