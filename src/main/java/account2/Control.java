package account2;

import com.connection.auth2.StringChallengeRequest;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionAddress;
import com.connection.connect.ConnectionConfig;
import com.connection.connect.ConnectionException;
import com.connection.connect.ConnectionMessage;
import com.connection.connect.ConnectionOptions;
import com.connection.connect.ConnectionWriter;
import com.connection.connect.ReceiverThread;
import com.connection.util.ConnectionFailure;

import command.Command;

import connection.FixDispatcher;
import connection.FixedColumnAdapter;
import connection.MessageHandler;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import login.LoginProcessor;
import login.ResponseSink;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

import utils.Logger;

/**
 * The app's session with the trading server, one for the process.
 */
public class Control {

    private static final Control s_instance = new Control();

    public static Control getInstance() {
        return s_instance;
    }

    public static Control instance() {
        return s_instance;
    }

    private final FeatureFlags m_readOnlyState = new FeatureFlags();

    public FeatureFlags getReadOnlyState() {
        return m_readOnlyState;
    }

    // the session with the trading server: connect, log in, send, disconnect

    /**
     * Whether the login lets the session switch between read-only and full access.
     */
    public static boolean allowRwSwitch;

    private final AtomicInteger m_requestIds = new AtomicInteger();
    private volatile Connection m_dispatchConnection;
    private volatile FixDispatcher m_dispatcher;
    private volatile LoginProcessor m_loginProcessor;
    private volatile boolean m_loggedIn;
    private volatile ConnectionFailure m_loginFailure;
    private volatile long m_pingTimestamp;
    private volatile String m_loginToken;
    private volatile String m_serverKey;
    private volatile String m_sessionToken;
    private volatile String m_sessionInfo;
    private volatile Consumer<StringChallengeRequest> m_challengeHandler;
    private volatile Command m_marketDataHandler;

    public static boolean isExtendedLogging() {
        return Logger.isVerbose();
    }

    /**
     * This build is a release build.
     */
    public static boolean isDevelopmentBuild() {
        return false;
    }

    /**
     * Connects to the trading server of the app setting (ConnectionAddress.fromSetting) and logs
     * the user in.
     */
    public void connect(ResponseSink user) {
        connect(ConnectionAddress.fromSetting(), user);
    }

    public synchronized void connect(ConnectionAddress address, ResponseSink user) {
        disconnect("new connection", false);
        m_loggedIn = false;
        m_loginFailure = null;
        if (address == null) {
            m_loginFailure = new ConnectionFailure("No trading server address: set " + ConnectionAddress.SETTING + " to host:port");
            return;
        }
        final LoginProcessor login = new LoginProcessor(this, user);
        m_loginProcessor = login;
        m_dispatchConnection = new Connection(address, null) {
            @Override
            protected ConnectionConfig getConfig() {
                return null;
            }

            @Override
            protected ReceiverThread createReceiver(long connectionId, long timestamp, ConnectionOptions options, boolean isMultiThread) {
                FixDispatcher dispatcher = new FixDispatcher("FIX-IN-" + connectionId, options, true);
                dispatcher.setLoginProcessor(login);
                if (m_marketDataHandler != null) {
                    dispatcher.registerCommandType(m_marketDataHandler);
                }
                m_dispatcher = dispatcher;
                return dispatcher;
            }

            @Override
            protected ConnectionWriter createWriter() {
                return new MessageHandler("FIX-OUT-" + getConnectionId(), this);
            }
        };
        m_dispatchConnection.setListener(login);
    }

    public Connection getDispatchConnection() {
        return m_dispatchConnection;
    }

    public FixDispatcher getDispatcher() {
        return m_dispatcher;
    }

    public boolean isConnected() {
        Connection connection = m_dispatchConnection;
        return connection != null && connection.isConnected();
    }

    public boolean isLoggedIn() {
        return m_loggedIn;
    }

