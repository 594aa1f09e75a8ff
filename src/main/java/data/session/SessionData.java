package data.session;

import login.ResponseSink;

/**
 * The data of the logged in session: the credentials it logged in with.
 */
public class SessionData {
    private final ResponseSink m_response;

    public SessionData(ResponseSink response) {
        m_response = response;
    }

    public ResponseSink getResponse() {
        return m_response;
    }
}
