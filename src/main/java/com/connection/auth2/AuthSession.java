package com.connection.auth2;

import com.connection.connect.ConnectUser;
import com.connection.util.ByteBuffer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

/**
 * The client side of an XYZ authentication: an SRP-6a exchange over SHA-1 that proves the
 * password (or the key of a method set up on this device) without sending it, then the second
 * factor the server asks for.
 * <p>
 * Server 770 (config) - client 777/1 (A) - server 777/2 ("salt:B", hex) - client 777/3 (M1) -
 * server 777/4 (result, M2, token required). With a token required the server then sends the
 * second factor's challenge (772-776) and a final 777/4.
 */
public class AuthSession {

    /**
     * The SRP group: the 1024-bit prime of the key exchange, generator 2.
     */
    public static final BigInteger N = new BigInteger(
            "167609434410335061345139523764350090260135525329813904557420930309800865859473551531551523800013916573891864789934747039010546328480848979516637673776605610374669426214776197828492691384519453218253702788022233205683635831626913357154941914129985489522629902540768368409482248290641036967659389658897350067939");
    public static final BigInteger G = BigInteger.valueOf(2);

    public enum AuthError {
        SILENT, INCORRECT_SECURITY_CODE, SECURE_CODE_CARD_HAS_EXPIRED, INTERNAL_ERROR, DISCONNECTED_BY_CONCURRENT,
        READ_ONLY_LOGIN_FAILED, TST_LOGIN_FAILED
    }

    /**
     * The session's way out: messages to send and what to show the user.
     */
    public interface AuthCallback {

        /**
         * A message to send, or null when there is nothing to send.
         */
        void onMessage(AuthMessage msg);

        void onStart();

        void onDone();

        void onInfo(String msg);

        void onError(AuthError error);

        void onByteChallenge(ByteChallengeRequest request);

        void onStringChallenge(StringChallengeRequest request, boolean isWWW);

        void onExtendedChallenge(ExtendedChallengeRequest request);

        void onPlainStringChallenge(StringChallengeRequest request);

        void onChallengeDone();

        void onAuthError(String errorString);

        default void sendMessage(AuthMessage msg) {
            onMessage(msg);
        }

        default void showChallenge(ByteChallengeRequest request) {
            onByteChallenge(request);
        }

        default void showChallenge(ExtendedChallengeRequest request) {
            onExtendedChallenge(request);
        }

        default void showChallenge(StringChallengeRequest request) {
            onPlainStringChallenge(request);
        }

        default void showChallenge(StringChallengeRequest request, boolean isWWW) {
            onStringChallenge(request, isWWW);
        }

        default void showError(AuthError error) {
            onError(error);
        }

        default void showErrorMessage(String text) {
            onAuthError(text);
        }

        default void showLocalizedError(String key) {
            onAuthError(key);
        }
    }

    private final ConnectUser m_user;
    private final String m_userName;
    private int m_version;
    private SessionKey m_sessionKey;
    private String m_sessionData;
    private List<AuthToken> m_tokens = Collections.emptyList();
    private String m_tokenName;
    private int m_tokenId;
    private int m_tokenFlag;
    private int m_authType;
    private ByteBuffer m_pc;
    private AuthMethod m_authMethod;
    private int m_sessionTimeout;
    private int m_retryCount;
    private int m_maxAttempts;
    private volatile boolean m_finished;
    private volatile boolean m_succeeded;
    private BigInteger m_a;
    private BigInteger m_clientValue;
    private BigInteger m_proof;
    private ByteBuffer m_secret;

    public AuthSession(ConnectUser user, String userName) {
        m_user = user;
        m_userName = userName;
    }

    public void start(AuthCallback callback) {
        m_a = new BigInteger(256, ByteEncoder.RANDOM);
        m_clientValue = G.modPow(m_a, N);
        callback.onStart();
    }

    /**
     * Goes on with the method set up on this device: its key stands in for the password.
     */
    public void continueAuthentication(AuthCallback callback) {
        ResponseMessage response = new ResponseMessage(1);
        response.setValue(getClientValue().toString(16));
        callback.sendMessage(response);
    }

