package stub.server;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.AuthMessageReceiver;
import com.connection.auth2.AuthSession;
import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.ProtocolMessage;
import com.connection.auth2.ResponseMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import messages.FeaturesMessage;
import messages.FixFields;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * Part of the stand-in trading server (stub.server.TradingServer): what one session answers. The
 * login (the password challenge 1690-1693, or the auth2 XYZ session 770/777 with an SRP-6a
 * proof, as the users file says), heartbeats, and each request of the app, from the server's
 * state.
 */
final class Protocol implements Market.Listener {

    static final String LOGIN_REFUSED = "Invalid user name or password.";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final TradingServer m_server;
    private final ClientSession m_session;
    private String m_userName;
    private String[] m_user;
    private byte[] m_nonce;
    private BigInteger m_srpPrivate;
    private BigInteger m_srpVerifier;
    private BigInteger m_srpClient;
    private BigInteger m_srpServer;
    private volatile List<String> m_accounts = Collections.emptyList();

    Protocol(TradingServer server, ClientSession session) {
        m_server = server;
        m_session = session;
    }

    void close() {
        m_server.getMarket().removeListener(this);
    }

    private boolean isLoggedIn() {
        return !m_accounts.isEmpty();
    }

    void onMessage(FeaturesMessage message) throws Exception {
        String type = message.getType();
        FixFields fields = message.getFields();
        String requestId = FixTags.REQUEST_ID.get(fields);
        if ("A".equals(type)) {
            startLogin(fields);
        } else if ("1".equals(type)) {
            FixMessageBuffer reply = new FixMessageBuffer("0");
            reply.add(FixTags.REQUEST_ID.create(requestId));
            m_session.send(reply);
        }
    }

    // the login

    /**
     * The login message: the server asks for the password challenge or the XYZ session. A user the
     * users file does not hold is asked too, and refused at the answer.
     */
    private void startLogin(FixFields fields) throws IOException {
        String name = FixTags.username.get(fields);
        if (name == null) {
            name = FixTags.qualifiedUser.get(fields);
            name = name == null ? "" : name.substring(0, name.lastIndexOf('@') < 0 ? name.length() : name.lastIndexOf('@'));
        }
        m_userName = name.toLowerCase();
        m_user = m_server.user(m_userName);
        boolean srp = m_user != null && "srp".equals(m_user[2]);
        FixMessageBuffer reply = new FixMessageBuffer("A");
        reply.add(FixTags.AKAMAI_CHALLENGE.create(srp ? "1;0;session" : "0"));
        reply.add(FixTags.LOGIN_PARAMS.create("version=22"));
        m_session.send(reply);
        if (srp) {
            ByteArrayOutputStream config = new ByteArrayOutputStream();
            for (int field : new int[] {1, 770, 1, 2}) {
                AuthMessage.writeInt(config, field);
            }
            AuthMessage.writeString(config, null);
            for (int field : new int[] {600, 3, 5}) {
                AuthMessage.writeInt(config, field);
            }
            AuthMessage.writeLong(config, 0L);
            sendAuth(config.toByteArray());
        }
    }

    /**
     * An authentication packet of the client ("#%#%", length, packet).
     */
    void onRawPacket(byte[] frame) throws Exception {
        byte[] packet = AuthenticationHandler.stripHeader(frame, frame.length);
        int classId = AuthMessage.bytesToInt(packet);
        ByteArrayInputStream in = new ByteArrayInputStream(packet, 4, packet.length - 4);
        if (classId == 1690) {
            m_nonce = new byte[16];
            RANDOM.nextBytes(m_nonce);
            ByteArrayOutputStream challenge = new ByteArrayOutputStream();
            AuthMessage.writeBytes(challenge, m_nonce);
            AuthMessage.writeInt(challenge, 1);
            sendAuth(new ProtocolMessage(1691, challenge.toByteArray()).toByteArray());
        } else if (classId == 1692 && m_nonce != null) {
            byte[] answer = AuthMessage.readBytes(in);
            boolean passed = m_user != null && Arrays.equals(answer, challengeAnswer(m_user[1], m_nonce));
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            AuthMessage.writeInt(result, passed ? 0 : 1);
            AuthMessage.writeString(result, passed ? "" : LOGIN_REFUSED);
            sendAuth(new ProtocolMessage(1693, result.toByteArray()).toByteArray());
            m_nonce = null;
            if (passed) {
                loggedIn();
            }
        } else {
            AuthMessage message = new AuthMessageReceiver().fromByteArray(packet);
            if (message instanceof ResponseMessage) {
                onProof((ResponseMessage) message);
            }
        }
    }

    /**
     * MD5(nonce XOR MD5(password)), as the client answers the challenge.
     */
    private static byte[] challengeAnswer(String password, byte[] nonce) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] mixed = md5.digest(password.getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 16; i++) {
            mixed[i] ^= nonce[i];
        }
        return md5.digest(mixed);
    }

    /**
     * The SRP-6a proof of the XYZ session: A is answered with "salt:B", M1 with the result and M2.
     */
    private void onProof(ResponseMessage message) throws IOException {
        if (message.getType() == 1) {
            BigInteger salt = new BigInteger(64, RANDOM);
            String password = m_user != null ? m_user[1] : new BigInteger(128, RANDOM).toString(36);
            m_srpVerifier = AuthSession.G.modPow(AuthSession.passwordHash(salt, m_userName, password), AuthSession.N);
            m_srpPrivate = new BigInteger(256, RANDOM);
            m_srpClient = new BigInteger(message.getValue(), 16);
            m_srpServer = AuthSession.multiplier().multiply(m_srpVerifier).add(AuthSession.G.modPow(m_srpPrivate, AuthSession.N)).mod(AuthSession.N);
            ResponseMessage reply = new ResponseMessage(2);
            reply.setValue(salt.toString(16) + ":" + m_srpServer.toString(16));
            sendAuth(reply.toByteArray());
        } else if (message.getType() == 3 && m_srpServer != null) {
            BigInteger u = AuthSession.hash(m_srpClient, m_srpServer);
            BigInteger key = AuthSession.hash(m_srpClient.multiply(m_srpVerifier.modPow(u, AuthSession.N)).modPow(m_srpPrivate, AuthSession.N));
            BigInteger proof = AuthSession.hash(m_srpClient, m_srpServer, key);
            boolean passed = m_user != null && proof.equals(new BigInteger(message.getValue(), 16));
            ResponseMessage reply = new ResponseMessage(4);
            reply.setResult(passed ? "PASSED" : "FAILED");
            reply.setValue(passed ? AuthSession.hash(m_srpClient, proof, key).toString(16) : LOGIN_REFUSED);
            sendAuth(reply.toByteArray());
            m_srpServer = null;
            if (passed) {
                loggedIn();
            }
        }
    }

    private void sendAuth(byte[] packet) {
        m_session.sendRaw(AuthenticationHandler.wrapPacket(packet));
    }

    private void loggedIn() {
        m_accounts = Arrays.asList(m_user[3].split(","));
        m_server.getMarket().addListener(this);
        FixMessageBuffer reply = new FixMessageBuffer("A");
        reply.add(FixTags.LOGGED_IN.create(Boolean.TRUE));
        reply.add(FixTags.LOGIN_TOKEN.create(new BigInteger(64, RANDOM).toString(16)));
        m_session.send(reply);
    }

    // what the market tells

    @Override
    public void onQuote(Market.Instrument instrument) {
    }

    @Override
    public void onOrder(Market.Order order) {
    }

    @Override
    public void onFill(Market.Order order, Market.Trade trade, Market.Position position) {
    }
}
