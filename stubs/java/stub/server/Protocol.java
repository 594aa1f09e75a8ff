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
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    private static final String ORDER_TYPES = "LMT;MKT;STP";
    private static final String TRADING_HOURS = "0930-1600";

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
    private final Map<String, Integer> m_records = new LinkedHashMap<>();

    Protocol(TradingServer server, ClientSession session) {
        m_server = server;
        m_session = session;
    }

    void close() {
        m_server.getMarket().removeListener(this);
        synchronized (m_records) {
            for (Integer conid : m_records.values()) {
                m_server.getMarket().watch(conid, false);
            }
            m_records.clear();
        }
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
            return;
        }
        FixMessageBuffer reply = new FixMessageBuffer("1".equals(type) ? "0" : type);
        reply.add(FixTags.REQUEST_ID.create(requestId));
        if ("1".equals(type)) {
            m_session.send(reply);
        } else if (!isLoggedIn()) {
            reply.add(FixTags.ERROR_MESSAGE.create("Not logged in."));
            m_session.send(reply);
        } else if ("e".equals(type) || "bo".equals(type)) {
            String text = FixTags.SYMBOL.get(fields);
            text = text != null ? text : FixTags.DEFAULT_SEARCH.get(fields);
            search(text != null ? text : FixTags.SEARCH_SYMBOL.get(fields), reply);
        } else if ("g".equals(type)) {
            details(FixTags.CONIDEX.get(fields), reply);
        } else if ("i".equals(type)) {
            subscribe(fields);
        }
    }

    // contracts and market data

    private Market.Instrument instrument(String conidEx) {
        try {
            return m_server.getMarket().instrument(Integer.parseInt(conidEx.split("[@;]")[0]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The instruments of the table that match the text: each one a group that starts with its
     * company name.
     */
    private void search(String text, FixMessageBuffer reply) {
        List<Market.Instrument> found = m_server.getMarket().search(text);
        if (found.isEmpty()) {
            reply.add(FixTags.ERROR_MESSAGE.create("No contract matches '" + text + "'."));
        }
        for (Market.Instrument instrument : found) {
            reply.add(FixTags.COMPANY_NAME.create(instrument.description));
            reply.add(FixTags.SYMBOL.create(instrument.symbol));
            reply.add(FixTags.GROUP_TYPE.create(instrument.secType));
            reply.add(FixTags.SEC_TYPES.create(instrument.secType));
            reply.add(FixTags.EXCHANGE.create(instrument.exchange));
            reply.add(FixTags.CURRENCY.create(instrument.currency));
            reply.add(FixTags.CONIDEX.create(instrument.conid + "@" + instrument.exchange));
        }
        m_session.send(reply);
    }

    private void details(String conidEx, FixMessageBuffer reply) {
        Market.Instrument instrument = conidEx == null ? null : instrument(conidEx);
        if (instrument == null) {
            reply.add(FixTags.ERROR_MESSAGE.create("No contract " + conidEx + "."));
        } else {
            reply.add(FixTags.CONIDEX.create(instrument.conid + "@" + instrument.exchange));
            reply.add(FixTags.CONID.create(Integer.toString(instrument.conid)));
            reply.add(FixTags.SYMBOL.create(instrument.symbol));
            reply.add(FixTags.COMPANY_NAME.create(instrument.description));
            reply.add(FixTags.SEC_TYPE.create(instrument.secType));
            reply.add(FixTags.EXCHANGE.create(instrument.exchange));
            reply.add(FixTags.LISTING_EXCHANGE.create(instrument.exchange));
            reply.add(FixTags.VALID_EXCHANGES.create(instrument.exchange));
            reply.add(FixTags.CURRENCY.create(instrument.currency));
            reply.add(FixTags.LOCAL_SYMBOL.create(instrument.symbol));
            reply.add(FixTags.TRADING_CLASS.create(instrument.symbol));
            reply.add(FixTags.MULTIPLIER.create(plain(instrument.multiplier)));
            reply.add(FixTags.MIN_TICK.create(plain(instrument.tick)));
            reply.add(FixTags.ORDER_TYPES.create(ORDER_TYPES));
            reply.add(FixTags.MARKET_NAME.create(instrument.exchange));
            reply.add(FixTags.TRADING_HOURS.create(TRADING_HOURS));
            reply.add(FixTags.LIQUID_HOURS.create(TRADING_HOURS));
        }
        m_session.send(reply);
    }

    static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * The market data subscription: the whole set of records (SERVER_ID, then its CONIDEX); a
     * record left out is no longer watched. Each new record gets its data at once, then with
     * each move of its price.
     */
    private void subscribe(FixFields fields) {
        Map<String, Integer> records = new LinkedHashMap<>();
        String record = null;
        for (int i = 0; i < fields.size(); i++) {
            if (fields.tagAt(i) == FixTags.SERVER_ID.tagId()) {
                record = fields.stringAt(i);
            } else if (fields.tagAt(i) == FixTags.CONIDEX.tagId() && record != null) {
                Market.Instrument instrument = instrument(fields.stringAt(i));
                if (instrument != null) {
                    records.put(record, instrument.conid);
                }
            }
        }
        Market market = m_server.getMarket();
        Map<String, Integer> old;
        synchronized (m_records) {
            old = new LinkedHashMap<>(m_records);
            m_records.clear();
            m_records.putAll(records);
        }
        for (Integer conid : old.values()) {
            market.watch(conid, false);
        }
        for (Map.Entry<String, Integer> entry : records.entrySet()) {
            market.watch(entry.getValue(), true);
            if (!old.containsKey(entry.getKey())) {
                sendQuote(entry.getKey(), market.instrument(entry.getValue()));
            }
        }
    }

    private void sendQuote(String record, Market.Instrument instrument) {
        FixMessageBuffer quote = new FixMessageBuffer("i");
        synchronized (m_server.getMarket()) {
            quote.add(FixTags.SERVER_ID.create(record));
            quote.add(FixTags.LAST_PRICE.create(instrument.format(instrument.last)));
            quote.add(FixTags.BID_PRICE.create(instrument.format(instrument.bid)));
            quote.add(FixTags.ASK_PRICE.create(instrument.format(instrument.ask)));
            quote.add(FixTags.BID_SIZE.create("5"));
            quote.add(FixTags.ASK_SIZE.create("7"));
            quote.add(FixTags.CHANGE.create(instrument.format(instrument.last - instrument.close)));
            quote.add(FixTags.VOLUME.create(Long.toString(instrument.volume)));
        }
        m_session.send(quote);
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
        List<String> records = new ArrayList<>();
        synchronized (m_records) {
            for (Map.Entry<String, Integer> entry : m_records.entrySet()) {
                if (entry.getValue() == instrument.conid) {
                    records.add(entry.getKey());
                }
            }
        }
        for (String record : records) {
            sendQuote(record, instrument);
        }
    }

    @Override
    public void onOrder(Market.Order order) {
    }

    @Override
    public void onFill(Market.Order order, Market.Trade trade, Market.Position position) {
    }
}