    /**
     * Answers the server's "salt:B" with the proof M1.
     */
    ResponseMessage answerChallenge(String saltAndValue) {
        String[] parts = saltAndValue.split(":");
        BigInteger salt = new BigInteger(parts[0], 16);
        BigInteger serverValue = new BigInteger(parts[1], 16);
        if (serverValue.mod(N).signum() == 0) {
            throw new SessionCoding.CodingException("invalid server value");
        }
        String password = m_authMethod != null ? m_authMethod.getKey() : m_user.getPassword();
        BigInteger x = passwordHash(salt, m_userName, password);
        BigInteger u = hash(m_clientValue, serverValue);
        BigInteger base = serverValue.subtract(multiplier().multiply(G.modPow(x, N))).mod(N);
        BigInteger shared = base.modPow(m_a.add(u.multiply(x)), N);
        m_secret = new ByteBuffer(hash(shared));
        m_proof = hash(m_clientValue, serverValue, m_secret);
        ResponseMessage response = new ResponseMessage(3);
        response.setValue(m_proof.toString(16));
        return response;
    }

    /**
     * Takes the server's verdict. The first one carries M2, which must match; the session ends
     * unless a second factor follows.
     */
    void onResult(boolean passed, String serverProof, boolean tokenRequired) {
        if (passed && serverProof != null && serverProof.length() > 0) {
            passed = m_proof != null && hash(m_clientValue, m_proof, m_secret).equals(new BigInteger(serverProof, 16));
            if (passed) {
                m_sessionKey = new SessionKey(m_secret, AuthType.fromInt(m_authType));
            }
        }
        m_succeeded = passed && m_sessionKey != null;
        m_finished = !m_succeeded || !tokenRequired || isTokenSelectionNeeded();
    }

    /**
     * Asks the server for the challenge of the second factor chosen.
     */
    public void startTokenAuthentication(AuthCallback callback) {
        m_tokens = Collections.singletonList(new AuthToken(m_tokenName, m_tokenId, m_tokenFlag));
        ResponseMessage response = new ResponseMessage(5);
        response.setValue(Integer.toString(m_tokenId));
        callback.sendMessage(response);
    }

    public void cancel() {
        m_succeeded = false;
        m_finished = true;
    }

    public static BigInteger multiplier() {
        return hash(N, G);
    }

    /**
     * x = H(salt, H(user ":" password)).
     */
    public static BigInteger passwordHash(BigInteger salt, String user, String password) {
        return hash(salt, hash(new BigInteger(1, (user + ":" + password).getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * SHA-1 over the unsigned bytes of the values, as a number.
     */
    public static BigInteger hash(BigInteger... values) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            for (BigInteger value : values) {
                sha.update(ByteEncoder.toBytes(value));
            }
            return new BigInteger(1, sha.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCompleted() {
        return m_finished;
    }

    public boolean isAuthenticated() {
        return m_succeeded;
    }

    public void setFinished(boolean finished) {
        m_finished = finished;
    }

    public void setSucceeded(boolean succeeded) {
        m_succeeded = succeeded;
    }

    public boolean isTokenSelectionNeeded() {
        return m_tokens.size() > 1;
    }

    public List<AuthToken> getAvailableTokens() {
        return m_tokens;
    }

    public void setTokens(List<AuthToken> tokens) {
        m_tokens = tokens != null ? tokens : Collections.<AuthToken>emptyList();
    }

    public BigInteger getClientValue() {
        return m_clientValue;
    }

    public ByteBuffer getSecretKey() {
        return m_secret;
    }

    public SessionKey getSessionKey() {
        return m_sessionKey;
    }

    public void setSessionKey(SessionKey sessionKey) {
        m_sessionKey = sessionKey;
    }

    public String getContext() {
        return m_userName;
    }

    public int getVersion() {
        return m_version;
    }

    public void setVersion(int version) {
        m_version = version;
    }

    public int getServerVersion() {
        return m_version;
    }

    /**
     * 2 when the chosen second factor answers by SMS.
     */
    public int getSmsType() {
        return m_tokenFlag;
    }

    public AuthMethod getAuthMethod() {
        return m_authMethod;
    }

    public void setAuthMethod(AuthMethod authMethod) {
        m_authMethod = authMethod;
    }

    public void setSessionData(String sessionData) {
        m_sessionData = sessionData;
    }

    public void setTokenName(String tokenName) {
        m_tokenName = tokenName;
    }

    public void setTokenId(int tokenId) {
        m_tokenId = tokenId;
    }

    public void setTokenFlag(int tokenFlag) {
        m_tokenFlag = tokenFlag;
    }

    public void setAuthType(int authType) {
        m_authType = authType;
    }

    public void setPc(ByteBuffer pc) {
        m_pc = pc;
    }

    public void setSessionTimeout(int sessionTimeout) {
        m_sessionTimeout = sessionTimeout;
    }

    public void setRetryCount(int retryCount) {
        m_retryCount = retryCount;
    }

    public void setMaxAttempts(int maxAttempts) {
        m_maxAttempts = maxAttempts;
    }
}
