package com.connection.auth2;

import com.connection.util.ByteBuffer;
import com.connection.util.ConnectionFailure;
import com.connection.util.FieldReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the server's authentication start and chooses how the session authenticates; holds the
 * key of the last authenticated session.
 */
public abstract class BaseAuthenticationHandler {

    protected static SessionKey currentToken;
    protected static ByteBuffer secretKey;
    protected static boolean longPwdAllowed;

    private boolean m_authReset;

    /**
     * What the server asks for: the auth type, session data, second factors and the user names
     * it maps the user to.
     */
    public static class AuthParams {
        private int m_authType;
        private String m_sessionData;
        private List<AuthToken> m_tokens = new ArrayList<AuthToken>();
        private AuthToken m_token = AuthToken.DEFAULT;
        private List<String> m_methods = new ArrayList<String>();
        private String m_softTokenType;
        private String m_tokenHash;
        private String m_demoUser;
        private String m_paperUser;

        public int getAuthType() {
            return m_authType;
        }

        public String getSessionData() {
            return m_sessionData;
        }

        public List<AuthToken> getTokens() {
            return m_tokens;
        }

        /**
         * The second factor to use: the only one offered, else the one chosen.
         */
        public AuthToken getToken() {
            return m_tokens.size() == 1 ? m_tokens.get(0) : m_token;
        }

        public void setToken(AuthToken token) {
            m_token = token;
        }

        public List<String> getMethods() {
            return m_methods;
        }

        public void setMethods(List<String> methods) {
            m_methods = methods;
        }

        public void setSoftTokenType(String softTokenType) {
            m_softTokenType = softTokenType;
        }

        public void setTokenHash(String tokenHash) {
            m_tokenHash = tokenHash;
        }

        public String getDemoUser() {
            return m_demoUser;
        }

        public String getPaperUser() {
            return m_paperUser;
        }

        @Override
        public String toString() {
            return "AuthParams[type=" + m_authType + ", tokens=" + m_tokens + ", methods=" + m_methods + "]";
        }
    }

    /**
     * What the server tells of a paid user's login as it starts: the user's features (text, e.g.
     * "ELIG4SDSA"), whether the login state was reset, and the flags that allow (primary) or stop
     * (secondary) the second-factor advertisements.
     */
    public static class AuthStatus {
        private final String m_features;
        private final boolean m_reset;
        private final int m_primaryFlag;
        private final int m_secondaryFlag;

        public AuthStatus(String features, boolean reset, int primaryFlag, int secondaryFlag) {
            m_features = features;
            m_reset = reset;
            m_primaryFlag = primaryFlag;
            m_secondaryFlag = secondaryFlag;
        }

        public String getFeatures() {
            return m_features;
        }

        public boolean isReset() {
            return m_reset;
        }

        public int getPrimaryFlag() {
            return m_primaryFlag;
        }

        public int getSecondaryFlag() {
            return m_secondaryFlag;
        }

        @Override
        public String toString() {
            return "AuthStatus[features=" + m_features + ", reset=" + m_reset + ", flags=" + m_primaryFlag + "/" + m_secondaryFlag + "]";
        }
    }

    protected abstract void startAuthentication(int v, ByteBuffer pc, AuthParams params);

    protected abstract void processProtocolConfig(int v, AuthParams params, ByteBuffer pc);

    /**
     * @return true when the login goes on with another method
     */
    protected abstract boolean downgradeIfNeeded(int v, AuthParams params, ByteBuffer pc);

    protected abstract void downgradeToPst(int v, AuthParams params, ByteBuffer pc);

    protected abstract void downgradeToSt(int v, AuthParams params, ByteBuffer pc);

    protected abstract void handleError(String message, Exception e);

    protected abstract void notifyFailure(ConnectionFailure connectionFailure);

    protected abstract void notifyAuthStatus(AuthSession.AuthError err);

    protected void resetAuthState() {
        currentToken = null;
        secretKey = null;
    }

    protected void setAuthReset(boolean authReset) {
        m_authReset = authReset;
    }

    protected boolean isAuthReset() {
        return m_authReset;
    }

    protected void reportError(String message) {
        handleError(message, null);
    }

    /**
     * The method list comes with protocol version 9 and later.
     */
    protected static boolean hasMethodList(int v) {
        return v >= 9;
    }

    /**
     * Reads "authType;sessionData" from the start message; the LOGIN_PARAMS of the reply give
     * "tokens" ("name:id:flag,..."), "demoUser" and "paperUser".
     */
    protected AuthParams createAuthParams(int v, FieldReader reader, Map<String, String> response) {
        AuthParams params = new AuthParams();
        String authType = reader.next();
        params.m_authType = authType != null && authType.length() > 0 ? Integer.parseInt(authType) : 0;
        params.m_sessionData = reader.next();
        if (response != null) {
            String tokens = response.get("tokens");
            if (tokens != null) {
                FieldReader tokenReader = new FieldReader(tokens, ",");
                while (tokenReader.hasNext()) {
                    params.m_tokens.add(AuthToken.parse(tokenReader.next()));
                }
            }
            params.m_demoUser = response.get("demoUser");
            params.m_paperUser = response.get("paperUser");
        }
        return params;
    }

    /**
     * Starts the authentication the server asked for, unless a TST method of this device that is
     * not ready yet has the user choose another one first.
     */
    protected void processProtocolParams(int v, AuthParams params, ByteBuffer pc, SoftToken softToken, boolean relogin, boolean noFallback) {
        if (!downgradeIfNeeded(v, params, pc)) {
            startAuthentication(v, pc, params);
        }
    }

    /**
     * The key the session agreed on, for a second factor that answers with it.
     */
    protected ByteBuffer requestKey(AuthSession session, AuthSession.AuthCallback callback) {
        return session.getSecretKey();
    }

    /**
     * Forgets the key of the last session, so the next login asks for the second factor again.
     */
    public static void clearSecondFactor() {
        currentToken = null;
        secretKey = null;
    }
}
