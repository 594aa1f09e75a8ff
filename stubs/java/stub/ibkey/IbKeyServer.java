package stub.ibkey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the IB Key server, which cannot be had here: a small HTTP server on localhost that
 * answers what AlvoVik.IbKeyHttpClient posts (k=v bodies, JSON or JSONP replies, the JSESSIONID
 * cookie, the session id carried as ";jsessionid=" on the path). It keeps users, devices, debit
 * cards, merchants, data delivery messages and help texts loaded from stubs/data/ibkey-server.json
 * and changes them as requests come: the server side of the SRP-6a login, second factors, text
 * message codes (kept in an outbox the caller reads), activation with the OCRA check, adding a
 * user, PIN change, customer verification, debit card preauthorisation, lock and balance, recovery,
 * reporting, data delivery, seamless authentication and help text. A login server asks it for a user's IB Key
 * challenge and checks the answer (POST USER= or cr= to /sso/TestOcra/; the outcome printed); it pushes a card charge or a login approval
 * to the push address a phone reported, through the Play services stand-in (pushCardCharge, pushLogin).
 * Start: java -cp target/classes:ANDROID_ALL_JAR stub.ibkey.IbKeyServer [port] (8680 by default);
 * the app reaches it with the Environment LOCAL_DEV and -Dibkey.port=PORT.
 */
public final class IbKeyServer {
    static final String N_HEX = "EEAF0AB9ADB38DD69C33F80AFA8FC5E86072618775FF3C0B9EA2314C9C256576D674DF7496EA81D3"
            + "383B4813D692C6E0E0D5D8E250B98BE48E495C1D6089DAD15DC7D7B46154D6B6CE8EF4AD69B15D4982559B297BCF1885C529F566"
            + "660E57EC68EDBC3C05726CC02FD4CBF4976EAA9AFD5138FE8376435B9FC61D2FC0EB06E3";
    private static final BigInteger N = new BigInteger(N_HEX, 16);
    private static final BigInteger G = BigInteger.valueOf(2);
    private static final String SETUP_SUITE = "OCRA-1:HOTP-SHA1-8:C-QH40-PSHA1";
    private static final String CHALLENGE_SUITE = "OCRA-1:HOTP-SHA1-8:C-QN06-PSHA1";

    private final ServerSocket listener;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsa;
    private final JSONObject data;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, JSONObject> seamless = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private int nextSerial = 50000001;

