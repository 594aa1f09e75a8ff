package login;

import com.connection.auth2.AuthToken;
import com.connection.connect.ConnectResponse;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * The credentials of a login: the user and the password, kept protected in memory.
 */
public class ResponseSink {

    private static final byte[] KEY = new byte[16];

    static {
        new SecureRandom().nextBytes(KEY);
    }

    /**
     * No credentials: the user gave none, or they were refused before sending.
     */
    public static final ResponseSink NONE = new ResponseSink(null, null);

    /**
     * The demo account's login (the demo user of LoginData.TYPE_DEMO, no password of its own).
     */
    public static final ResponseSink DEMO_ACCOUNT = new ResponseSink(LoginData.TYPE_DEMO.getUserName(), "");

    public static final ResponseSink DEMO_LOGIN = DEMO_ACCOUNT;

    private final String m_user;
    private final ProtectedString m_password;
    private LoginCredentials m_credentials;
    private final boolean m_flag;
    private Boolean m_saveCredentials;
    private AuthToken m_token;

    public ResponseSink(String user, String password) {
        this(user, password, null, false);
    }

    /**
     * flag: the secure login (the app's setting) for a token login.
     */
    public ResponseSink(String user, String password, LoginCredentials credentials, boolean flag) {
        m_user = user;
        m_password = new ProtectedString(password);
        m_credentials = credentials;
        m_flag = flag;
    }

    public String userName() {
        return m_user;
    }

    public LoginCredentials getCredentials() {
        return m_credentials;
    }

    public void setCredentials(LoginCredentials credentials) {
        m_credentials = credentials;
    }

    public boolean getFlag() {
        return m_flag;
    }

    public Boolean getSaveCredentials() {
        return m_saveCredentials;
    }

    public void setSaveCredentials(Boolean saveCredentials) {
        m_saveCredentials = saveCredentials;
    }

    /**
     * The second factor the user chose last time (kept per user), offered first.
     */
    public AuthToken getToken() {
        return m_token;
    }

    public void setToken(AuthToken token) {
        m_token = token;
    }

    public static boolean isEmpty(ResponseSink sink) {
        return sink == null || sink == NONE || sink.m_user == null || sink.m_user.isEmpty();
    }

    public static boolean isError(ResponseSink sink) {
        return sink == null || sink == NONE || isFailed(sink);
    }

    /**
     * A character a user name may hold: a letter, a digit or one of . _ - @ +.
     */
    public static boolean isValidCharacter(char c) {
        return Character.isLetterOrDigit(c) || ".-_@+".indexOf(c) >= 0;
    }

    /**
     * Text a user name may hold: printable characters, no blanks.
     */
    public static boolean isValidChar(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An e-mail: a name, '@', a domain with a dot.
     */
    public static boolean isValidMail(String text) {
        return text != null && text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    public String getUser() {
        return m_user;
    }

    public String getUsername() {
        return m_user;
    }

    public String getPassword() {
        return m_password.getProtectedValue();
    }

    public boolean isReadOnly() {
        return false;
    }

    public boolean isSimulated() {
        return false;
    }

    /**
     * A demo login, with no account of its own.
     */
    public boolean isDemo() {
        return false;
    }

    public boolean isExtendedSession() {
        return false;
    }

    public String getStateName() {
        return null;
    }

    public String getClientIp() {
        return null;
    }

    /**
     * The login of these credentials failed in a way that a retry does not mend.
     */
    public static boolean isFatalError(ConnectResponse response) {
        return response.isFatal();
    }

    /**
     * The server refused the login of these credentials.
     */
    public static boolean isFailed(ResponseSink sink) {
        return sink instanceof ConnectResponse && ((ConnectResponse) sink).getFailure() != null;
    }

    public static boolean hasStateName(ResponseSink sink) {
        return sink.getStateName() != null && sink.getStateName().length() > 0;
    }

    /**
     * The user as the server addresses it: "user@server".
     */
    public static String qualifyUser(String user, String serverId) {
        return user + "@" + serverId;
    }

    /**
     * Hides a secret for keeping in memory; reveal gives it back.
     */
    public static String protect(String value) {
        return value == null ? null : Base64.getEncoder().encodeToString(xor(value.getBytes(StandardCharsets.UTF_8)));
    }

    public static String reveal(String value) {
        return value == null ? null : new String(xor(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= KEY[i % KEY.length];
        }
        return data;
    }
}
