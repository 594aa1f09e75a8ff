package com.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.connection.cert.CertificateStatus;
import com.connection.connect.ConnectionOptions;
import com.connection.connect.ReceiverThread;
import com.connection.secure.SecureMessageParser;
import com.connection.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import stub.gateway.SecureGateway;

/**
 * The secure channel as a receiver runs it: key exchange, the AES-HMAC pair, and the frames.
 */
public class SecureChannelTest {

    private final SecureGateway m_gateway = new SecureGateway("stubs/data/gateway");
    private Receiver m_receiver;

    /**
     * A receiver that records the handshake's outcome.
     */
    static class Receiver extends ReceiverThread {
        boolean complete;
        boolean failed;
        String redirect;

        Receiver() {
            super("test", new ConnectionOptions(), true, "test");
        }

        @Override
        public void onSecureConnect() {
            complete = true;
            secureHandshake.set(false);
        }

        @Override
        public void onSecureConnectError() {
            failed = true;
        }

        @Override
        public void onCertificateStatus(CertificateStatus status) {
            failed = true;
        }

        @Override
        public void onRedirect(String server) {
            redirect = server;
        }

        int feed(byte[] data, int from, int to) {
            traffic().record(Arrays.copyOfRange(data, from, to), to - from);
            return dispatchMessages();
        }
    }

    @Before
    public void setUp() {
        m_receiver = new Receiver();
    }

    private byte[] hello() {
        byte[] hello = m_receiver.getSession().createInitialMessage().getBytes(StandardCharsets.US_ASCII);
        SecureMessageParser.writeLength(hello, true);
        return hello;
    }

    @Test
    public void handshakeGivesTheAesHmacPair() throws Exception {
        byte[] reply = m_gateway.answer(hello());
        assertEquals(1, m_receiver.feed(reply, 0, reply.length));
        assertTrue(m_receiver.complete);
        ReceiverThread.Session session = m_receiver.getSession();
        for (String fix : new String[] {"8=FIX.4.1\u00019=0005\u000135=0\u000110=163\u0001", "35=A\u0001553=user\u0001"}) {
            assertEquals(fix, m_gateway.decrypt(session.getCodec().encode(fix)));
            assertEquals(fix, new String(session.cipher().decrypt(m_gateway.encrypt(fix)), StandardCharsets.UTF_8));
        }
        char[] big = new char[2040];
        Arrays.fill(big, 'x');
        String text = new String(big);
        assertEquals(text, new String(session.cipher().decrypt(m_gateway.encrypt(text)), StandardCharsets.UTF_8));
    }

    @Test
    public void tamperedTextFailsItsMac() throws Exception {
        byte[] reply = m_gateway.answer(hello());
        m_receiver.feed(reply, 0, reply.length);
        byte[] data = StringUtils.decode(m_gateway.encrypt("35=0\u0001"));
        data[3] ^= 1;
        assertNull(m_receiver.getSession().cipher().decrypt(StringUtils.encode(data)));
    }

    @Test
    public void keyExchangeSignedForAnotherClientFails() throws Exception {
        byte[] reply = m_gateway.answer(new Receiver().getSession().createInitialMessage().getBytes(StandardCharsets.US_ASCII));
        m_receiver.feed(reply, 0, reply.length);
        assertTrue(m_receiver.failed);
        assertFalse(m_receiver.complete);
    }

    @Test
    public void framesSplitOrJoinedAreReadWhole() throws Exception {
        byte[] reply = m_gateway.answer(hello());
        assertEquals(0, m_receiver.feed(reply, 0, 6));
        assertEquals(0, m_receiver.feed(reply, 6, 200));
        assertFalse(m_receiver.complete);
        byte[] redirect = SecureGateway.frame("8;524;otherhost:4001;".getBytes(StandardCharsets.US_ASCII));
        byte[] joined = Arrays.copyOf(Arrays.copyOfRange(reply, 200, reply.length), reply.length - 200 + redirect.length);
        System.arraycopy(redirect, 0, joined, reply.length - 200, redirect.length);
        assertEquals(2, m_receiver.feed(joined, 0, joined.length));
        assertTrue(m_receiver.complete);
        assertEquals("otherhost:4001", m_receiver.redirect);
    }
}
