package login;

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

    private final String m_user;
    private final ProtectedString m_password;

    public ResponseSink(String user, String password) {
        m_user = user;
        m_password = new ProtectedString(password);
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
