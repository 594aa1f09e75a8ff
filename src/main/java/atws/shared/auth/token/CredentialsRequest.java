package atws.shared.auth.token;

import login.ResponseSink;

import java.util.List;

/**
 * A request for the credentials a login screen took: the screen sets the user name, password and paper choice,
 * marks the request invalid where its input is not usable, and the client delivers the credentials built from it
 * (ResponseSink.NONE for an invalid request). A request made from another hands its accounts on.
 */
public abstract class CredentialsRequest {

    private String m_userName;
    private String m_password;
    private boolean m_paperMode;
    private boolean m_invalid;
    private final List<String> m_accounts;

    protected CredentialsRequest() {
        this((List<String>) null);
    }

    protected CredentialsRequest(CredentialsRequest request) {
        this(request.getAccounts());
    }

    protected CredentialsRequest(List<String> accounts) {
        m_accounts = accounts;
    }

    public abstract void deliver(ResponseSink responseSink);

    /**
     * The input is not usable: the credentials delivered are none.
     */
    public void onInvalid() {
        m_invalid = true;
    }

    public boolean isInvalid() {
        return m_invalid;
    }

    /**
     * The accounts of a challenge the credentials answer; null for a plain login.
     */
    public List<String> getAccounts() {
        return m_accounts;
    }

    public String getUserName() {
        return m_userName;
    }

    public void setUserName(String userName) {
        m_userName = userName;
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(String password) {
        m_password = password;
    }

    public boolean isPaperMode() {
        return m_paperMode;
    }

    public void setPaperMode(boolean paperMode) {
        m_paperMode = paperMode;
    }

    /**
     * A request that only wants the credentials delivered.
     */
    public abstract static class Callback extends CredentialsRequest {
    }
}
