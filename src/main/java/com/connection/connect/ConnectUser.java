package com.connection.connect;

import com.connection.auth2.AuthMethodMap;
import com.connection.auth2.AuthToken;

/**
 * The user a connection logs in: the name and password given, the names the server maps them
 * to, and the second factors known for the user.
 */
public class ConnectUser {

    private final String m_originalUser;
    private final String m_password;
    private final AuthMethodMap m_authMethods = new AuthMethodMap();
    private String m_demoUser;
    private String m_paperUser;
    private AuthToken m_lastToken;

    public ConnectUser(String user, String password) {
        m_originalUser = user;
        m_password = password;
    }

    public String getOriginalUser() {
        return m_originalUser;
    }

    /**
     * The user as the server knows it: a demo or paper user the server mapped it to, else itself.
     */
    public String getUser() {
        return m_demoUser != null ? m_demoUser : m_paperUser != null ? m_paperUser : m_originalUser;
    }

    public String getPassword() {
        return m_password;
    }

    /**
     * What the password challenge request tells the server: the user to check.
     */
    public String getRequestInfo() {
        return getUser();
    }

    public void setDemoUser(String demoUser) {
        m_demoUser = demoUser;
    }

    public void setPaperUser(String paperUser) {
        m_paperUser = paperUser;
    }

    public String getPaperUser() {
        return m_paperUser;
    }

    public AuthToken getLastToken() {
        return m_lastToken;
    }

    public void setLastToken(AuthToken token) {
        m_lastToken = token;
    }

    public AuthMethodMap getAuthMethods() {
        return m_authMethods;
    }
}
