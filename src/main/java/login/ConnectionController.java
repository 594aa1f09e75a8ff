/*
 * Contract for a connection's login lifecycle. It reports account settings and account type, and
 * answers state queries such as connected, logged in, ready, secure, busy or pending. Setters
 * accept listeners, sinks and connection parameters. Connect, disconnect, reconnect and
 * resetSession drive the connection itself. Implementations decide how the state queries relate to
 * each other.
 */
package login;

import com.connection.auth2.AccountType;
import com.connection.auth2.AuthType;
import com.connection.auth2.ConnectionListener;
import com.connection.auth2.ConnectionStatus;
import com.connection.auth2.LoginRequest;
import com.connection.auth2.MessageSink;
import com.connection.auth2.PacketListener;
import com.connection.auth2.SessionListener;
import com.connection.auth2.StateListener;
import com.connection.util.ConnectionFailure;

public interface ConnectionController {
    AuthType getAccountSettings();
    AccountType getAccountType();

    boolean isConnected();
    boolean isLoggedIn();
    boolean isReady();

    void setRetryCount(int retryCount);
    void setTimestamp(long paramLong);
    void setPacketListener(PacketListener packetListener);
    void setStateListener(StateListener listener);
    /**
     * Turns a given state listener on or off, separately from installing one with
     * setStateListener.
     */
    void setStateListenerEnabled(StateListener listener, boolean flag);
    void setConnectionListener(ConnectionListener listener);
    void setStatusListener(ConnectionStatus.Listener listener);
    void setMessageSink(MessageSink sink);
    void setSessionListener(SessionListener listener);
    void setCredentials(ConnectionFailure failure);
    void setServerName(String serverName);
    /**
     * Takes the login controller together with the login request it belongs to.
     */
    void setLoginRequest(LoginController request, LoginRequest loginRequest);
    void setUrl(String url);
    void setUserAgent(String serverName);

    void connect();
    void disconnect();
    void reconnect();
    void resetSession();

    boolean isSecure();
    boolean isAuthenticated();
    boolean isClosed();
    boolean isBusy();
    boolean isPending();
    boolean isStarted();
}
