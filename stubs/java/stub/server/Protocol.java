package stub.server;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.AuthMessageReceiver;
import com.connection.auth2.AuthSession;
import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.ProtocolMessage;
import com.connection.auth2.ResponseMessage;
import com.connection.auth2.SwcrAuthMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.parse.NameValue;
import app.parse.TagFormat;
import app.parse.TagList;
import columns.ColumnIds;

import messages.FeaturesMessage;
import messages.FixFields;
import messages.FixMessageBuffer;
import messages.TagBase;
import messages.fix.FixTag;
import messages.fix.FixTags;
import messages.fix.PrefixedStringTag;
import messages.tags.MessageTags;

import org.json.JSONException;
import org.json.JSONObject;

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
    /** The order rules offer a trailing stop too (the form's trailing amount); the market here takes none. */
    private static final String RULES_ORDER_TYPES = ORDER_TYPES + ";TRAIL";
    private static final String TRADING_HOURS = "0930-1600";
    /** What a quote carries whatever the record's columns: the contract's own data. */
    private static final List<Integer> WITH_EACH_QUOTE = Arrays.asList(FixTags.SEC_TYPE.tagId(), FixTags.SEC_TYPES.tagId(), FixTags.UNDERLYING_SYMBOL.tagId(),
            FixTags.VALID_EXCHANGES.tagId(), MessageTags.EXCHANGE_NAMES.tagId(), MessageTags.FUNDAMENTALS_FLAGS.tagId(),
            MessageTags.SUB_NAME.tagId());
    private static final double MARGIN = 0.25;
    private static final String[][] SCANS = {{"TOP_PERC_GAIN", "Top % Gainers"}, {"MOST_ACTIVE", "Most Active"}};
    /** The scans' one filter: the last price above a value. */
    private static final String PRICE_ABOVE = "priceAbove";

    private final TradingServer m_server;
    private final ClientSession m_session;
    private String m_userName;
    private String[] m_user;
    private byte[] m_nonce;
    private BigInteger m_srpPrivate;
    private BigInteger m_srpVerifier;
    private BigInteger m_srpClient;
    private BigInteger m_srpServer;
    /** The security code sent for the second factor's challenge ("srp-code" users), until it is answered. */
    private String m_code;
    private volatile List<String> m_accounts = Collections.emptyList();
    /** The account the market data subscription names (ACCOUNT), the account records' account. */
    private volatile String m_selectedAccount;
    /** The login asked for the user's paper accounts (paperTrading). */
    private boolean m_paper;
    /** The login asked for read-only access (readOnlyMode). */
    private boolean m_readOnly;
    private final Map<String, Record> m_records = new LinkedHashMap<>();
    private final Set<String> m_streams = new CopyOnWriteArraySet<>();
    /** the positions stream is the option exercise list's (option positions only) */
    private volatile boolean m_exercise;
    private final WebApps m_webApps;
    private final Alerts m_alerts;
    private final Charts m_charts;
    private final Map<String, String> m_capabilities = new LinkedHashMap<>();

    Protocol(TradingServer server, ClientSession session) {
        m_server = server;
        m_session = session;
        m_webApps = new WebApps(server.dataDir(), server.getMarket(), session);
        m_alerts = new Alerts(session, server.getMarket());
        m_charts = new Charts(server.dataDir(), server.getMarket(), session);
    }

    void close() {
        m_server.getMarket().removeListener(this);
        m_alerts.close();
        List<Record> records;
        synchronized (m_records) {
            records = new ArrayList<>(m_records.values());
            m_records.clear();
        }
        // outside the records' lock: the market's ticker, holding the market, may be closing this session too
        for (Record record : records) {
            if (record.instrument != null) {
                m_server.getMarket().watch(record.instrument.conid, false);
            }
        }
    }

    private boolean isLoggedIn() {
        return !m_accounts.isEmpty();
    }

    void onMessage(FeaturesMessage message) throws Exception {
        String type = message.getType();
        FixFields fields = message.getFields();
        if ("A".equals(type)) {
            startLogin(fields);
            return;
        }
        FixMessageBuffer reply = new FixMessageBuffer("1".equals(type) ? "0" : type);
        reply.add(FixTags.REQUEST_ID.create(FixTags.REQUEST_ID.get(fields)));
        if ("1".equals(type)) {
            m_session.send(reply);
        } else if (!isLoggedIn()) {
            reply.add(FixTags.ERROR_MESSAGE.create("Not logged in."));
            m_session.send(reply);
        } else if ("e".equals(type) || "bo".equals(type)) {
            String text = FixTags.SYMBOL.get(fields);
            text = text != null ? text : FixTags.DEFAULT_SEARCH.get(fields);
            search(text != null ? text : FixTags.SEARCH_SYMBOL.get(fields), reply);
        } else if ("h".equals(type)) {
            contracts(FixTags.CONTRACT_KEY.get(fields), FixTags.OPTION1.get(fields), FixTags.OPTION2.get(fields), FixTags.OPTION3.get(fields), reply);
        } else if ("g".equals(type)) {
            details(FixTags.CONIDEX.get(fields), reply);
        } else if ("gR".equals(type)) {
            research(FixTags.CONTRACT_KEY.get(fields), reply);
        } else if ("i".equals(type)) {
            subscribe(fields);
        } else if ("ag".equals(type) || "am".equals(type) || "ac".equals(type)) {
            accounts(reply);
        } else if ("c".equals(type)) {
            rules(fields, reply);
        } else if ("q".equals(type) || "CL".equals(type)) {
            order(type, fields, reply);
        } else if ("j".equals(type) && FixTags.IDENTIFIER.get(fields) != null) {
            tradeDetails(FixTags.IDENTIFIER.get(fields), reply);
        } else if ("l".equals(type) || "o".equals(type) || "j".equals(type)) {
            stream(type, String.valueOf(FixTags.EXTRA_FILTER.get(fields)).contains("OE="), reply);
        } else if ("p".equals(type)) {
            columns(Boolean.TRUE.equals(FixTags.REDIRECT.get(fields)), reply);
        } else if ("WA".equals(type) || "UN".equals(type)) {
            m_webApps.onMessage(type, fields, m_accounts.get(0));
            if ("UN".equals(type)) {
                m_alerts.unsubscribe(FixTags.MESSAGE_ID.get(fields));
            }
        } else if ("t".equals(type)) {
            m_alerts.onMessage(fields);
        } else if ("Z".equals(type) && "L".equals(FixTags.SUB_TYPE.get(fields))) {
            if ("UR".equals(FixTags.REQUEST_TYPE.get(fields))) {
                reports(FixTags.REQUEST_ID.get(fields), FixTags.CONIDEX.get(fields));
            } else {
                news(FixTags.REQUEST_ID.get(fields), FixTags.CONIDEX.get(fields));
            }
        } else if ("W".equals(type)) {
            scan(FixTags.KEY.get(fields), FixTags.ITEM.get(fields), FixTags.CATEGORY.get(fields), FixTags.ATTRIBUTES.get(fields), reply);
        } else if ("CC".equals(type)) {
            capabilities(FixTags.valueList.get(fields), reply);
        } else if ("CH".equals(type)) {
            m_charts.onMessage(fields, reply);
        } else if ("FS".equals(type)) {
            spreads(FixTags.CONIDEX.get(fields), FixTags.EXCHANGE.get(fields), reply);
        }
    }

    /**
     * The future spreads ("FS") of the future of CONIDEX on EXCHANGE: its symbol's months there, earliest first; each
     * month but the last is a front month (expiry), each later one its back month (expiry, desc) with one calendar
     * spread, a combo that buys the front and sells the back (conid its ConidEx, ldesc its months, rdesc its kind,
     * regular). Expiries are the third Friday of the month, in ms. The reply's JSON_DATA holds them ("expiries").
     */
    private void spreads(String conidEx, String exchange, FixMessageBuffer reply) throws org.json.JSONException {
        Market.Instrument future = m_server.getMarket().find(conidEx);
        List<Market.Instrument> months = new ArrayList<>();
        for (Market.Instrument instrument : m_server.getMarket().instruments()) {
            if (future != null && instrument.expiry != null && instrument.symbol.equals(future.symbol) && instrument.exchange.equals(exchange)) {
                months.add(instrument);
            }
        }
        months.sort((a, b) -> a.expiry.compareTo(b.expiry));
        org.json.JSONArray expiries = new org.json.JSONArray();
        for (int i = 0; i < months.size() - 1; i++) {
            Market.Instrument front = months.get(i);
            org.json.JSONArray backs = new org.json.JSONArray();
            for (Market.Instrument back : months.subList(i + 1, months.size())) {
                String combo = front.conid + "@" + exchange + ";BAG;" + exchange + ";" + front.conidEx() + "/+1," + back.conidEx() + "/-1";
                backs.put(new org.json.JSONObject().put("expiry", expiry(back)).put("desc", back.localSymbol())
                    .put("contracts", new org.json.JSONArray().put(new org.json.JSONObject().put("conid", combo)
                        .put("ldesc", front.localSymbol() + " - " + back.localSymbol()).put("rdesc", "Calendar spread").put("regular", true).put("strategy", "Calendar"))));
            }
            expiries.put(new org.json.JSONObject().put("expiry", expiry(front)).put("back", backs));
        }
        reply.add(FixTags.JSON_DATA.create(new org.json.JSONObject().put("expiries", expiries).toString()));
        m_session.send(reply);
    }

    /** A future's expiry: the third Friday of its month (yyyyMM), noon UTC, in ms. */
    private static long expiry(Market.Instrument future) {
        return java.time.LocalDate.of(Integer.parseInt(future.expiry.substring(0, 4)), Integer.parseInt(future.expiry.substring(4)), 1)
            .with(java.time.temporal.TemporalAdjusters.dayOfWeekInMonth(3, java.time.DayOfWeek.FRIDAY))
            .atTime(12, 0).toInstant(java.time.ZoneOffset.UTC).toEpochMilli();
    }

    /**
     * A capability change ("CC"): the "key=value;..." pairs of valueList are kept for the session (the time zone
     * and the fxp and pfxo flags); the reply's valueList holds all of them as they now stand. A key the server
     * does not know refuses the whole change.
     */
    private void capabilities(String pairs, FixMessageBuffer reply) {
        Map<String, String> changed = new LinkedHashMap<>();
        for (String pair : pairs == null ? new String[0] : pairs.split(";")) {
            String key = pair.substring(0, Math.max(0, pair.indexOf('=')));
            if (!Arrays.asList("timezone", "fxp", "pfxo").contains(key)) {
                reply.add(FixTags.ERROR_TEXT.create("Unknown capability: " + pair));
                m_session.send(reply);
                return;
            }
            changed.put(key, pair.substring(key.length() + 1));
        }
        StringBuilder all = new StringBuilder();
        synchronized (m_capabilities) {
            m_capabilities.putAll(changed);
            for (Map.Entry<String, String> entry : m_capabilities.entrySet()) {
                all.append(all.length() > 0 ? ";" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        reply.add(FixTags.valueList.create(all.toString()));
        m_session.send(reply);
    }

    /**
     * A scan ("W"): the instruments of the sec type KEY (on the exchange CATEGORY, any for "All"), ordered by the scan
     * ITEM (TOP_PERC_GAIN: the move from the close, highest first; MOST_ACTIVE: the volume, highest first); the
     * field's label (HEADER), then a result each SYMBOLS with its CONIDS and its field's value (DISPLAY_VALUE). Its filters (ATTRIBUTES, "name=value;..."): priceAbove keeps the instruments whose
     * last price is above the value. A scan the server does not offer is refused.
     */
    private void scan(String secType, String scanType, String location, String filters, FixMessageBuffer reply) {
        final boolean gain = SCANS[0][0].equals(scanType);
        if (!gain && !SCANS[1][0].equals(scanType)) {
            reply.add(FixTags.ERROR_TEXT.create("Unknown scan: " + scanType));
            m_session.send(reply);
            return;
        }
        double priceAbove = -Double.MAX_VALUE;
        for (NameValue filter : (Iterable<NameValue>) TagFormat.parse(new TagList(), filters)) {
            if (PRICE_ABOVE.equals(filter.getName())) {
                priceAbove = Double.parseDouble(filter.getValue());
            }
        }
        List<Market.Instrument> found = new ArrayList<>();
        for (Market.Instrument instrument : m_server.getMarket().instruments()) {
            if (instrument.secType.equals(secType) && instrument.last > priceAbove
                    && (location == null || "All".equals(location) || instrument.exchange.equals(location))) {
                found.add(instrument);
            }
        }
        found.sort((a, b) -> gain ? Double.compare((b.last - b.close) / b.close, (a.last - a.close) / a.close)
                : Long.compare(b.volume, a.volume));
        reply.add(FixTags.HEADER.create(gain ? "Change %" : "Volume"));
        for (Market.Instrument instrument : found) {
            reply.add(FixTags.SYMBOLS.create(instrument.symbol));
            reply.add(FixTags.CONIDS.create(String.valueOf(instrument.conid)));
            reply.add(FixTags.DISPLAY_VALUE.create(gain ? String.format(Locale.US, "%+.2f%%", 100 * (instrument.last - instrument.close) / instrument.close)
                : String.valueOf(instrument.volume)));
        }
        m_session.send(reply);
    }

    /**
     * The news ("Z", SUB_TYPE "L"): one item a message ("Z", SUB_TYPE "C") for the instrument of CONIDEX, or for
     * every instrument without one; an item tells the instrument's move from its close to its last price.
     */
    private void news(String requestId, String conidex) {
        List<Market.Instrument> instruments = new ArrayList<>();
        if (conidex != null) {
            Market.Instrument instrument = m_server.getMarket().find(conidex);
            if (instrument != null) {
                instruments.add(instrument);
            }
        } else {
            instruments.addAll(m_server.getMarket().instruments());
        }
        for (Market.Instrument instrument : instruments) {
            double last = instrument.last;
            String move = (last >= instrument.close ? "up " : "down ") + instrument.format(Math.abs(last - instrument.close));
            FixMessageBuffer item = new FixMessageBuffer("Z");
            item.add(FixTags.SUB_TYPE.create("C"));
            item.add(FixTags.REQUEST_ID.create(requestId));
            item.add(FixTags.IDENTIFIER.create("N" + instrument.conid));
            item.add(FixTags.TITLE.create(instrument.symbol + " " + move + " to " + instrument.format(last)));
            item.add(FixTags.TIMESTAMP.create(String.valueOf(System.currentTimeMillis())));
            item.add(FixTags.SOURCE_ID.create("MARKET"));
            item.add(FixTags.SYMBOLS.create(instrument.symbol));
            item.add(FixTags.TEXT.create("<p>" + instrument.description + " (" + instrument.symbol + ", " + instrument.exchange
                + ") last traded at " + instrument.format(last) + " " + instrument.currency + ", previous close "
                + instrument.format(instrument.close) + ".</p>"));
            m_session.send(item);
        }
    }

    /**
     * The reports of the instrument of CONIDEX ("Z", SUB_TYPE "L" with REQUEST_TYPE "UR"), each a message as a news item
     * ("Z", SUB_TYPE "C"): for an instrument with research (research.csv), its research report (the research text) and
     * its price report (its close, last, high and low now); none for another.
     */
    private void reports(String requestId, String conidex) {
        Market.Instrument instrument = conidex != null ? m_server.getMarket().find(conidex) : null;
        String research = instrument != null ? m_server.research(instrument.symbol) : null;
        if (research == null) {
            return;
        }
        String[][] reports;
        synchronized (m_server.getMarket()) {
            reports = new String[][] {
                {"RR", instrument.symbol + " research report: " + instrument.description, "<p>" + research + "</p>"},
                {"RP", instrument.symbol + " price report: " + instrument.format(instrument.close) + " to " + instrument.format(instrument.last),
                    "<p>" + instrument.description + " (" + instrument.symbol + "): previous close " + instrument.format(instrument.close)
                        + ", last " + instrument.format(instrument.last) + ", high " + instrument.format(instrument.high) + ", low "
                        + instrument.format(instrument.low) + " " + instrument.currency + ".</p>"}};
        }
        for (String[] report : reports) {
            FixMessageBuffer item = new FixMessageBuffer("Z");
            item.add(FixTags.SUB_TYPE.create("C"));
            item.add(FixTags.REQUEST_ID.create(requestId));
            item.add(FixTags.IDENTIFIER.create(report[0] + instrument.conid));
            item.add(FixTags.TITLE.create(report[1]));
            item.add(FixTags.TIMESTAMP.create(String.valueOf(System.currentTimeMillis())));
            item.add(FixTags.SOURCE_ID.create("RESEARCH"));
            item.add(FixTags.SYMBOLS.create(instrument.symbol));
            item.add(FixTags.TEXT.create(report[2]));
            m_session.send(item);
        }
    }

    // the login

    /**
     * The login message: the server asks for the password challenge or the XYZ session. A user the
     * users file does not hold is asked too, and refused at the answer.
     */
    /** The session's default watchlist ("?name,conid@exchange,..."): the instrument table's stocks. */
    private String defaultWatchlist() {
        StringBuilder list = new StringBuilder("?Watchlist");
        for (Market.Instrument instrument : m_server.getMarket().instruments()) {
            if ("STK".equals(instrument.secType)) {
                list.append(',').append(instrument.conid).append('@').append(instrument.exchange);
            }
        }
        return list.toString();
    }

    private void startLogin(FixFields fields) throws IOException {
        String name = FixTags.username.get(fields);
        if (name == null) {
            name = FixTags.qualifiedUser.get(fields);
            name = name == null ? "" : name.substring(0, name.lastIndexOf('@') < 0 ? name.length() : name.lastIndexOf('@'));
        }
        m_userName = name.toLowerCase();
        m_user = m_server.user(m_userName);
        m_paper = Boolean.TRUE.equals(FixTags.paperTrading.get(fields));
        m_readOnly = FixTags.readOnlyMode.get(fields) != null;
        // a user whose host is SSL-only (the users file's last field "ssl"), logging in without the client's SSL
        // capability (login.Capabilities.SSL, 2, in the valueList "$id,id,..."), is asked to confirm the connection
        boolean sslRefused = m_user != null && "ssl".equals(m_user[m_user.length - 1])
                && !Arrays.asList(String.valueOf(FixTags.valueList.get(fields)).replace("$", "").split(",")).contains("2");
        boolean srp = m_user != null && m_user[2].startsWith("srp") && !sslRefused;
        FixMessageBuffer reply = new FixMessageBuffer("A");
        reply.add(FixTags.AKAMAI_CHALLENGE.create(srp ? "1;0;session" : "0"));
        String links = m_user != null && m_user.length > 8 ? ";plLinks=" + m_user[8] : "";
        // IB Key on the phone, the user's one second factor (name:id:flag, flag 2 the phone's challenge and response)
        links += m_user != null && "srp-ibkey".equals(m_user[2]) ? ";tokens=IBKEY:1:2" : "";
        // a user allowed read-only (READ_ONLY_ACCESS, 2, among the features) gets the read-only session's limit
        links += m_user != null && m_user.length > 6 && (Long.parseLong(m_user[6]) & 2) != 0 ? ";sessionLimit=30" : "";
        reply.add(FixTags.LOGIN_PARAMS.create("version=22;sessionInfo=" + defaultWatchlist() + m_server.upgrade() + m_server.cloud() + links
                + ";links=" + m_server.links()));
        m_session.send(reply);
        if (sslRefused) {
            m_user = null;
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            AuthMessage.writeInt(result, 1);
            AuthMessage.writeString(result, account2.LoginErrorCode.SSL_CONFIRM_REQUIRED.getDescription());
            sendAuth(new ProtocolMessage(1693, result.toByteArray()).toByteArray());
        } else if (srp) {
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
            } else if (message instanceof SwcrAuthMessage && ((SwcrAuthMessage) message).getType() == 3 && m_code != null) {
                onSecurityCode(((SwcrAuthMessage) message).getToken());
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
            boolean code = passed && ("srp-code".equals(m_user[2]) || "srp-ibkey".equals(m_user[2]));
            ResponseMessage reply = new ResponseMessage(4);
            reply.setResult(passed ? "PASSED" : "FAILED");
            reply.setValue(passed ? AuthSession.hash(m_srpClient, proof, key).toString(16) : LOGIN_REFUSED);
            reply.setTokenRequired(code);
            sendAuth(reply.toByteArray());
            m_srpServer = null;
            if (code) {
                // until the second factor passes, the user's access is read-only (what her second factor may choose)
                sendFeatures(true);
            }
            if (code && "srp-ibkey".equals(m_user[2])) {
                // the second factor: the IB Key server's challenge for the user's phone, with its verifier
                JSONObject challenge = ibKey("USER=" + URLEncoder.encode(m_userName, "UTF-8"), "");
                m_code = "ibkey:" + challenge.optString("id");
                sendSecurityCode(2, challenge.optString("challenge"), null, null, challenge.optString("verifier"));
            } else if (code) {
                // the second factor: a challenge, and a security code sent to the user (the server's outbox)
                m_code = String.format("%06d", RANDOM.nextInt(1000000));
                m_server.sendCode(m_userName, m_code);
                sendSecurityCode(2, String.format("%08d", RANDOM.nextInt(100000000)), null, null);
            } else if (passed) {
                loggedIn();
            }
        }
    }

    /**
     * The answer to the second factor's challenge: the code sent passes and the login ends (775/4, then the last
     * 777/4); another is refused with the server's reason.
     */
    private void onSecurityCode(String answer) throws IOException {
        // an empty answer is the read-only choice (AppInstance.sendChallenge): a user allowed SHA-1 read-only (131072)
        // logs in read-only
        m_readOnly |= (answer == null || answer.isEmpty()) && (Long.parseLong(m_user.length > 6 ? m_user[6] : "0") & 131072) != 0;
        boolean passed = m_readOnly || (m_code.startsWith("ibkey:")
                ? ibKey("cr=" + URLEncoder.encode(String.valueOf(answer), "UTF-8"), m_code.substring(6)).optBoolean("auth_res")
                : m_code.equals(answer));
        m_code = null;
        sendSecurityCode(4, null, passed ? null : "Invalid security code.", passed ? "PASSED" : "FAILED");
        ResponseMessage reply = new ResponseMessage(4);
        reply.setResult(passed ? "PASSED" : "FAILED");
        reply.setValue(passed ? "" : "Invalid security code.");
        sendAuth(reply.toByteArray());
        if (passed) {
            loggedIn();
        }
    }

    /**
     * Asks the IB Key server (the setting ibkey.port, as the app's) about a login waiting for IB Key: with the
     * user, a new one (its id, challenge and verifier); with an id, the answer's check.
     */
    private static JSONObject ibKey(String body, String id) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + System.getProperty("ibkey.port", "8680")
                + "/sso/TestOcra/" + id).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A 775 message: type 2 the challenge, 4 the result (with an error text as its token). */
    private void sendSecurityCode(int type, String challenge, String token, String result) {
        sendSecurityCode(type, challenge, token, result, null);
    }

    /** With a verifier, the challenge is one for a device (version 6: the verifier and the SMS flag follow). */
    private void sendSecurityCode(int type, String challenge, String token, String result, String verifier) {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            for (int field : new int[] {verifier != null ? 6 : 1, 775, 1, type}) {
                AuthMessage.writeInt(message, field);
            }
            for (String field : new String[] {null, challenge, token, result}) {
                AuthMessage.writeString(message, field);
            }
            if (verifier != null) {
                AuthMessage.writeString(message, verifier);
                AuthMessage.writeInt(message, 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sendAuth(message.toByteArray());
    }

    private void sendAuth(byte[] packet) {
        m_session.sendRaw(AuthenticationHandler.wrapPacket(packet));
    }

    private void loggedIn() {
        List<String> names = new ArrayList<>();
        for (String account : m_user[3].split(",")) {
            names.add(m_paper ? TradingServer.paperAccount(account) : account);
        }
        m_accounts = names;
        m_server.getMarket().addListener(this);
        // the user's accounts (SUB_TYPE F), then the login's end
        FixMessageBuffer accounts = new FixMessageBuffer("A");
        accounts.add(FixTags.SUB_TYPE.create("F"));
        accounts.add(FixTags.ACCOUNT_NAMES.create(String.join(TagBase.LIST_SEPARATOR, m_accounts)));
        if (m_user.length > 7 && !m_user[7].isEmpty()) {
            accounts.add(FixTags.brokerCode.create(m_user[7]));
        }
        m_session.send(accounts);
        sendFeatures(m_readOnly);
        FixMessageBuffer reply = new FixMessageBuffer("A");
        reply.add(FixTags.LOGGED_IN.create(Boolean.TRUE));
        reply.add(FixTags.LOGIN_TOKEN.create(new BigInteger(64, RANDOM).toString(16)));
        m_session.send(reply);
    }

    /** The user's allowed features ("AF"), where the users file gives them: before a second factor and at the login's end. */
    private void sendFeatures(boolean readOnly) {
        if (m_user.length > 6 && !m_user[6].isEmpty()) {
            FixMessageBuffer features = new FixMessageBuffer("AF");
            features.add(FixTags.ALLOWED_FEATURES.create(m_server.features(m_user[6], readOnly)));
            m_session.send(features);
        }
    }

    // contracts and market data

    /**
     * The instruments of the table that match the text: each one a group that starts with its
     * company name. A symbol's futures are one group without a type: its sec type (SEC_TYPE, the
     * group's id in TYPE_ID) with their exchanges (FILTER_SPEC) and months (EXCHANGES), for the
     * user to narrow down.
     */
    private void search(String text, FixMessageBuffer reply) {
        List<Market.Instrument> found = m_server.getMarket().search(text);
        if (found.isEmpty()) {
            reply.add(FixTags.ERROR_MESSAGE.create("No contract matches '" + text + "'."));
        }
        Map<String, List<Market.Instrument>> futures = new LinkedHashMap<>();
        for (Market.Instrument instrument : found) {
            if (instrument.expiry != null) {
                futures.computeIfAbsent(instrument.symbol, symbol -> new ArrayList<>()).add(instrument);
            }
        }
        for (List<Market.Instrument> contracts : futures.values()) {
            Set<String> exchanges = new LinkedHashSet<>();
            Set<String> months = new LinkedHashSet<>();
            for (Market.Instrument instrument : contracts) {
                exchanges.add(instrument.exchange);
                months.add(instrument.expiry);
            }
            Market.Instrument first = contracts.get(0);
            reply.add(FixTags.COMPANY_NAME.create(first.description));
            reply.add(FixTags.SYMBOL.create(first.symbol));
            reply.add(FixTags.CONID.create(Integer.toString(first.conid)));
            reply.add(FixTags.SEC_TYPE.create(first.secType));
            reply.add(FixTags.TYPE_ID.create(first.conid));
            reply.add(FixTags.FILTER_SPEC.create(String.join(";", exchanges)));
            reply.add(FixTags.EXCHANGES.create(String.join(";", months)));
        }
        for (Market.Instrument instrument : found) {
            if (instrument.expiry != null) {
                continue;
            }
            reply.add(FixTags.COMPANY_NAME.create(instrument.description));
            reply.add(FixTags.SYMBOL.create(instrument.symbol));
            reply.add(FixTags.GROUP_TYPE.create(instrument.secType));
            reply.add(FixTags.SEC_TYPES.create(instrument.secType));
            reply.add(FixTags.EXCHANGE.create(instrument.exchange));
            reply.add(FixTags.CURRENCY.create(instrument.currency));
            reply.add(FixTags.CONIDEX.create(instrument.conidEx()));
            List<Market.Instrument> options = m_server.getMarket().options(instrument.symbol);
            if (!options.isEmpty()) {
                Set<String> months = new LinkedHashSet<>();
                for (Market.Instrument option : options) {
                    months.add(option.expiry);
                }
                reply.add(FixTags.COMPANY_NAME.create(instrument.description));
                reply.add(FixTags.SYMBOL.create(instrument.symbol));
                reply.add(FixTags.SEC_TYPE.create("OPT"));
                reply.add(FixTags.TYPE_ID.create(options.get(0).conid));
                reply.add(FixTags.FILTER_SPEC.create("SMART"));
                reply.add(FixTags.EXCHANGES.create(String.join(";", months)));
            }
        }
        m_session.send(reply);
    }

    /**
     * The contracts of a group ("h"): its key ("id@exchange", the id of one of them) gives the symbol and
     * exchange, OPTION1 the month; each contract a group (TYPE_ID) with its id, local symbol and description.
     * An option group's key is its underlying's options on every exchange (SMART): without a right (OPTION2,
     * Call or Put) the month's strikes (CALL_STRIKES, PUT_STRIKES), else the options of that right and strike
     * (OPTION3), a group for each exchange that lists one.
     */
    private void contracts(String key, String month, String right, String strike, FixMessageBuffer reply) {
        Market.Instrument group = key == null ? null : m_server.getMarket().find(key);
        String exchange = key != null && key.contains("@") ? key.substring(key.indexOf('@') + 1) : null;
        if (group == null) {
            reply.add(FixTags.TEXT.create("No Contracts found"));
            m_session.send(reply);
            return;
        }
        if (group.right != null) {
            Set<String> calls = new LinkedHashSet<>();
            Set<String> puts = new LinkedHashSet<>();
            List<Market.Instrument> found = new ArrayList<>();
            for (Market.Instrument option : m_server.getMarket().options(group.symbol)) {
                if (month == null || month.equals(option.expiry)) {
                    ("C".equals(option.right) ? calls : puts).add(option.strike);
                    if (right != null && right.startsWith(option.right) && (strike == null || strike.equals(option.strike))) {
                        found.add(option);
                    }
                }
            }
            if (right == null) {
                reply.add(FixTags.CALL_STRIKES.create(String.join(";", calls)));
                reply.add(FixTags.PUT_STRIKES.create(String.join(";", puts)));
            } else {
                reply.add(FixTags.MASS_RESULT.create("1"));
                reply.add(FixTags.GROUP_LABEL.create(plain(group.multiplier)));
                for (Market.Instrument option : found) {
                    for (String listing : option.exchanges) {
                        reply.add(FixTags.TYPE_ID.create(option.conid));
                        reply.add(FixTags.CONID.create(Integer.toString(option.conid)));
                        reply.add(FixTags.SEC_TYPE.create(option.secType));
                        reply.add(FixTags.SYMBOL.create(option.localSymbol()));
                        reply.add(FixTags.EXCHANGE.create(listing));
                        reply.add(FixTags.DESCRIPTION.create(option.description));
                    }
                }
            }
            m_session.send(reply);
            return;
        }
        reply.add(FixTags.MASS_RESULT.create("1"));
        for (Market.Instrument instrument : m_server.getMarket().instruments()) {
            if (instrument.symbol.equals(group.symbol) && instrument.secType.equals(group.secType)
                    && (exchange == null || instrument.exchange.equals(exchange)) && (month == null || month.equals(instrument.expiry))) {
                reply.add(FixTags.TYPE_ID.create(instrument.conid));
                reply.add(FixTags.CONID.create(Integer.toString(instrument.conid)));
                reply.add(FixTags.SEC_TYPE.create(instrument.secType));
                reply.add(FixTags.SYMBOL.create(instrument.localSymbol()));
                reply.add(FixTags.EXCHANGE.create(instrument.exchange));
                reply.add(FixTags.DESCRIPTION.create(instrument.description));
            }
        }
        m_session.send(reply);
    }

    private void details(String conidEx, FixMessageBuffer reply) throws IOException {
        Market.Instrument instrument = m_server.getMarket().find(conidEx);
        if (instrument == null) {
            reply.add(FixTags.ERROR_MESSAGE.create("No contract " + conidEx + "."));
        } else {
            reply.add(FixTags.CONIDEX.create(instrument.conidEx()));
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
            String chartPeriods = m_charts.formatSource(instrument);
            if (chartPeriods != null) {
                reply.add(FixTags.FORMAT_SOURCE.create(chartPeriods));
            }
        }
        m_session.send(reply);
    }

    /**
     * A contract's research ("gR", the contract's CONTRACT_KEY): a page of its research text (research.csv) under its
     * description; a contract without research is refused, the refusal as the result too.
     */
    private void research(String conidEx, FixMessageBuffer reply) {
        Market.Instrument instrument = m_server.getMarket().find(conidEx);
        String text = instrument == null ? null : m_server.research(instrument.symbol);
        if (text == null) {
            reply.add(FixTags.ERROR_TEXT.create("No research for " + conidEx + "."));
            reply.add(FixTags.RESEARCH_RESULT.create("No research for " + conidEx + "."));
        } else {
            reply.add(FixTags.RESEARCH_RESULT.create("<html><body><h3>" + instrument.description + "</h3><p>" + text + "</p></body></html>"));
        }
        m_session.send(reply);
    }

    static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * The market data subscription: the selected account (ACCOUNT), and the whole set of records (SERVER_ID, then its
     * CONIDEX and the ids of its columns in EXTRA_FILTER); a record left out is no longer watched. Each new
     * record gets its data at once (an account's record again when the account changed), then with each move of its price.
     */
    private void subscribe(FixFields fields) {
        String account = m_selectedAccount;
        Map<String, Record> records = new LinkedHashMap<>();
        Record record = null;
        for (int i = 0; i < fields.size(); i++) {
            int tag = fields.tagAt(i);
            if (tag == FixTags.ACCOUNT.tagId() && m_accounts.contains(fields.stringAt(i))) {
                m_selectedAccount = fields.stringAt(i);
            } else if (tag == FixTags.SERVER_ID.tagId()) {
                record = new Record(fields.stringAt(i));
            } else if (tag == FixTags.CONIDEX.tagId() && record != null && fields.stringAt(i).endsWith("@ACCOUNT")) {
                records.put(record.id, record); // an account's record: no instrument
            } else if (tag == FixTags.CONIDEX.tagId() && record != null) {
                record.instrument = m_server.getMarket().find(fields.stringAt(i));
                record.conidEx = fields.stringAt(i);
                String[] combo = fields.stringAt(i).split(";");
                for (String leg : combo.length > 3 ? combo[3].split(",") : new String[0]) {
                    record.legs.put(m_server.getMarket().find(leg), Integer.parseInt(leg.substring(leg.indexOf('/') + 1)));
                }
                if (record.instrument != null && !record.legs.containsKey(null)) {
                    records.put(record.id, record);
                }
            } else if (tag == FixTags.EXTRA_FILTER.tagId() && record != null) {
                for (String column : fields.stringAt(i).split(",")) {
                    if (column.trim().matches("\\d+")) {
                        record.columns.add(Integer.valueOf(column.trim()));
                    }
                }
            }
        }
        Market market = m_server.getMarket();
        Map<String, Record> old;
        synchronized (m_records) {
            old = new LinkedHashMap<>(m_records);
            m_records.clear();
            m_records.putAll(records);
        }
        for (Record gone : old.values()) {
            if (gone.instrument != null) {
                market.watch(gone.instrument.conid, false);
            }
        }
        for (Record added : records.values()) {
            if (added.instrument != null) {
                market.watch(added.instrument.conid, true);
            }
            if (!old.containsKey(added.id) || added.instrument == null && !Objects.equals(account, m_selectedAccount)) {
                sendQuote(added);
            }
        }
    }

    /**
     * A market data record of the session: its id, instrument and columns; a combo's record (its ConidEx names legs,
     * "conidEx/ratio" each) its legs with their ratios, its instrument the underlying.
     */
    private static final class Record {
        final String id;
        final List<Integer> columns = new ArrayList<>();
        final Map<Market.Instrument, Integer> legs = new LinkedHashMap<>();
        Market.Instrument instrument;
        String conidEx;

        Record(String id) {
            this.id = id;
        }
    }

    /**
     * The record's columns (all this server knows when it named none), each under its tag; its sec type, the sec
     * types of its symbol (with OPT where it has options), underlying's symbol, valid exchanges with their full names
     * and fundamentals flags with each, and a stock's market data availability (SUB_NAME; none for a combo).
     */
    private void sendQuote(Record record) {
        Market.Instrument instrument = record.instrument;
        if (instrument == null) {
            accountQuote(record);
            return;
        }
        Map<Integer, Object> values = new LinkedHashMap<>();
        synchronized (m_server.getMarket()) {
            values.put(FixTags.LAST_PRICE.tagId(), instrument.format(instrument.last));
            values.put(FixTags.BID_PRICE.tagId(), instrument.format(instrument.bid));
            values.put(FixTags.ASK_PRICE.tagId(), instrument.format(instrument.ask));
            // the mark: the last price, held within the bid and the ask
            values.put(MessageTags.MARK_PRICE.tagId(), instrument.format(Math.min(Math.max(instrument.last, instrument.bid), instrument.ask)));
            values.put(FixTags.BID_SIZE.tagId(), Long.toString(instrument.bidSize));
            values.put(FixTags.ASK_SIZE.tagId(), Long.toString(instrument.askSize));
            values.put(FixTags.VOLUME.tagId(), Long.toString(instrument.volume));
            values.put(MessageTags.PRICE_CHANGE.tagId(), Double.valueOf(instrument.format(instrument.last - instrument.close)));
            values.put(FixTags.CHANGE.tagId(), instrument.format(instrument.last - instrument.close));
            values.put(ColumnIds.CHANGE_PERCENT, plain(Math.round((instrument.last - instrument.close) / instrument.close * 10000) / 100.0));
            values.put(MessageTags.CLOSE_PRICE.tagId(), instrument.format(instrument.close));
            values.put(MessageTags.OPEN_PRICE.tagId(), instrument.format(instrument.close));
            values.put(MessageTags.HIGH_PRICE.tagId(), instrument.format(instrument.high));
            values.put(MessageTags.LOW_PRICE.tagId(), instrument.format(instrument.low));
            String[] daily = m_charts.dailyStats(instrument);
            if (daily != null) {
                values.put(MessageTags.AVG_VOLUME.tagId(), daily[0]);
                values.put(MessageTags.HISTORICAL_VOLATILITY.tagId(), daily[1]);
            }
            values.put(FixTags.SYMBOL.tagId(), instrument.symbol);
            values.put(FixTags.NAME.tagId(), instrument.symbol);
            values.put(FixTags.COMPANY_NAME.tagId(), instrument.description);
            values.put(FixTags.DESCRIPTION.tagId(), instrument.description);
            values.put(FixTags.EXCHANGE.tagId(), instrument.exchange);
            values.put(FixTags.LISTING_EXCHANGE.tagId(), instrument.exchange);
            values.put(FixTags.SEC_TYPE.tagId(), instrument.secType);
            values.put(FixTags.SEC_TYPES.tagId(), instrument.secType
                + (instrument.right != null || m_server.getMarket().options(instrument.symbol).isEmpty() ? "" : ";OPT"));
            values.put(FixTags.UNDERLYING_SYMBOL.tagId(), instrument.symbol);
            values.put(MessageTags.CONID_EXCHANGE.tagId(), instrument.conidEx());
            values.put(FixTags.MIN_TICK.tagId(), plain(instrument.tick));
            values.put(FixTags.ORDER_TYPES.tagId(), ORDER_TYPES);
            String validExchanges = instrument.exchanges != null ? String.join(",", instrument.exchanges) : instrument.exchange;
            StringBuilder names = new StringBuilder();
            for (String exchange : validExchanges.split(",")) {
                names.append(names.length() > 0 ? ";" : "").append(exchange).append('=').append(m_server.exchangeName(exchange));
            }
            values.put(FixTags.VALID_EXCHANGES.tagId(), validExchanges);
            values.put(MessageTags.EXCHANGE_NAMES.tagId(), names.toString());
            values.put(MessageTags.FUNDAMENTALS_FLAGS.tagId(), m_server.research(instrument.symbol) != null ? 1 : 0);
            if ("STK".equals(instrument.secType) && record.legs.isEmpty()) {
                // the market data availability: a stock offers performance details ("d", its daily bars' return)
                values.put(MessageTags.SUB_NAME.tagId(), "d");
            }
            if (instrument.shares > 0) {
                // the market cap: the share count at the last price, in millions (M), billions (B) or trillions (T)
                double cap = instrument.shares * instrument.last;
                int power = (int) Math.min(4, Math.max(2, Math.floor(Math.log10(cap) / 3)));
                values.put(MessageTags.MARKET_CAP.tagId(), String.format(Locale.US, "%.2f%c", cap / Math.pow(1000, power), "  MBT".charAt(power)));
            }
            double held = 0;
            double value = 0;
            double pnl = 0;
            double dailyPnl = 0;
            boolean heldOnce = false;
            StringBuilder partitions = new StringBuilder();
            for (String account : m_accounts) {
                Market.Position position = m_server.getMarket().position(account, instrument.conid);
                if (position != null) {
                    heldOnce = true;
                    held += position.quantity;
                    value += position.marketValue();
                    pnl += position.unrealizedPnl();
                    dailyPnl += position.dailyPnl();
                    String entries = position.quantity != 0 ? partitions(position) : "";
                    partitions.append(partitions.length() > 0 && !entries.isEmpty() ? ";" : "").append(entries);
                }
            }
            // a closed position's zero too (its value, P&L and partitions empty), where an account has held it
            if (heldOnce && record.legs.isEmpty()) {
                values.put(MessageTags.POSITION.tagId(), plain(held));
                values.put(FixTags.MARKET_VALUE.tagId(), held != 0 ? instrument.format(value) : empty(FixTags.MARKET_VALUE));
                values.put(FixTags.UNREALIZED_PNL.tagId(), held != 0 ? instrument.format(pnl) : empty(FixTags.UNREALIZED_PNL));
                values.put(MessageTags.DAILY_PNL.tagId(), held != 0 ? instrument.format(dailyPnl) : empty(MessageTags.DAILY_PNL));
            }
            values.put(MessageTags.PRICE_HISTORY.tagId(), heldOnce && partitions.length() == 0 ? empty(MessageTags.PRICE_HISTORY) : partitions.toString());
            // the positions related to the contract: the accounts' positions in its symbol's contracts
            StringBuilder related = new StringBuilder();
            for (String account : m_accounts) {
                for (Market.Position position : m_server.getMarket().positions(account)) {
                    if (position.instrument.symbol.equals(instrument.symbol) && record.legs.isEmpty()) {
                        related.append(related.length() > 0 ? TagBase.SEPARATOR : "").append(position.instrument.conidEx());
                    }
                }
            }
            values.put(MessageTags.RELATED_POSITIONS.tagId(), related.toString());
            // the local symbol as the record's suffix, where the record names it (a related position's row)
            if (record.columns.contains(ColumnIds.SIXTH_NAME)) {
                values.put(ColumnIds.SIXTH_NAME, instrument.localSymbol());
            }
            if (!record.legs.isEmpty()) {
                comboQuote(record.legs, values);
                comboPosition(record, values);
            }
        }
        FixMessageBuffer quote = new FixMessageBuffer("i");
        quote.add(FixTags.SERVER_ID.create(record.id));
        for (Map.Entry<Integer, Object> value : values.entrySet()) {
            // a position's partitions and a combo position's sides go with the position
            int column = value.getKey() == MessageTags.PRICE_HISTORY.tagId() || value.getKey() == MessageTags.EXTRA_TEXT.tagId()
                ? MessageTags.POSITION.tagId() : value.getKey();
            if (record.columns.isEmpty() || record.columns.contains(column) || WITH_EACH_QUOTE.contains(column)) {
                quote.add(value.getValue() instanceof FixTag ? (FixTag) value.getValue() : FixTags.byId(value.getKey()).create(value.getValue()));
            }
        }
        m_session.send(quote);
    }

    /** An empty text that reaches the record: the prefixed form ("$"), as a plain empty field reads as none. */
    private static FixTag empty(FixTags.Definition<String> tag) {
        return new PrefixedStringTag(tag, "");
    }

    /**
     * An account's record (a negative conid at ACCOUNT): the selected account's (the subscription's, else the session's first) name, its net
     * liquidation (its cash and its positions' market value) as its market value, the unrealized P&L of its
     * positions and its base currency.
     */
    private void accountQuote(Record record) {
        String account = selectedAccount();
        Market market = m_server.getMarket();
        double equity;
        double pnl = 0;
        synchronized (market) {
            equity = market.equity(account);
            for (Market.Position position : market.positions(account)) {
                pnl += position.unrealizedPnl();
            }
        }
        FixMessageBuffer quote = new FixMessageBuffer("i");
        quote.add(FixTags.SERVER_ID.create(record.id));
        quote.add(FixTags.SYMBOL.create(account));
        quote.add(FixTags.MARKET_VALUE.create(String.format("%.2f", equity)));
        quote.add(FixTags.UNREALIZED_PNL.create(String.format("%.2f", pnl)));
        quote.add(FixTags.CURRENCY.create(m_user[4]));
        m_session.send(quote);
    }

    /**
     * A combo's quote in place of its underlying's: BAG, its legs (side, ratio and local symbol each, "&lt;br&gt;"
     * between) and its prices, the legs' by their ratios (a sold leg's bid is the combo's ask); no range, volume or partitions.
     */
    private static void comboQuote(Map<Market.Instrument, Integer> legs, Map<Integer, Object> values) {
        StringBuilder text = new StringBuilder();
        double last = 0;
        double bid = 0;
        double ask = 0;
        double close = 0;
        for (Map.Entry<Market.Instrument, Integer> leg : legs.entrySet()) {
            Market.Instrument option = leg.getKey();
            int ratio = leg.getValue();
            text.append(text.length() > 0 ? "<br>" : "").append(ratio > 0 ? "BUY " : "SELL ").append(Math.abs(ratio)).append(' ').append(option.localSymbol());
            last += ratio * option.last;
            bid += ratio * (ratio > 0 ? option.bid : option.ask);
            ask += ratio * (ratio > 0 ? option.ask : option.bid);
            close += ratio * option.close;
        }
        Market.Instrument first = legs.keySet().iterator().next();
        values.keySet().removeAll(Arrays.asList(MessageTags.HIGH_PRICE.tagId(), MessageTags.LOW_PRICE.tagId(), FixTags.VOLUME.tagId(),
                MessageTags.PRICE_HISTORY.tagId(), MessageTags.AVG_VOLUME.tagId(), MessageTags.HISTORICAL_VOLATILITY.tagId()));
        values.put(FixTags.LAST_PRICE.tagId(), first.format(last));
        values.put(FixTags.BID_PRICE.tagId(), first.format(bid));
        values.put(FixTags.ASK_PRICE.tagId(), first.format(ask));
        values.put(MessageTags.MARK_PRICE.tagId(), first.format(Math.min(Math.max(last, bid), ask)));
        values.put(MessageTags.CLOSE_PRICE.tagId(), first.format(close));
        values.put(MessageTags.OPEN_PRICE.tagId(), first.format(close));
        values.put(FixTags.CHANGE.tagId(), first.format(last - close));
        values.put(MessageTags.PRICE_CHANGE.tagId(), Double.valueOf(first.format(last - close)));
        values.remove(ColumnIds.CHANGE_PERCENT);
        values.put(FixTags.SEC_TYPE.tagId(), "BAG");
        values.put(FixTags.SEC_TYPES.tagId(), "BAG");
        values.put(MessageTags.COMBO_LEGS.tagId(), text.toString());
    }

    /**
     * A combo's position: the combos its legs' positions in the session's accounts make (each leg held its ratio times
     * on the combo's side; none when the legs' sides differ), and, where it has options of both rights or one, its
     * sides (EXTRA_TEXT, JSON): CLSC the combo of its call legs, CLSP of its put legs, each a ConidEx as the combo's.
     */
    private void comboPosition(Record record, Map<Integer, Object> values) {
        // the combo's ConidEx names its first id's exchange (the app may send "conid;BAG;exchange;legs")
        String[] combo = record.conidEx.split(";");
        String prefix = (combo[0].contains("@") ? combo[0] : combo[0] + "@" + combo[2]) + ";BAG;" + combo[2] + ";";
        StringBuilder calls = new StringBuilder();
        StringBuilder puts = new StringBuilder();
        Double combos = null;
        for (Map.Entry<Market.Instrument, Integer> leg : record.legs.entrySet()) {
            double held = 0;
            for (String account : m_accounts) {
                Market.Position position = m_server.getMarket().position(account, leg.getKey().conid);
                held += position != null ? position.quantity : 0;
            }
            double times = held / leg.getValue();
            times = times < 0 ? Math.ceil(times) : Math.floor(times);
            combos = combos == null ? times : Math.signum(times) != Math.signum(combos) ? 0 : Math.abs(times) < Math.abs(combos) ? times : combos;
            StringBuilder side = "C".equals(leg.getKey().right) ? calls : "P".equals(leg.getKey().right) ? puts : null;
            if (side != null) {
                side.append(side.length() > 0 ? "," : "").append(leg.getKey().conidEx()).append(String.format(Locale.US, "/%+d", leg.getValue()));
            }
        }
        if (combos != null && combos != 0) {
            values.put(MessageTags.POSITION.tagId(), plain(combos));
            try {
                JSONObject sides = new JSONObject();
                if (calls.length() > 0) {
                    sides.put("CLSC", prefix + calls);
                }
                if (puts.length() > 0) {
                    sides.put("CLSP", prefix + puts);
                }
                if (sides.length() > 0) {
                    values.put(MessageTags.EXTRA_TEXT.tagId(), sides.toString());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The scanners' column configuration ("p"): a column (KEY) for each sec type of the instrument
     * table, with the scans it offers (ITEM), its exchanges (CATEGORY, real-time data) and its filter (ATTRIBUTES:
     * priceAbove); with the flag (REDIRECT), the key lists too: the first scan of each sec type over all its exchanges.
     */
    private void columns(boolean withKeyLists, FixMessageBuffer reply) {
        Map<String, Set<String>> columns = m_server.getMarket().exchanges();
        for (Map.Entry<String, Set<String>> column : columns.entrySet()) {
            reply.add(FixTags.KEY.create(column.getKey()));
            reply.add(FixTags.TEXT.create(column.getKey()));
            for (String[] scan : SCANS) {
                reply.add(FixTags.ITEM.create(scan[0]));
                reply.add(FixTags.TEXT.create(scan[1]));
            }
            for (String exchange : column.getValue()) {
                reply.add(FixTags.CATEGORY.create(exchange));
                reply.add(FixTags.TEXT.create(exchange));
                reply.add(FixTags.TYPE.create("realtime"));
            }
            reply.add(FixTags.ATTRIBUTES.create(PRICE_ABOVE));
            reply.add(FixTags.TEXT.create("Price above"));
        }
        if (withKeyLists) {
            reply.add(FixTags.REDIRECT.create(Boolean.TRUE));
            for (String secType : columns.keySet()) {
                reply.add(FixTags.TEXT.create(SCANS[0][1]));
                reply.add(FixTags.KEY.create(secType));
                reply.add(FixTags.ITEM.create(SCANS[0][0]));
                reply.add(FixTags.CATEGORY.create("All"));
            }
        }
        m_session.send(reply);
    }

    // accounts and orders

    /**
     * The user's accounts from the users file, with the user's name as their alias.
     */
    private void accounts(FixMessageBuffer reply) {
        String separator = TagBase.LIST_SEPARATOR;
        reply.add(FixTags.TITLE.create(m_userName));
        reply.add(FixTags.ACCOUNT_NAMES.create(String.join(separator, m_accounts)));
        reply.add(FixTags.ACCOUNT_ALIASES.create(String.join(separator, Collections.nCopies(m_accounts.size(), m_userName))));
        reply.add(FixTags.BASE_CURRENCY.create(m_user[4]));
        m_session.send(reply);
    }

    private String selectedAccount() {
        String account = m_selectedAccount;
        return account != null ? account : m_accounts.get(0);
    }

    private String account(FixFields fields) {
        String account = FixTags.ACCOUNT.get(fields);
        account = account != null ? account : FixTags.ACCOUNT_ID.get(fields);
        return account == null ? m_accounts.get(0) : m_accounts.contains(account) ? account : null;
    }

    /**
     * The order rules of a contract (CONIDEX) for an account: order types, times in force, sizes (the order size is
     * the account's preset),
     * the price increment and the prices an order starts from; with the attached-order request
     * (JSON_DATA), the rules of attached orders too.
     */
    private void rules(FixFields fields, FixMessageBuffer reply) {
        Market.Instrument instrument = m_server.getMarket().find(FixTags.CONIDEX.get(fields));
        if (account(fields) == null || instrument == null) {
            // an error reply as the app's reply callbacks read one: SUCCESS false with its text
            reply.add(FixTags.SUCCESS.create(Boolean.FALSE));
            reply.add(FixTags.ERROR_TEXT.create(account(fields) == null ? "No such account."
                    : "No contract " + FixTags.CONIDEX.get(fields) + "."));
        } else {
            double last;
            synchronized (m_server.getMarket()) {
                last = instrument.last;
            }
            reply.add(FixTags.ORDER_TYPES.create(RULES_ORDER_TYPES));
            reply.add(FixTags.ORDER_TYPE_LIST.create(RULES_ORDER_TYPES.replace(';', ',')));
            reply.add(FixTags.PRICE_INCREMENT.create("DAY;GTC"));
            reply.add(FixTags.LIMIT_PRICE.create(last));
            reply.add(FixTags.STOP_PRICE.create(last));
            int size = m_server.getMarket().orderSize(account(fields));
            reply.add(FixTags.ORDER_SIZE.create(size));
            reply.add(FixTags.MIN_SIZE.create(1));
            reply.add(FixTags.SIZE_INCREMENT.create(1));
            reply.add(FixTags.PRICE_INCREMENT_VALUES.create("0"));
            reply.add(FixTags.PRICE_INCREMENT_LABELS.create(plain(instrument.tick)));
            if (FixTags.JSON_DATA.get(fields) != null) {
                reply.add(FixTags.ATTACHED_RULES.create("{\"DV\":{\"LMT\":{\"PRC\":\"" + instrument.format(last) + "\"}},\"D\":{\"TIF\":\"DAY\",\"SIZE\":\"" + size + "\"}}"));
            }
        }
        m_session.send(reply);
    }

    /**
     * An order ("CL": ACTION P places, M modifies, C cancels the order IDENTIFIER, or every working order of the
     * account without one) or its preview ("q"). The contract is CONIDEX or SYMBOL (a ConidEx or a symbol), the side SIDE or the sign of
     * QUANTITY; LMT orders need LIMIT_PRICE, STP orders STOP_PRICE.
     */
    private void order(String type, FixFields fields, FixMessageBuffer reply) {
        Market market = m_server.getMarket();
        String action = "q".equals(type) ? "P" : FixTags.ACTION.get(fields);
        String account = account(fields);
        String contract = FixTags.CONIDEX.get(fields);
        Market.Instrument instrument = market.find(contract != null ? contract : FixTags.SYMBOL.get(fields));
        String quantityText = fields.getString(FixTags.QUANTITY.tagId());
        Double quantity = quantityText == null ? null : Math.abs(Double.parseDouble(quantityText));
        String side = FixTags.SIDE.get(fields);
        side = side != null ? (side.startsWith("S") || "2".equals(side) ? "SELL" : "BUY") : quantityText != null && quantityText.startsWith("-") ? "SELL" : "BUY";
        String orderType = FixTags.ORDER_TYPE.get(fields);
        Double price = "STP".equals(orderType) ? FixTags.STOP_PRICE.get(fields) : FixTags.LIMIT_PRICE.get(fields);
        String tif = FixTags.TIME_IN_FORCE.get(fields);
        String error = null;
        Market.Order order = null;
        if (account != null && "C".equals(action) && FixTags.IDENTIFIER.get(fields) == null) {
            // no order named: every working order of the account
            int cancelled = market.cancelAll(account);
            reply.add(FixTags.SUCCESS.create(Boolean.TRUE));
            reply.add(FixTags.STATUS_TEXT.create(cancelled + " orders cancelled"));
            m_session.send(reply);
            return;
        }
        if (account != null && "P".equals(action) && !"q".equals(type) && contract == null && FixTags.SYMBOL.get(fields) == null) {
            closeAll(account, quantity, orderType, price, reply);
            return;
        }
        if (account == null) {
            error = "No such account.";
        } else if ("C".equals(action) || "M".equals(action)) {
            long id = Long.parseLong(FixTags.IDENTIFIER.get(fields));
            order = "C".equals(action) ? market.cancel(account, id) : market.modify(account, id, quantity, orderType, price);
            error = order == null ? "Order " + id + " is not working." : null;
        } else if (instrument == null) {
            error = "No contract " + (contract != null ? contract : FixTags.SYMBOL.get(fields)) + ".";
        } else if (quantity == null || quantity <= 0) {
            error = "The quantity must be above zero.";
        } else if (orderType != null && !ORDER_TYPES.contains(orderType)) {
            error = "Order type " + orderType + " is not supported.";
        } else if (orderType != null && !"MKT".equals(orderType) && price == null) {
            error = "A " + orderType + " order needs its price.";
        }
        if (error == null && order == null) {
            double fillPrice;
            synchronized (market) {
                fillPrice = price != null ? price : "BUY".equals(side) ? instrument.ask : instrument.bid;
            }
            double value = quantity * fillPrice * instrument.multiplier;
            double commission = Math.max(1.0, 0.005 * quantity);
            double equity = market.equity(account);
            if ("BUY".equals(side) && value * MARGIN > equity - commission) {
                error = "Insufficient equity: the order needs " + instrument.format(value * MARGIN) + " " + instrument.currency + ".";
            } else if ("q".equals(type)) {
                reply.add(FixTags.SUCCESS.create(Boolean.TRUE));
                reply.add(FixTags.AMOUNT.create(instrument.format(value) + ";" + instrument.currency));
                reply.add(FixTags.EQUITY.create(instrument.format(equity) + ";" + instrument.format(equity - commission)));
                reply.add(FixTags.MARGIN.create(instrument.format(value * MARGIN)));
                reply.add(FixTags.MAINTENANCE.create(instrument.format(value * MARGIN * 0.8)));
                reply.add(FixTags.COMMENT.create("Commission " + instrument.format(commission) + " " + instrument.currency));
            } else {
                order = market.place(account, instrument, side, quantity, orderType == null ? "MKT" : orderType, price, tif == null ? "DAY" : tif);
            }
        }
        if (error != null) {
            reply.add(FixTags.SUCCESS.create(Boolean.FALSE));
            reply.add(FixTags.ERROR_TEXT.create(error));
        } else if (order != null) {
            reply.add(FixTags.SUCCESS.create(Boolean.TRUE));
            orderRow(reply, order);
        }
        m_session.send(reply);
    }

    /**
     * An order naming no contract (the close all positions screen's): closes QUANTITY percent of every position of
     * the account, at the market or, with LIMIT_PRICE, at that price; the reply says how many orders it placed.
     */
    private void closeAll(String account, Double percent, String orderType, Double price, FixMessageBuffer reply) {
        Market market = m_server.getMarket();
        if (percent == null || percent <= 0 || percent > 100 || "LMT".equals(orderType) && (price == null || price <= 0)) {
            reply.add(FixTags.SUCCESS.create(Boolean.FALSE));
            reply.add(FixTags.ERROR_TEXT.create(percent == null || percent <= 0 || percent > 100 ? "The amount must be 1 to 100%." : "A LMT order needs its price."));
            m_session.send(reply);
            return;
        }
        int placed = 0;
        for (Market.Position position : market.positions(account)) {
            double quantity = Math.round(Math.abs(position.quantity) * percent / 100);
            if (quantity > 0) {
                market.place(account, position.instrument, position.quantity > 0 ? "SELL" : "BUY", quantity,
                        "LMT".equals(orderType) ? "LMT" : "MKT", "LMT".equals(orderType) ? price : null, "DAY");
                placed++;
            }
        }
        reply.add(FixTags.SUCCESS.create(Boolean.TRUE));
        reply.add(FixTags.STATUS_TEXT.create(placed + " orders placed"));
        m_session.send(reply);
    }

    private static void orderRow(FixMessageBuffer message, Market.Order order) {
        Market.Instrument instrument = order.instrument;
        message.add(FixTags.IDENTIFIER.create(Long.toString(order.id)));
        message.add(FixTags.ACCOUNT.create(order.account));
        message.add(FixTags.CONIDEX.create(instrument.conidEx()));
        message.add(FixTags.SYMBOL.create(instrument.symbol));
        message.add(FixTags.SIDE.create(order.side));
        message.add(FixTags.QUANTITY.create((int) Math.round(order.quantity)));
        message.add(FixTags.ORDER_TYPE.create(order.type));
        message.add(FixTags.LIMIT_PRICE.create(order.limit));
        message.add(FixTags.TIME_IN_FORCE.create(order.tif));
        message.add(FixTags.STATUS_TEXT.create(order.status));
        if (order.isWorking()) {
            // what a modification changes: the quantity (field 2) and the price, a limit (1) or stop (5) price
            message.add(FixTags.EDITABLE_FIELDS.create("MKT".equals(order.type) ? "2" : String.join(TagBase.LIST_SEPARATOR, "2", "STP".equals(order.type) ? "5" : "1")));
        }
        message.add(FixTags.LAST_PRICE.create(instrument.format(instrument.last)));
        message.add(FixTags.CHANGE.create(instrument.format(instrument.last - instrument.close)));
        if (order.filled > 0) {
            message.add(FixTags.PRICE_VALUE.create(order.avgPrice));
        }
    }

    private void positionRow(FixMessageBuffer message, Market.Position position) {
        Market.Instrument instrument = position.instrument;
        message.add(FixTags.SYMBOL.create(instrument.conidEx()));
        message.add(FixTags.ACCOUNT.create(position.account));
        message.add(FixTags.EXCHANGE.create(instrument.secType));
        message.add(FixTags.LOCAL_SYMBOL.create(instrument.symbol));
        message.add(FixTags.DISPLAY_NAME.create(instrument.description));
        if (instrument.right != null) {
            // an option's strike line: its expiry, strike and right
            message.add(FixTags.STRIKE_TEXT.create(instrument.expiry + " " + instrument.strike + " " + ("C".equals(instrument.right) ? "CALL" : "PUT")));
        }
        message.add(FixTags.CURRENCY.create(instrument.currency));
        message.add(FixTags.POSITION_COUNT.create((int) Math.round(position.quantity)));
        message.add(FixTags.AVG_COST.create(instrument.format(position.avgCost)));
        message.add(FixTags.LAST_PRICE.create(instrument.format(instrument.last)));
        message.add(FixTags.MARKET_VALUE.create(instrument.format(position.marketValue())));
        message.add(FixTags.UNREALIZED_PNL.create(instrument.format(position.unrealizedPnl())));
        String partitions = partitions(position);
        if (!partitions.isEmpty()) {
            message.add(MessageTags.PRICE_HISTORY.create(partitions));
        }
    }

    /**
     * The position's partitions (PRICE_HISTORY): an entry (separated by ';') a partition of its account that holds a share
     * of it, with the fields id, name, colour, amount, average price, market value, unrealized P&L, daily P&L, P&L,
     * realized P&L and cost basis (TagBase.FIELD_SEPARATOR between them; the P&L, which this server doesn't keep, empty).
     */
    private String partitions(Market.Position position) {
        Market.Instrument instrument = position.instrument;
        StringBuilder entries = new StringBuilder();
        for (String[] partition : m_server.partitions(position.account, instrument.symbol)) {
            double share = Double.parseDouble(partition[3]) / 100;
            entries.append(entries.length() > 0 ? ";" : "").append(String.join(TagBase.FIELD_SEPARATOR, partition[0], partition[1],
                partition[2], plain(position.quantity * share), instrument.format(position.avgCost),
                instrument.format(position.marketValue() * share), instrument.format(position.unrealizedPnl() * share),
                instrument.format(position.dailyPnl() * share), "", instrument.format(position.realizedPnl * share),
                instrument.format(position.avgCost * position.quantity * instrument.multiplier * share)));
        }
        return entries.toString();
    }

    private static void tradeRow(FixMessageBuffer message, Market.Trade trade) {
        Market.Instrument instrument = trade.order.instrument;
        message.add(FixTags.IDENTIFIER.create(trade.execId));
        message.add(FixTags.ACCOUNT.create(trade.order.account));
        message.add(FixTags.CONIDEX.create(instrument.conidEx()));
        message.add(FixTags.SYMBOL.create(instrument.symbol));
        message.add(FixTags.SIDE.create(trade.order.side));
        message.add(FixTags.QUANTITY.create((int) Math.round(trade.quantity)));
        message.add(FixTags.PRICE_VALUE.create(trade.price));
        message.add(FixTags.TIME.create(trade.time));
    }

    /**
     * The details of one trade of the user's accounts (a trades message with its execution id):
     * its row, then its exchange, type, name, currency, order id and net amount.
     */
    private void tradeDetails(String execId, FixMessageBuffer reply) {
        Market market = m_server.getMarket();
        synchronized (market) {
            for (Market.Trade trade : market.trades(m_accounts)) {
                if (trade.execId.equals(execId)) {
                    Market.Instrument instrument = trade.order.instrument;
                    tradeRow(reply, trade);
                    reply.add(FixTags.EXCHANGE.create(instrument.exchange));
                    reply.add(FixTags.SEC_TYPE.create(instrument.secType));
                    reply.add(FixTags.DISPLAY_NAME.create(instrument.description));
                    reply.add(FixTags.CURRENCY.create(instrument.currency));
                    reply.add(FixTags.KEY.create(Long.toString(trade.order.id)));
                    reply.add(FixTags.TOTAL_COST.create(instrument.format(trade.quantity * trade.price * instrument.multiplier)));
                    m_session.send(reply);
                    return;
                }
            }
        }
        reply.add(FixTags.ERROR_TEXT.create("No trade " + execId + "."));
        m_session.send(reply);
    }

    /**
     * The live orders ("l"), positions ("o") or trades ("j") of the user's accounts, a row each
     * (starting with IDENTIFIER, SYMBOL and IDENTIFIER); then each change, without request id. The option
     * exercise list's positions (an OE term in the query) are the option positions.
     */
    private void stream(String type, boolean exercise, FixMessageBuffer reply) {
        Market market = m_server.getMarket();
        synchronized (market) {
            if ("l".equals(type)) {
                for (Market.Order order : market.orders(m_accounts)) {
                    orderRow(reply, order);
                }
            } else if ("o".equals(type)) {
                m_exercise = exercise;
                for (String account : m_accounts) {
                    for (Market.Position position : market.positions(account)) {
                        if (!exercise || "OPT".equals(position.instrument.secType)) {
                            positionRow(reply, position);
                        }
                    }
                }
            } else {
                for (Market.Trade trade : market.trades(m_accounts)) {
                    tradeRow(reply, trade);
                }
            }
            m_streams.add(type);
        }
        m_session.send(reply);
    }

    // what the market tells

    @Override
    public void onQuote(Market.Instrument instrument) {
        if (instrument != null) {
            m_alerts.onQuote(instrument);
        }
        List<Record> records = new ArrayList<>();
        synchronized (m_records) {
            for (Record record : m_records.values()) {
                if (record.instrument == instrument || record.legs.containsKey(instrument)
                        || record.instrument == null && m_server.getMarket().position(selectedAccount(), instrument.conid) != null) {
                    records.add(record);
                }
            }
        }
        for (Record record : records) {
            sendQuote(record);
        }
    }

    @Override
    public void onOrder(Market.Order order) {
        if (m_streams.contains("l") && m_accounts.contains(order.account)) {
            FixMessageBuffer message = new FixMessageBuffer("l");
            orderRow(message, order);
            m_session.send(message);
        }
    }

    @Override
    public void onFill(Market.Order order, Market.Trade trade, Market.Position position) {
        if (!m_accounts.contains(order.account)) {
            return;
        }
        onOrder(order);
        m_alerts.onFill(trade);
        onQuote(null); // the account's records: its cash and positions changed
        onQuote(order.instrument); // the instrument's records and its combos': their positions changed
        if (m_streams.contains("j")) {
            FixMessageBuffer message = new FixMessageBuffer("j");
            tradeRow(message, trade);
            m_session.send(message);
        }
        if (m_streams.contains("o") && (!m_exercise || "OPT".equals(position.instrument.secType))) {
            FixMessageBuffer message = new FixMessageBuffer("o");
            positionRow(message, position);
            m_session.send(message);
        }
    }
}