    /**
     * Why the last login or connection failed, or null.
     */
    public ConnectionFailure getLoginFailure() {
        return m_loginFailure;
    }

    /**
     * Second-factor challenges of the login go to the handler, which answers them.
     */
    public void setChallengeHandler(Consumer<StringChallengeRequest> handler) {
        m_challengeHandler = handler;
    }

    /**
     * @param error whether the session ends on an error, which the login then reports
     */
    public void disconnect(String reason, boolean error) {
        Connection connection = m_dispatchConnection;
        if (connection != null) {
            Logger.log("Control.disconnect: " + reason, true);
            connection.disconnect(new ConnectionException(connection.getAddress(), reason, reason, error ? 1 : 20, error, error));
        }
    }

    /**
     * Sends a message; a callback gets the reply with the message's request id, which is added
     * when the message has none.
     */
    public void send(FixMessageBuffer message, Command callback) {
        if (callback != null) {
            String requestId = FixTags.REQUEST_ID.read(message);
            if (requestId == null) {
                requestId = nextRequestId();
                message.add(FixTags.REQUEST_ID.create(requestId));
            }
            m_dispatcher.registerCommand(requestId, callback);
        }
        Connection connection = m_dispatchConnection;
        if (connection != null) {
            connection.send(message instanceof ConnectionMessage ? (ConnectionMessage) message : new FixedColumnAdapter(message));
        }
    }

    public void sendRequestWithCallback(FixMessageBuffer request, Command callback) {
        send(request, callback);
    }

    /**
     * Market-data messages go to the handler, also on the connections made later.
     */
    public void registerMarketData(Command handler) {
        m_marketDataHandler = handler;
        FixDispatcher dispatcher = m_dispatcher;
        if (dispatcher != null) {
            dispatcher.registerCommandType(handler);
        }
    }

    public String nextRequestId() {
        return Integer.toString(m_requestIds.incrementAndGet());
    }

    /**
     * Starts the reply timer of a request: btag is its request id, routeId the time it may take.
     */
    public void runFixMessageTimer(String btag, long routeId) {
        FixDispatcher dispatcher = m_dispatcher;
        if (dispatcher != null) {
            dispatcher.scheduleTimeout(btag, routeId);
        }
    }

    /**
     * When data came last, so a ping goes out only after a quiet time.
     */
    public long getPingTimestamp() {
        return m_pingTimestamp;
    }

    public void onDataReceived(long time) {
        m_pingTimestamp = time;
    }

    public boolean isPaperTrading() {
        LoginProcessor login = m_loginProcessor;
        return login != null && login.isPaperUser();
    }

    public void setServerKey(String serverKey) {
        m_serverKey = serverKey;
    }

    public void setSessionToken(String sessionToken) {
        m_sessionToken = sessionToken;
    }

    public void setSessionInfo(String sessionInfo) {
        m_sessionInfo = sessionInfo;
    }

    public void onLoggedIn(String loginToken) {
        m_loginToken = loginToken;
        m_loginFailure = null;
        m_loggedIn = true;
        Logger.log("Control: logged in", true);
    }

    public void onLoginFailed(ConnectionFailure failure) {
        Logger.log("Control: login failed: " + failure, true);
        m_loginFailure = failure;
        m_loggedIn = false;
        disconnect(failure.getDescription(), false);
    }

    public void onDisconnected(ConnectionException error) {
        m_loggedIn = false;
        if (error.getErrorCode() != 20 && m_loginFailure == null) {
            m_loginFailure = new ConnectionFailure(error.getMessage() + " " + error.getDescription());
        }
    }

    public void onChallenge(StringChallengeRequest request) {
        Consumer<StringChallengeRequest> handler = m_challengeHandler;
        if (handler != null) {
            handler.accept(request);
        } else {
            onLoginFailed(new ConnectionFailure("A second factor is asked for and nothing answers it"));
        }
    }
}