    public IbKeyServer(File dataFile, int port) throws IOException, GeneralSecurityException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            String salt = new BigInteger(128, random).toString(16);
            users.put(user.getString("user"), user.put("salt", salt).put("verifier", verifier(salt, user.getString("user"), user.getString("password")).toString(16)));
        }
        list = data.getJSONArray("devices");
        for (int i = 0; i < list.length(); i++) {
            JSONObject device = list.getJSONObject(i);
            devices.put(device.getString("serial"), device.put("pinHash", hex(sha1(bytes(device.getString("pin"))))).put("hUuid", hUuid(device.getString("uuid"))));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        rsa = generator.generateKeyPair();
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::serve, "IbKeyServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts on a free port of this machine. */
    public static IbKeyServer start() throws Exception {
        return new IbKeyServer(new File("stubs/data/ibkey-server.json"), 0);
    }

    public static void main(String[] args) throws Exception {
        IbKeyServer server = new IbKeyServer(new File("stubs/data/ibkey-server.json"), args.length > 0 ? Integer.parseInt(args[0]) : 8680);
        System.out.println("IB Key stand-in on http://localhost:" + server.getPort() + "/sso/AuthenticatorMgr");
        new java.util.concurrent.CountDownLatch(1).await();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public void stop() throws IOException {
        listener.close();
    }

    /** The last code sent by text message to the user's phone. */
    public synchronized String sentCode(String user) {
        return outbox.get(user);
    }

    /** Queues a login that waits for the user's IB Key, and returns the address pushed to the phone. */
    public synchronized String startSeamless(String user) throws JSONException {
        String id = UUID.randomUUID().toString().replace("-", "");
        seamless.put(id, new JSONObject().put("user", user).put("challenge", newChallenge()));
        return "ibkey://sa2/localhost:" + getPort() + "/sso/TestOcra/" + id;
    }

    /**
     * Pushes a charge of the user's first card to the phone that holds the user's key, as the server does through
     * Google (the Play services stand-in hands it to the app); false when that phone gave no push address.
     */
    public synchronized boolean pushCardCharge(String user, String merchant, String amount, String currency) throws JSONException {
        JSONObject owner = users.get(user);
        if (owner == null || owner.getJSONArray("cards").length() == 0) {
            return false;
        }
        return push(deviceOf(owner), new JSONObject().put("debitcard.AMOUNT", amount).put("debitcard.CURRENCY", currency)
                .put("debitcard.MERCHANT_NAME", merchant).put("debitcard.PRN", owner.getJSONArray("cards").getJSONObject(0).getString("prn"))
                .put("debitcard.TIME_SENT", String.valueOf(System.currentTimeMillis())));
    }

    /** Queues a login of the user that waits for IB Key and pushes its address to the user's phone (see pushCardCharge). */
    public synchronized boolean pushLogin(String user) throws JSONException {
        JSONObject device = deviceOf(users.get(user));
        return device != null && push(device, new JSONObject().put("AUTH_URL", startSeamless(user)));
    }

    /** Sends the message to the device's push address (gcm://SENDER@TOKEN, reported with PUSH_MGMT). */
    private static boolean push(JSONObject device, JSONObject message) {
        String endpoint = device == null ? "" : device.optString("endpoint");
        int at = endpoint.indexOf('@');
        if (!endpoint.startsWith("gcm://") || at < 0) {
            return false;
        }
        Map<String, String> data = new HashMap<>();
        data.put("ibllc", message.toString());
        return com.google.android.gms.gcm.GcmListenerService.send(endpoint.substring(6, at), endpoint.substring(at + 1), data);
    }

    /** Whether a seamless login was answered with the right code. */
    public synchronized boolean isSeamlessDone(String url) {
        JSONObject pending = seamless.get(url.substring(url.lastIndexOf('/') + 1));
        return pending != null && pending.optBoolean("done");
    }

    /** Answers one HTTP/1.1 POST a connection, until stop(). */
    private void serve() {
        while (!listener.isClosed()) {
            try (Socket socket = listener.accept()) {
                InputStream in = socket.getInputStream();
                String head = readLine(in);
                int length = 0;
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                byte[] body = new byte[length];
                for (int read = 0, n = 0; read < length && n >= 0; read += n) {
                    n = in.read(body, read, length - read);
                }
                StringBuilder cookie = new StringBuilder();
                byte[] reply = handle(head.split(" ")[1], new String(body, StandardCharsets.UTF_8), cookie).getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json;charset=UTF-8\r\nContent-Length: " + reply.length
                        + (cookie.length() > 0 ? "\r\nSet-Cookie: JSESSIONID=" + cookie + "; Path=/sso" : "")
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(reply);
            } catch (IOException | RuntimeException e) {
                if (!listener.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String handle(String path, String body, StringBuilder cookie) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        int mark = path.indexOf(";jsessionid=");
        String sessionId = mark < 0 ? null : path.substring(mark + ";jsessionid=".length());
        String reply;
        synchronized (this) {
            try {
                if (path.contains("/TestOcra/")) {
                    reply = seamless(path.substring(path.lastIndexOf('/') + 1, mark < 0 ? path.length() : mark), form).toString();
                } else {
                    if ("INIT".equals(form.get("ACTION")) && !form.containsKey("USER")) {
                        sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                        sessions.put(sessionId, new JSONObject().put("mode", form.get("MODE")));
                        cookie.append(sessionId);
                    }
                    JSONObject session = sessionId == null ? null : sessions.get(sessionId);
                    Object answer = session == null && !"VERIFY".equals(form.get("ACTION")) ? error("WEB_SERVER_ERROR") : answer(form, session);
                    reply = "JSONP".equals(form.get("RESP_TYPE")) ? "null(" + answer + ");" : answer.toString();
                }
            } catch (JSONException | GeneralSecurityException | RuntimeException e) {
                reply = error("WEB_SERVER_ERROR").toString();
            }
        }
        return reply;
    }

    private Object answer(Map<String, String> form, JSONObject session) throws JSONException, GeneralSecurityException {
        String base = "http://localhost:" + getPort() + "/sso/";
        JSONObject user = session == null ? null : users.get(session.optString("user"));
        JSONObject device = devices.get(form.get("SERIAL_NO"));
        switch (form.get("ACTION") == null ? "" : form.get("ACTION")) {
            case "VERIFY":
                return new JSONObject().put("VALID_VERSION", true);
            case "INIT":
                return form.containsKey("USER") ? srpInit(session, form.get("USER"), form.get("A"))
                        : new JSONObject().put("VALID_VERSION", true).put("MGMT_URL", base + "AuthenticatorMgr")
                        .put("AUTH_URL", base + "Authenticator").put("RECOVERY_AUTH_URL", base + "Authenticator");
            case "COMPLETEAUTH":
                return srpComplete(session, new BigInteger(form.get("M1"), 16));
            case "COMPLETEAUTH_1":
                return secondFactorChallenge(session, user, form.get("SF"));
            case "SECOND_FACTOR_CONFIG":
                return new JSONObject().put("HAS_DYNAMIC_AUTHENTICATOR", user != null && deviceOf(user) != null);
            case "COMPLETETWOFACT":
                return new JSONObject().put("auth_res", secondFactorAnswer(session, user, form.get("USER"), form.get("RESPONSE")));
            case "IS_USER_ENABLED":
                return user == null ? error("UNKNOWN_USER") : new JSONObject().put("USER_ALLOWED", loggedIn(session, user) ? "0" : "1");
            case "GET_PHONE_DATA":
                return loggedIn(session, user) ? user.getJSONArray("phones") : error("UNKNOWN_USER");
            case "SET_PHONE_DATA":
                return setPhone(session, user, form.get("PHONE_NUM"), form.get("PHONE_TYPE"), form.get("COUNTRY_CODE"));
            case "VALIDATE_AC":
                if (!session.has("code") || !session.getString("code").equals(form.get("AC"))) {
                    return error("SMS_NOT_VALIDATED");
                }
                return new JSONObject().put("RESULT", session.put("codeValid", true).getBoolean("codeValid"));
            case "GET_PARAMS":
                return getParams(session, user);
            case "COMPLETE_SETUP":
            case "COMPLETE_RECOVER_AUTH":
                return completeSetup(session, user, form);
            case "COMPLETE_SETUP_ADD":
                if (user == null || device == null || !session.optBoolean("codeValid")
                        || !ocra(device, SETUP_SUITE, session.getString("challenge"), device.getString("pinHash"), form.get("CHALLENGE_RESPONSE"))) {
                    return new JSONObject().put("RESULT", false);
                }
                device.getJSONArray("users").put(user.getString("user"));
                return new JSONObject().put("RESULT", true).put("ACTIVATION_RESULT", true);
            case "PIN_CHANGE":
                String pin = rsaDecrypt(form.get("E_PIN"));
                if (device == null || !session.optBoolean("loggedIn") || !usersOf(device).contains("\"" + user.getString("user") + "\"")
                        || !ocra(device, SETUP_SUITE, session.getString("challenge"), hex(sha1(bytes(pin))).toUpperCase(), form.get("CHALLENGE_RESPONSE"))) {
                    return new JSONObject().put("RESULT", false);
                }
                device.put("pinHash", hex(sha1(bytes(pin))));
                return new JSONObject().put("RESULT", true);
            case "VALIDATE_CUST":
                return validateCustomer(device, form);
            case "AUTHORIZE_DC2":
            case "DEBIT_CARD_LOCK_STATUS":
            case "DC_BALANCE_INQ":
                return debitCard(device, form);
            case "CHECK_DC3":
                return checkDebitCards(device);
            case "PHONE_CURRENTLY_ENABLED":
                JSONObject known = byHashedUuid(form.get("H_UUID"));
                return new JSONObject().put("HAS_DYNAMIC_AUTHENTICATOR", known != null).put("FROM_STANDALONE", known != null && known.optBoolean("standalone"));
            case "RECORD_SF":
                return new JSONObject().put("RESULT", "T".equals(form.get("JB")));
            case "INIT_RECOVER_AUTH":
            case "INIT_RECOVER_AUTH_DATA_LOSS":
                if (user == null || !session.optBoolean("loggedIn")) {
                    return error("UNKNOWN_USER");
                }
                sendCode(session, user);
                return new JSONObject().put("RESULT", true);
            case "RECORD_PHONE_INFO_2":
            case "PUSH_MGMT":
                if (device == null) {
                    return error("101");
                }
                device.put("hUuid", form.get("H_UUID")).put("endpoint", form.containsKey("ENDPOINT") ? form.get("ENDPOINT") : device.optString("endpoint"));
                return new JSONObject().put("RESULT", true);
            case "INIT_DATA_READ":
                return initDataRead(session, form.get("SID"));
            case "COMPLETE_DATA_READ":
                return completeDataRead(session, form.get("CHALLENGE_RESPONSE"));
            case "CUSTOM_HELP":
                JSONObject help = data.getJSONObject("help");
                String text = help.optString(form.get("LANGUAGE") == null ? "en" : form.get("LANGUAGE"), help.getString("en"));
                return new JSONObject().put("RESULT", device == null ? text : text + " IB Key serial: " + device.getString("serial"));
            default:
                return error("WEB_SERVER_ERROR");
        }
    }

    private JSONObject srpInit(JSONObject session, String name, String publicA) throws JSONException {
        JSONObject user = users.get(name);
        if (user == null) {
            return error("UNKNOWN_USER");
        }
        // a PIN change logs in with the user's name and the id of the phone that holds the user's key
        JSONObject device = "CHANGE_PIN".equals(session.optString("mode")) ? deviceOf(user) : null;
        String salt = device == null ? user.getString("salt") : new BigInteger(128, random).toString(16);
        BigInteger v = device == null ? new BigInteger(user.getString("verifier"), 16) : verifier(salt, name, device.getString("uuid"));
        BigInteger b = new BigInteger(256, random);
        BigInteger publicB = multiplier().multiply(v).add(G.modPow(b, N)).mod(N);
        session.put("user", name).put("loggedIn", false).put("A", publicA).put("b", b.toString(16)).put("B", publicB.toString(16))
                .put("s", salt).put("v", v.toString(16));
        return new JSONObject().put("hash", "SHA-1").put("N", N_HEX).put("g", "2").put("proto", "SRP6a")
                .put("s", salt).put("B", publicB.toString(16)).put("lp", true);
    }

    private JSONObject srpComplete(JSONObject session, BigInteger clientM1) throws JSONException {
        JSONObject user = users.get(session.optString("user"));
        if (user == null || !session.has("A")) {
            return error("UNKNOWN_USER");
        }
        BigInteger publicA = new BigInteger(session.getString("A"), 16);
        BigInteger publicB = new BigInteger(session.getString("B"), 16);
        BigInteger u = new BigInteger(1, sha1(unsigned(publicA), unsigned(publicB)));
        BigInteger v = new BigInteger(session.getString("v"), 16);
        BigInteger s = publicA.multiply(v.modPow(u, N)).modPow(new BigInteger(session.getString("b"), 16), N);
        BigInteger key = new BigInteger(1, sha1(unsigned(s)));
        byte[] hn = sha1(unsigned(N));
        byte[] hg = sha1(unsigned(G));
        for (int i = 0; i < hn.length; i++) {
            hn[i] ^= hg[i];
        }
        BigInteger m1 = new BigInteger(1, sha1(hn, sha1(bytes(user.getString("user"))), unsigned(new BigInteger(session.getString("s"), 16)),
                unsigned(publicA), unsigned(publicB), unsigned(key)));
        session.remove("b");
        if (!m1.equals(clientM1)) {
            return new JSONObject().put("M2", "null");
        }
        session.put("loggedIn", true).put("K", key.toString(16));
        String m2 = new BigInteger(1, sha1(unsigned(publicA), unsigned(m1), unsigned(key))).toString(16);
        JSONArray types = new JSONArray(user.getJSONArray("sftypes").toString());
        if (deviceOf(user) != null && !types.toString().contains("5.2a")) {
            types.put("5.2a");
        }
        return new JSONObject().put("M2", "0000000000000000000000000000000000000000".substring(m2.length()) + m2).put("sftypes", types);
    }

    private JSONObject secondFactorChallenge(JSONObject session, JSONObject user, String type) throws JSONException {
        if (user == null || !session.optBoolean("loggedIn")) {
            return error("UNKNOWN_USER");
        }
        session.put("sftype", type).put("sfChallenge", newChallenge());
        if ("4.2".equals(type)) {
            sendCode(session, user);
        }
        return new JSONObject().put("challenge", session.getString("sfChallenge"));
    }

    private boolean secondFactorAnswer(JSONObject session, JSONObject user, String name, String response) throws JSONException {
        if (user == null || !session.optBoolean("loggedIn") || !user.getString("user").equals(name) || !session.has("sftype")) {
            return false;
        }
        boolean right = "4.2".equals(session.getString("sftype")) ? response.equals(session.optString("code"))
                : deviceOf(user) != null && ocra(deviceOf(user), CHALLENGE_SUITE, session.getString("sfChallenge"),
                deviceOf(user).getString("pinHash"), response);
        session.put("secondFactor", right);
        return right;
    }

    private boolean loggedIn(JSONObject session, JSONObject user) throws JSONException {
        return user != null && session.optBoolean("loggedIn")
                && (user.getJSONArray("sftypes").length() == 0 && deviceOf(user) == null || session.optBoolean("secondFactor"));
    }

    private JSONObject setPhone(JSONObject session, JSONObject user, String number, String type, String country) throws JSONException {
        if (!loggedIn(session, user)) {
            return error("UNKNOWN_USER");
        }
        boolean valid = number != null && number.replaceAll("[^0-9]", "").length() >= 7;
        if (valid) {
            String phones = user.getJSONArray("phones").toString();
            if (!phones.contains(number)) {
                user.getJSONArray("phones").put(new JSONObject().put("PHONE_NUM", number).put("PHONE_TYPE", type).put("COUNTRY_CD", country));
            }
            sendCode(session, user);
        }
        return new JSONObject().put("SET_PHONE_DATA", valid).put("IS_VALID_PHONE", valid).put("FORMATTED_NUMBER", valid ? number : "");
    }

    private JSONObject getParams(JSONObject session, JSONObject user) throws JSONException {
        if (user == null || !session.optBoolean("loggedIn")) {
            return error("UNKNOWN_USER");
        }
        RSAPublicKey key = (RSAPublicKey) rsa.getPublic();
        session.put("challenge", newChallenge());
        return new JSONObject().put("ALGO", SETUP_SUITE).put("HASH_ALGO", "SHA-1").put("CHALLENGE", session.getString("challenge"))
                .put("MODULUS", key.getModulus().toString(16)).put("EXPONENT", key.getPublicExponent().toString(16));
    }

    private JSONObject completeSetup(JSONObject session, JSONObject user, Map<String, String> form) throws JSONException, GeneralSecurityException {
        if (user == null || !session.has("challenge") || !session.has("K") || !session.optBoolean("codeValid")) {
            return new JSONObject().put("RESULT", false);
        }
        String pinHash = hex(sha1(bytes(rsaDecrypt(form.get("E_PIN")))));
        String uuid = rsaDecrypt(form.get("E_DEVICE_ID"));
        String hashedKey = hex(sha1(new BigInteger(session.getString("K"), 16).toByteArray()));
        JSONObject device = new JSONObject().put("serial", String.valueOf(nextSerial++)).put("key", hex(sha1(bytes(hashedKey), bytes(uuid))))
                .put("counter", 1).put("pinHash", pinHash).put("uuid", uuid).put("hUuid", hUuid(uuid)).put("users", new JSONArray().put(user.getString("user")));
        if (!ocra(device, SETUP_SUITE, session.getString("challenge"), pinHash.toUpperCase(), form.get("CHALLENGE_RESPONSE"))) {
            return new JSONObject().put("RESULT", false);
        }
        if (deviceOf(user) != null) {
            devices.remove(deviceOf(user).getString("serial"));
        }
        devices.put(device.getString("serial"), device);
        return new JSONObject().put("RESULT", true).put("ACTIVATION_RESULT", true).put("SERIAL_NO", device.getString("serial"));
    }

    private JSONObject validateCustomer(JSONObject device, Map<String, String> form) throws JSONException, GeneralSecurityException {
        if (device == null || !device.getString("hUuid").equals(form.get("H_UUID"))) {
            return error("101");
        }
        if (!hmac(device, form.get("CODE") + ":" + form.get("NONCE") + ":" + form.get("ID"), form.get("H"))) {
            return error("103");
        }
        JSONObject user = users.get(device.getJSONArray("users").getString(0));
        return new JSONObject().put("RESULT", user.getString("ssn4").equals(form.get("CODE")) && user.getString("dob").equals(form.get("NONCE"))
                && user.getString("answer").equalsIgnoreCase(form.get("ID")));
    }

    private JSONObject debitCard(JSONObject device, Map<String, String> form) throws JSONException, GeneralSecurityException {
        if (device == null || !device.getString("hUuid").equals(form.get("H_UUID"))) {
            return error("101");
        }
        String action = form.get("ACTION");
        String prn = form.get("PRN");
        String signed = "AUTHORIZE_DC2".equals(action) ? form.get("AMOUNT") + ":" + form.get("CURRENCY") + ":" + prn : prn;
        if (!hmac(device, signed, form.get("H"))) {
            return error("103");
        }
        JSONObject card = null;
        for (String name : usersOf(device).replaceAll("[\\[\\]\"]", "").split(",")) {
            JSONArray cards = users.get(name).getJSONArray("cards");
            for (int i = 0; i < cards.length(); i++) {
                if (cards.getJSONObject(i).getString("prn").equals(prn)) {
                    card = cards.getJSONObject(i);
                }
            }
        }
        if (card == null) {
            return error("102");
        }
        int spendable = card.getBoolean("locked") ? 0 : card.getInt("spendable");
        if ("DEBIT_CARD_LOCK_STATUS".equals(action)) {
            card.put("locked", Boolean.parseBoolean(form.get("LOCK_CARD")));
            return new JSONObject().put("RESULT", true);
        }
        if ("DC_BALANCE_INQ".equals(action)) {
            return new JSONObject().put("DEBIT_CARD", new JSONObject().put("SPENDING_AMOUNT", spendable)
                    .put("SPENDING_CURRENCY", form.get("CURRENCY")).put("SPENDING_INFO_TIMESTAMP", System.currentTimeMillis()));
        }
        int amount = (int) Double.parseDouble(form.get("AMOUNT"));
        if (amount > spendable) {
            return error("01");
        }
        int timeout = 0;
        JSONArray merchants = data.getJSONArray("merchants");
        for (int i = 0; i < merchants.length(); i++) {
            if (merchants.getJSONObject(i).getString("NAME").equals(form.get("MERCHANT"))) {
                timeout = merchants.getJSONObject(i).getInt("TIMEOUT");
            }
        }
        if (timeout == 0) {
            return error("99");
        }
        card.put("spendable", card.getInt("spendable") - amount);
        return new JSONObject().put("RESULT", true).put("EXPIRATION", String.valueOf(System.currentTimeMillis() + 1000L * timeout));
    }

    private JSONObject checkDebitCards(JSONObject device) throws JSONException {
        if (device == null) {
            return error("101");
        }
        JSONArray cards = new JSONArray();
        for (String name : usersOf(device).replaceAll("[\\[\\]\"]", "").split(",")) {
            JSONArray owned = users.get(name).getJSONArray("cards");
            for (int i = 0; i < owned.length(); i++) {
                cards.put(new JSONArray().put(owned.getJSONObject(i).getString("prn")).put(owned.getJSONObject(i).getBoolean("locked")));
            }
        }
        return new JSONObject().put("RESULT", true).put("HAS_ASSOC_DC", cards.length() > 0).put("DC_PRN", cards)
                .put("DC_MERCHANTS", data.getJSONArray("merchants"));
    }

    private JSONObject initDataRead(JSONObject session, String sid) throws JSONException {
        JSONArray messages = data.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (message.getString("sid").equals(sid) && !message.optBoolean("read") && deviceOf(users.get(message.getString("user"))) != null) {
                session.put("message", message).put("challenge", newChallenge());
                return new JSONObject().put("challenge", session.getString("challenge")).put("msg_type", message.getString("msg_type"));
            }
        }
        return error("NO_MSG_FOUND");
    }

    private JSONObject completeDataRead(JSONObject session, String response) throws JSONException {
        JSONObject message = session.optJSONObject("message");
        if (message == null) {
            return error("NO_MSG_FOUND");
        }
        JSONObject device = deviceOf(users.get(message.getString("user")));
        if (!ocra(device, CHALLENGE_SUITE, session.getString("challenge"), device.getString("pinHash"), response)) {
            return new JSONObject().put("auth_res", false);
        }
        message.put("read", true);
        session.remove("message");
        return new JSONObject().put("auth_res", true).put("msg_type", message.getString("msg_type"))
                .put("name_cd_1", message.getString("name_cd_1")).put("value_1", message.getString("value_1"))
                .put("name_cd_2", message.getString("name_cd_2")).put("value_2", message.getString("value_2"));
    }

    private JSONObject seamless(String id, Map<String, String> form) throws JSONException {
        if (id.isEmpty() && form.containsKey("USER")) {
            // a login server asks for an IB Key challenge of its user (a login waiting for IB Key)
            String url = startSeamless(form.get("USER"));
            id = url.substring(url.lastIndexOf('/') + 1);
        }
        JSONObject pending = seamless.get(id);
        JSONObject device = pending == null ? null : deviceOf(users.get(pending.getString("user")));
        if (device == null) {
            return error("WEB_SERVER_ERROR");
        }
        String challenge = pending.getString("challenge");
        if (form.containsKey("cr")) {
            pending.put("done", ocra(device, CHALLENGE_SUITE, challenge, device.getString("pinHash"), form.get("cr")));
            System.out.println("(IB Key: " + pending.getString("user") + "'s login " + (pending.getBoolean("done") ? "approved" : "refused") + ")");
            return new JSONObject().put("auth_res", pending.getBoolean("done"));
        }
        byte[] digits = new BigInteger(challenge.replaceAll("[^0-9]", ""), 16).toByteArray();
        String verifier = hex(sha1(digits, new BigInteger(device.getString("hUuid"), 16).toByteArray())).toUpperCase();
        return new JSONObject().put("challenge", challenge).put("verifier", verifier).put("id", id);
    }

    private JSONObject deviceOf(JSONObject user) throws JSONException {
        for (JSONObject device : devices.values()) {
            if (user != null && usersOf(device).contains("\"" + user.getString("user") + "\"")) {
                return device;
            }
        }
        return null;
    }

    private JSONObject byHashedUuid(String hashedUuid) throws JSONException {
        for (JSONObject device : devices.values()) {
            if (device.getString("hUuid").equals(hashedUuid)) {
                return device;
            }
        }
        return null;
    }

    private static String usersOf(JSONObject device) throws JSONException {
        return device.getJSONArray("users").toString();
    }

    private void sendCode(JSONObject session, JSONObject user) throws JSONException {
        String code = String.format("%06d", random.nextInt(1000000));
        session.put("code", code).put("codeValid", false);
        outbox.put(user.getString("user"), code);
        System.out.println("(text message to " + user.getString("user") + ": IB Key code " + code + ")");
    }

    private String newChallenge() {
        return String.format("%03d %03d", random.nextInt(1000), random.nextInt(1000));
    }

    /** Checks an OCRA code (RFC 6287: counter, question, SHA-1 PIN hash) in a small window of counters. */
    private static boolean ocra(JSONObject device, String suite, String challenge, String pinHash, String response) throws JSONException {
        String question = hex(sha1(bytes(challenge.replace(" ", "")))).toUpperCase();
        byte[] message = new byte[suite.length() + 1 + 8 + 128 + 20];
        System.arraycopy(bytes(suite), 0, message, 0, suite.length());
        byte[] q = fromHex(question);
        System.arraycopy(q, 0, message, suite.length() + 9, q.length);
        byte[] p = fromHex(pinHash);
        System.arraycopy(p, 0, message, suite.length() + 9 + 128, p.length);
        int counter = device.getInt("counter");
        for (int c = counter; c < counter + 10; c++) {
            for (int i = 0; i < 8; i++) {
                message[suite.length() + 1 + i] = (byte) ((long) c >>> (56 - 8 * i));
            }
            byte[] h = mac("HmacSHA1", fromHex(device.getString("key")), message);
            int offset = h[h.length - 1] & 0xf;
            int binary = (h[offset] & 0x7f) << 24 | (h[offset + 1] & 0xff) << 16 | (h[offset + 2] & 0xff) << 8 | (h[offset + 3] & 0xff);
            if (String.format("%08d", binary % 100000000).equals(response)) {
                device.put("counter", c + 1);
                return true;
            }
        }
        return false;
    }

    /** Checks an HMAC-SHA256 over the SHA-1 hex of "text:counter", keyed with the device's OCRA key. */
    private static boolean hmac(JSONObject device, String text, String expected) throws JSONException {
        int counter = device.getInt("counter");
        for (int c = counter; c < counter + 10; c++) {
            if (hex(mac("HmacSHA256", unsigned(new BigInteger(device.getString("key"), 16)), bytes(hex(sha1(bytes(text + ":" + c)))))).equals(expected)) {
                device.put("counter", c + 1);
                return true;
            }
        }
        return false;
    }

    private String rsaDecrypt(String hex) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] sealed = unsigned(new BigInteger(hex, 16));
        byte[] block = new byte[(((RSAPublicKey) rsa.getPublic()).getModulus().bitLength() + 7) / 8];
        System.arraycopy(sealed, 0, block, block.length - sealed.length, sealed.length);
        byte[] plain = cipher.doFinal(block);
        int start = 0;
        while (start < plain.length && plain[start] == 0) {
            start++;
        }
        return new String(plain, start, plain.length - start, StandardCharsets.US_ASCII);
    }

    /** The SRP-6a verifier of a name and password under the salt. */
    private static BigInteger verifier(String salt, String name, String password) {
        BigInteger x = new BigInteger(1, sha1(unsigned(new BigInteger(salt, 16)), sha1(bytes(name + ":" + password))));
        return G.modPow(x, N);
    }

    private static BigInteger multiplier() {
        byte[] n = unsigned(N);
        byte[] g = new byte[n.length];
        g[g.length - 1] = 2;
        return new BigInteger(1, sha1(n, g));
    }

    private static String hUuid(String uuid) {
        return new BigInteger(1, sha1(bytes(uuid))).toString(16);
    }

    private static JSONObject error(String code) {
        try {
            return new JSONObject().put("ERROR", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha1(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return digest.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] mac(String algorithm, byte[] key, byte[] message) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] b = value.toByteArray();
        return b.length > 1 && b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("US-ASCII");
    }
}
