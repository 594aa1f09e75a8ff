package account2;

import login.FlagListener;
import session.PanMode;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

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

import login.LoginProcessor;
import login.ResponseSink;

import messages.FixMessageBuffer;
import messages.fix.FixTags;
import messages.fix.PrefixedStringTag;

import utils.Logger;
import utils.MessageBuilder;

import app.parse.BooleanLine;
import app.parse.ResponseAdapter;
import app.parse.ResultListener;
import account.Account;
import account.AllocationManager;
import account.ParamsMessage;
import atws.shared.app.UiThread;
import columns.RecordSnapshot;
import config.Settings;
import contract.CommandCallback;
import contract.ContractCallback;
import contract.ContractDetailsHandler;
import contract.ContractDetailsRequest;
import contract.ContractId;
import contract.ContractMessage;
import contract.ContractRequestBuilder;
import contract.ContractResponseHandler;
import contract.FilterDataCommand;
import contract.MassContractCallback;
import contract.MassContractResponseHandler;
import contract.PromptRequest;
import contract.SecType;
import contract.StrikesCallback;
import contract.SymbolSearchRequest;
import feed.events.cloud.CloudStorage;
import format.Formatter;
import logging.Log;
import market.MarketDataHandler;
import messages.FeaturesMessage;
import messages.FixFields;
import messages.tags.MessageTags;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's session with the trading server, one for the process.
 */
public class Control implements notification.NotifyHandler {

    private static final Control s_instance = new Control();

    /** The client's debug logging is on (charts then log what they draw). */
    public static boolean isCDebugLevel() {
        return utils.Logger.isDebugEnabled();
    }

    public static Control getInstance() {
        return s_instance;
    }

    public static Control instance() {
        return s_instance;
    }

    private final FeatureFlags m_readOnlyState = new FeatureFlags();

    public boolean isReadOnlyMode() {
        return getReadOnlyState().isEnabled();
    }

    public FeatureFlags getReadOnlyState() {
        return m_readOnlyState;
    }

    // the session with the trading server: connect, log in, send, disconnect

    /**
     * Whether the login lets the session switch between read-only and full access.
     */
    public static boolean allowRwSwitch;

    /**
     * The Configuration screen shows its theme row while this is set (the code names it only so); nothing sets it.
     */
    public static boolean allowRetry;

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
    /** The client's feature ids and read-only choice that the app's client hands on for its logins. */
    private volatile java.util.List<Integer> m_loginFeatureIds;
    private volatile boolean m_readOnlyLogin;
    private volatile CloudStorage m_secureSession;
    private volatile ResponseSink m_user;
    private volatile boolean m_secureMode;
    private volatile Object m_startListener;
    private volatile Object m_apiListener;
    private volatile Object m_connectionErrorListener;
    private volatile Object m_dataListener;
    private volatile Object m_flagListener;
    private volatile Command m_marketDataHandler;

    public static boolean isExtendedLogging() {
        return Logger.isVerbose();
    }

    /**
     * The app's name, shown by a white-labelled (development) build.
     */
    public static String getAppName() {
        return utils.AppInfo.getInstance().getAppName();
    }

    /**
     * This build is a release build.
     */
    public static boolean isDevelopmentBuild() {
        return false;
    }

    /**
     * The app is being closed; it is not here (it ends with its process).
     */
    public static boolean isExiting() {
        return false;
    }

    public synchronized void connect(ConnectionAddress address, ResponseSink user) {
        disconnect("new connection", false);
        m_loggedIn = false;
        m_loginFailure = null;
        m_reconnecting = m_wasOnline;
        if (address == null) {
            m_loginFailure = new ConnectionFailure("No trading server address: set " + ConnectionAddress.SETTING + " to host:port");
            return;
        }
        m_user = user;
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
                dispatcher.setNotifyHandler(Control.this);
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

    /**
     * Ends the logged in session: the connection is closed, for a logout by the user or by the auto-logout timer.
     */
    public void logoutAndDisconnect(boolean autoLogout) {
        disconnect(autoLogout ? "auto logout" : "logout", false);
        getReadOnlyState().resetFeatures();
        m_loggedIn = false;
        m_wasOnline = false;
        m_secureMode = false;
    }

    /**
     * The key of the logged in user's settings: the user's name (null before a login).
     */
    public String getSettingsKey() {
        ResponseSink user = m_user;
        return user != null ? user.getUsername() : null;
    }

    /**
     * After the login the session's data is handled as secure (kept out of logs and screenshots).
     */
    public void setSecureMode(boolean secureMode) {
        m_secureMode = secureMode;
    }

    public boolean isSecureMode() {
        return m_secureMode;
    }

    /**
     * The minutes a read-only session may last, as the login's answer gives them; null: the server allows no read-only
     * session.
     */
    public Integer getSessionLimit() {
        String limit = m_loginParams.get("sessionLimit");
        return limit != null ? Integer.valueOf(limit) : null;
    }

    /**
     * The server flags no account here (a flagged login is refused, see LoginProcessor.onFlaggedLogin).
     */
    public boolean isAccountFlagged() {
        return false;
    }

    /**
     * An account application is pending: the server reports none here.
     */
    public boolean isAccountPending() {
        return false;
    }

    /**
     * The next login reconnects afresh (set when the user accepts the paper account's disclaimer).
     */
    public boolean isForceReconnect() {
        return m_forceReconnect;
    }

    public void setForceReconnect(boolean forceReconnect) {
        m_forceReconnect = forceReconnect;
    }

    // The screens that follow the session's start, API, connection errors, data and flags; cleared at logout.
    public void setStartListener(Object listener) {
        m_startListener = listener;
    }

    public void setApiListener(Object listener) {
        m_apiListener = listener;
    }

    public void setConnectionErrorListener(Object listener) {
        m_connectionErrorListener = listener;
    }

    public void setDataListener(Object listener) {
        m_dataListener = listener;
    }

    public void setFlagListener(Object listener) {
        m_flagListener = listener;
        m_flagListeners.clear();
        if (listener instanceof FlagListener) {
            m_flagListeners.add((FlagListener) listener);
        }
    }

    /**
     * A notification of the server ("u"): the start listener (the popup of the session's messages) shows it.
     */
    @Override
    public void handle(FeaturesMessage message) {
        if (m_startListener instanceof asyncmsg.AsyncMessageListener) {
            ((asyncmsg.AsyncMessageListener) m_startListener).onMessage(new message.SimpleMessage(FixTags.MESSAGE_ID.get(message.fields()),
                    FixTags.TITLE.get(message.fields()), FixTags.TEXT.get(message.fields())));
        }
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
    /**
     * Asks for a contract's research (a status message); the command gets the reply.
     */
    public void sendResearchRequest(FixMessageBuffer request, contract.ResearchCommand callback) {
        send(request, callback);
    }

    public void sendResearch(FixMessageBuffer request, contract.ResearchCommand callback) {
        sendResearchRequest(request, callback);
    }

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

    /**
     * Sends a web app's request; its reply's JSON (or its error text) reaches the callback.
     */
    public void send(webapp.WebAppMessage message, final callbacks.JsonResponseCallback callback) {
        send(message, new Command() {
            @Override
            public void onMessage(FeaturesMessage reply) {
                FixFields fields = reply.getFields();
                String error = FixTags.ERROR_TEXT.get(fields);
                if (error != null) {
                    callback.onError(error);
                    return;
                }
                try {
                    callback.onResponse(new org.json.JSONObject(FixTags.JSON_DATA.get(fields)));
                } catch (org.json.JSONException e) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    public void sendRequestWithCallback(FixMessageBuffer request, Command callback) {
        send(request, callback);
    }

    /**
     * Sends a ping (the FIX test request); the server's heartbeat with its id goes to the handler.
     */
    public void sendPingRequest(FixMessageBuffer ping, final handlers.MessageHandler handler) {
        send(ping, new Command() {
            @Override
            public void onMessage(FeaturesMessage reply) {
                handler.handle(reply);
            }
        });
    }

    /**
     * Writes a line of the session's log at the level.
     */
    public void log(String text, Log.Level level) {
        Logger.info(text);
    }

    /**
     * Sends the user's answer to a prompt of the server.
     */
    public void sendPromptResponse(PromptRequest response, Command callback) {
        send(response, callback);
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

    /**
     * The watermark a contract's screen shows over its data: "Paper" in a paper trading session, else none.
     */
    public String getWatermark() {
        return isPaperTrading() ? "Paper" : null;
    }

    /**
     * A paper login: the login screen's Paper tab is chosen, or the server mapped the user to his paper user.
     */
    public boolean isPaperTrading() {
        LoginProcessor login = m_loginProcessor;
        return atws.shared.app.AccountRegistry.getInstance().getPaperTrading().isPaperTrading() || login != null && login.isPaperUser();
    }

    public void setServerKey(String serverKey) {
        m_serverKey = serverKey;
    }

    public void setSessionToken(String sessionToken) {
        m_sessionToken = sessionToken;
    }

    /**
     * The token the server gave the logged in session (null before the login); the web apps name the session by it.
     */
    public String getSessionToken() {
        return m_sessionToken;
    }

    /** The app's client's feature ids and read-only choice, sent with its logins. */
    public void setLoginChoices(java.util.List<Integer> featureIds, boolean readOnly) {
        m_loginFeatureIds = featureIds;
        m_readOnlyLogin = readOnly;
    }

    public java.util.List<Integer> getLoginFeatureIds() {
        return m_loginFeatureIds;
    }

    public boolean isReadOnlyLogin() {
        return m_readOnlyLogin;
    }

    public void setSessionInfo(String sessionInfo) {
        m_sessionInfo = sessionInfo;
    }

    /**
     * The session info the server sent at login: the user's watchlists it keeps, as "xName,conid,...;..." (null
     * when it sent none).
     */
    public String getHostName() {
        return m_sessionInfo;
    }

    /**
     * The cloud storage of the session's settings; null while the session has none.
     */
    public CloudStorage getSecureSession() {
        return m_secureSession;
    }

    /**
     * The settings screen's names: z the session's cloud storage (getSecureSession), m its features.
     */
    public CloudStorage z() {
        return getSecureSession();
    }

    public FeatureFlags m() {
        return getReadOnlyState();
    }

    /**
     * The cloud storage's credentials of the session, as CloudStorage.create takes them: its vendor, bucket and
     * secret, the login parameters cloudVendor, cloudBucket, cloudSecret (none when the server gives none).
     */
    public String getTokenA() {
        return m_loginParams.get("cloudVendor");
    }

    public String getTokenB() {
        return m_loginParams.get("cloudBucket");
    }

    public String getTokenC() {
        return m_loginParams.get("cloudSecret");
    }

    private volatile Map<String, String> m_loginParams = new java.util.HashMap<String, String>();

    /** The parameters the server's login reply gave (its version, the session's info ...). */
    public Map<String, String> getLoginParams() {
        return m_loginParams;
    }

    public void setLoginParams(Map<String, String> params) {
        m_loginParams = params;
        // the session's cloud storage, the user's by the encrypted name (as the paper user's migration makes it)
        m_secureSession = CloudStorage.create(MessageBuilder.toEncryptedName(getSettingsKey()), getTokenA(), getTokenB(), getTokenC(), true);
    }

    public void onLoggedIn(String loginToken) {
        m_loginToken = loginToken;
        m_loginFailure = null;
        m_loggedIn = true;
        m_wasOnline = true;
        Logger.log("Control: logged in", true);
        LoginObserver observer = m_loginObserver;
        if (observer != null) {
            observer.onLoggedIn();
        }
    }

    public void onLoginFailed(ConnectionFailure failure) {
        Logger.log("Control: login failed: " + failure, true);
        m_loginFailure = failure;
        m_loggedIn = false;
        disconnect(failure.getDescription(), false);
        LoginObserver observer = m_loginObserver;
        if (observer != null) {
            observer.onLoginFailed(failure);
        }
    }

    public void onDisconnected(ConnectionException error) {
        m_loggedIn = false;
        if (error.getErrorCode() != 20 && m_loginFailure == null) {
            m_loginFailure = new ConnectionFailure(error.getMessage() + " " + error.getDescription());
        }
    }

    private volatile StringChallengeRequest m_challenge;

    /**
     * The user wants to answer the login's second factor on a different device: the challenge is asked again
     * as a change of device.
     */
    public void runChangeDeviceTask() {
        StringChallengeRequest challenge = m_challenge;
        if (challenge != null && !(challenge instanceof com.connection.auth2.ChangeDeviceRequest)) {
            onChallenge(new com.connection.auth2.ChangeDeviceRequest(challenge));
        }
    }

    public void onChallenge(StringChallengeRequest request) {
        m_challenge = request;
        LoginObserver observer = m_loginObserver;
        if (observer != null) {
            observer.onChallenge(request);
        } else {
            onLoginFailed(new ConnectionFailure("A second factor is asked for and nothing answers it"));
        }
    }

    // the app's login controller follows the login (atws.shared.app.LoginProcessor)

    /**
     * Told how the login ends: logged in, refused, or a second factor asked for (which it answers).
     */
    public interface LoginObserver {
        void onLoggedIn();

        void onLoginFailed(ConnectionFailure failure);

        void onChallenge(StringChallengeRequest request);
    }

    private volatile LoginObserver m_loginObserver;
    private volatile boolean m_wasOnline;
    private volatile boolean m_reconnecting;
    private volatile messaging.MessageHandler m_readWriteSwitcher;
    private final List<FlagListener> m_flagListeners = new CopyOnWriteArrayList<FlagListener>();
    private final PanMode m_sessionState = new PanMode();
    private final Set<String> m_ignoredAddresses = new CopyOnWriteArraySet<String>();

    public void setLoginObserver(LoginObserver observer) {
        m_loginObserver = observer;
    }

    /**
     * A session was logged in since the user last logged out.
     */
    public boolean isWasOnline() {
        return m_wasOnline;
    }

    /**
     * This login restores a session that dropped (the user did not log out since the last one).
     */
    public boolean isReconnecting() {
        return m_reconnecting;
    }

    /**
     * The handler of the read-write switch messages of the session.
     */
    public void setReadWriteSwitcher(messaging.MessageHandler handler) {
        m_readWriteSwitcher = handler;
    }

    public void addFlagListener(FlagListener listener) {
        if (!m_flagListeners.contains(listener)) {
            m_flagListeners.add(listener);
        }
    }

    /**
     * The session's features changed its read-only state: the flag listeners are told, and show the notice.
     */
    public void onReadOnlyChanged(boolean readOnly) {
        for (FlagListener listener : m_flagListeners) {
            listener.onFlagsChanged(readOnly, true);
        }
    }

    public PanMode getSessionState() {
        return m_sessionState;
    }

    // The alert editor and the dialogs after the login: accounts' listeners, texts, rules by symbol.
    private volatile boolean m_forceReconnect;
    private volatile boolean m_scannerReady;
    private final List<account.AccountListener> m_accountListeners = new CopyOnWriteArrayList<account.AccountListener>();
    private final java.util.Map<String, String> m_serverTexts = new java.util.concurrent.ConcurrentHashMap<String, String>();

    /**
     * The scanners may start (the application dialog after the login was closed).
     */
    public void setScannerReady(boolean scannerReady) {
        m_scannerReady = scannerReady;
    }

    public void addAccountListener(account.AccountListener listener) {
        if (!m_accountListeners.contains(listener)) {
            m_accountListeners.add(listener);
        }
    }

    public void removeAccountListener(account.AccountListener listener) {
        m_accountListeners.remove(listener);
    }

    /**
     * The user may choose the account of a request (more than one account of the session).
     */
    public boolean isPrimaryChooserEnabled() {
        return account.AccountRegistry.getAccounts(0L).size() > 1;
    }

    private final java.util.Map<String, Map<String, String>> m_instrumentData = new java.util.concurrent.ConcurrentHashMap<String, Map<String, String>>();

    /**
     * The data the server sent this session about a set of instruments, by its key (a BBO exchange key gives the
     * exchanges' names by their short names); null while none came.
     */
    public Map<String, String> getInstrumentData(String key) {
        return key == null ? null : m_instrumentData.get(key);
    }

    /**
     * The server sent data about a set of instruments under its key: "name=value" pairs separated by ';' (a BBO
     * exchange's exchanges: their full names by their short names).
     */
    public void setInstrumentData(String key, String pairs) {
        app.parse.TagList tags = app.parse.TagFormat.parse(new app.parse.TagList(), pairs);
        Map<String, String> data = new java.util.LinkedHashMap<String, String>();
        for (int i = 0; i < tags.size(); i++) {
            data.put(tags.getTag(i).getName(), tags.getTag(i).getValue());
        }
        if (key != null) {
            m_instrumentData.put(key, data);
        }
    }

    /**
     * The texts the server sent this session, by key (a missing key has no text); the callback gets a copy.
     */
    public void requestTexts(callbacks.MapCallback callback) {
        callback.onResult(new java.util.HashMap<String, String>(m_serverTexts));
    }

    /**
     * The order rules of a contract named by its symbol (a ConidEx); as requestOrderRules.
     */
    public String sendEncryptedJson(String conidEx, char exchangeMode, org.json.JSONObject json, app.order.rules.OrderRulesCallback callback) {
        return requestOrderRules(conidEx, exchangeMode, json, callback);
    }

    /**
     * The session's messages from that address are ignored (an address the user switched away from).
     */
    public void ignoreMessage(String address) {
        m_ignoredAddresses.add(address);
    }

    /**
     * The login is not forced to the demo (the demo is forced by opening a PDF, which this app has not).
     */
    public static boolean isDemoForced() {
        return false;
    }

    /**
     * The app is not a custom (white-labelled) brand.
     */
    public static boolean isCustomBrand() {
        return false;
    }

    private volatile String m_brokerCode;

    /**
     * The broker code of a white-labelled session, as its login's account update gave it (null for none).
     */
    public String getBrokerCode() {
        return m_brokerCode;
    }

    public void setBrokerCode(String brokerCode) {
        m_brokerCode = brokerCode;
    }

    // accounts, features and records of the session

    private final AccountTypes m_portfolioCache = new AccountTypes();
    private final AllocationManager m_allocation = new AllocationManager();
    private final Settings m_settings = new Settings(null, "global");
    private final Formatter m_clientSettings = new Formatter(null, null);
    private final Map<String, ContractRecord> m_records = new HashMap<String, ContractRecord>();
    private volatile Account m_selectedAccount;
    private volatile List<Account> m_accounts = new ArrayList<Account>();
    private volatile ConnectionListener m_connectionListener;
    private volatile SymbolSink m_sessionListener;

    /**
     * Relaxed mode adds diagnostics of records and rules to the log; it follows the debug log.
     */
    public static boolean isRelaxedMode() {
        return Logger.isDebugEnabled();
    }

    public AccountTypes getPortfolioCache() {
        return m_portfolioCache;
    }

    private final PendingRequests m_pendingRequests = new PendingRequests();

    public PendingRequests getPendingRequests() {
        return m_pendingRequests;
    }

    public AllocationManager getAllocation() {
        return m_allocation;
    }

    public Settings getSettings() {
        return m_settings;
    }

    public Formatter getClientSettings() {
        return m_clientSettings;
    }

    public Account getSelectedAccount() {
        return m_selectedAccount;
    }

    /**
     * The user's accounts as the login names them: the selected account (the one the screens show and the order form
     * trades in) stays where the login names it, else it is the first of them.
     */
    public void onAccounts(account.AccountList accounts) {
        List<Account> all = new ArrayList<Account>();
        for (account.AccountList.AccountEntry entry : accounts.getAccounts()) {
            all.add(new Account(entry.getName(), null));
        }
        m_accounts = all;
        if (!all.contains(m_selectedAccount)) {
            m_selectedAccount = all.isEmpty() ? null : all.get(0);
        }
    }

    /**
     * The user's accounts as the login named them.
     */
    public List<Account> getAccounts() {
        return m_accounts;
    }

    /**
     * The user chose another of his accounts: the screens that follow the selected account are told.
     */
    public void setSelectedAccount(Account chosen) {
        if (chosen != null && !chosen.equals(m_selectedAccount) && m_accounts.contains(chosen)) {
            m_selectedAccount = chosen;
            for (account.AccountListener listener : m_accountListeners) {
                listener.onAccountsChanged();
            }
        }
    }

    public Account getAccount() {
        return getSelectedAccount();
    }

    /**
     * The selected account's id (its name); null while none is selected.
     */
    public String getAccountIdOrDefault() {
        Account account = getSelectedAccount();
        return account == null ? null : account.getName();
    }

    /**
     * Logged in, or a development build (which shows its screens without a session).
     */
    public boolean isAuthenticatedOrDev() {
        return isLoggedIn() || isDevelopmentBuild();
    }

    /**
     * The session is a white-labelled broker's.
     */
    public boolean isBrokerSession() {
        return getBrokerCode() != null;
    }

    public ConnectionListener getConnectionListener() {
        return m_connectionListener;
    }

    /**
     * Hears the symbols of the rows a refresh updates, when one is set.
     */
    public SymbolSink getSessionListener() {
        return m_sessionListener;
    }

    /**
     * The record of a picked contract, made on first use.
     */
    public ContractRecord findContractByKey(contract.SymbolInfo symbol) {
        return findContractSimple(symbol.getConidEx().getFullId());
    }

    /**
     * The record of a picked contract by its id (the details' id when it has none), made on first use.
     */
    public ContractRecord findContractPair(ContractId details, ContractId contract) {
        return findContractSimple((contract != null ? contract : details).getFullId());
    }

    /**
     * The record of a contract key (a ConidEx), made on first use.
     */
    public ContractRecord findContractSimple(String key) {
        synchronized (m_records) {
            ContractRecord record = m_records.get(key);
            if (record == null) {
                record = new ContractRecord(new ContractId(key, false));
                m_records.put(key, record);
            }
            return record;
        }
    }

    /**
     * The record of a child contract's key, which its parent's key names further.
     */
    public ContractRecord findContractByNames(String key, String parentKey) {
        return getContractRecord(key, new ContractId(parentKey, false));
    }

    /**
     * The record of a leg key of a combo session.
     */
    public ContractRecord getContractRecord(String key, ContractId session) {
        return findContractSimple(key);
    }

    /**
     * The record of a picked contract's key (its ConidEx names it whatever its security type), made on first use.
     */
    public ContractRecord getContractRecord(String key, String secType) {
        return findContractSimple(key);
    }

    /**
     * The record a market-data message names by its record id, or null.
     */
    public ContractRecord findRecordById(String recordId) {
        synchronized (m_records) {
            for (ContractRecord record : m_records.values()) {
                if (record.getRecordId().equals(recordId)) {
                    return record;
                }
            }
        }
        return null;
    }

    private volatile UiThread m_uiThread;

    /**
     * Market-data messages ("i") name their record by its id in SERVER_ID.
     */
    private final MarketDataHandler m_marketData = new MarketDataHandler() {
        @Override
        public void onMessage(FeaturesMessage message) {
            ContractRecord record = findRecordById(FixTags.SERVER_ID.get(message.getFields()));
            if (record != null) {
                record.onMessage(recordFields(message));
            }
        }
    };

    /**
     * Loading the record's tags makes FixTags.byId know them.
     */
    private static final FixTags.Definition RECORD_TAG = MessageTags.NAME;

    /**
     * The fields of a received message that have a tag definition, as a record reads them.
     */
    static FixMessageBuffer recordFields(FeaturesMessage message) {
        FixMessageBuffer in = new FixMessageBuffer(message.getType());
        FixFields fields = message.getFields();
        for (int i = 0; i < fields.size(); i++) {
            FixTags.Definition definition = FixTags.byId(fields.tagAt(i));
            if (definition != null) {
                // "$" is an empty text in its prefixed form (a closed position's value): kept, as a plain empty one writes nothing
                in.add("$".equals(fields.stringAt(i)) ? new PrefixedStringTag(definition, "") : definition.toField(fields.stringAt(i)));
            }
        }
        return in;
    }

    /**
     * When set, records apply their messages on the UI thread.
     */
    public UiThread getUiThread() {
        return m_uiThread;
    }

    /**
     * Sends the market-data subscription of every record that has listeners: for each one its id
     * (SERVER_ID), its key (CONIDEX), its columns (EXTRA_FILTER), its rank when asked (RANK) and
     * the listeners' pp (KEY), after the selected account (ACCOUNT) whose records an account's key asks. A record left
     * out is no longer subscribed.
     */
    public void refreshSubscriptions() {
        List<ContractRecord> records;
        synchronized (m_records) {
            records = new ArrayList<ContractRecord>(m_records.values());
        }
        FixMessageBuffer request = new FixMessageBuffer("i");
        request.init();
        if (m_selectedAccount != null) {
            request.add(FixTags.ACCOUNT.create(m_selectedAccount.getAccountCode()));
        }
        for (ContractRecord record : records) {
            RecordSnapshot snapshot = record.toSnapshot();
            if (snapshot != null) {
                request.add(FixTags.SERVER_ID.create(snapshot.getRecordId()));
                request.add(FixTags.CONIDEX.create(snapshot.getKey()));
                request.add(FixTags.EXTRA_FILTER.create(snapshot.getColumns()));
                if (snapshot.getRank() != null) {
                    request.add(FixTags.RANK.create(snapshot.getRank()));
                }
                if (snapshot.getPp() != null) {
                    request.add(FixTags.KEY.create(snapshot.getPp()));
                }
            }
        }
        registerMarketData(m_marketData);
        send(request, null);
    }

    public void refreshMarketData() {
        refreshSubscriptions();
    }

    /**
     * The legs' records got or lost their listeners (added with a delayed refresh): the market data subscriptions are
     * sent again, those records' with them.
     */
    public void updateLegs(List<ContractRecord> records) {
        if (!records.isEmpty()) {
            refreshSubscriptions();
        }
    }

    /**
     * Requests the contract details of a key; what names the chart periods asked for.
     */
    public void requestAlert(String key, ContractCallback callback, String what) {
        send(ContractDetailsRequest.create(key, what), new ContractDetailsHandler(callback));
    }

    /**
     * Searches contracts by symbol or company name; dataCode narrows the search's scope.
     */
    public void requestContractData(String text, SymbolSearchRequest.SearchType type, String dataCode, CommandCallback callback) {
        send(SymbolSearchRequest.create(text, false, type, dataCode), new ContractResponseHandler(callback));
    }

    public void sendRequestWithCallback(ContractRequestBuilder request, MassContractCallback callback) {
        send(ContractMessage.build(request), new MassContractResponseHandler(callback));
    }

    /**
     * Asks for the details of the trade of that execution id (a trades message with its id); the
     * callback gets the trade, or the server's error text.
     */
    public void requestTradeDetails(String execId, columns.ColumnSet columnSet, final trade.TradeCallback callback) {
        FixMessageBuffer request = new FixMessageBuffer("j");
        request.add(FixTags.IDENTIFIER.create(execId));
        send(request, new Command() {
            @Override
            public void onMessage(FeaturesMessage message) {
                FixFields fields = message.getFields();
                String error = FixTags.ERROR_TEXT.get(fields);
                java.util.List<FixFields> rows = data.model.trades.TradesDataModel.splitRows(fields);
                if (error != null || rows.isEmpty()) {
                    callback.onError(error != null ? error : "No trade " + FixTags.IDENTIFIER.get(fields));
                } else {
                    callback.onTrade(new trade.Trade(rows.get(0)));
                }
            }
        });
    }

    /**
     * Asks for the bond filters of a contracts key; the reply reaches the callback parsed.
     */
    public void runQuery(String key, contract.BondFilteringCommand.FilterCallback callback) {
        send(ContractMessage.build(new ContractRequestBuilder().withTarget(key).withKind(SecType.BOND)), new contract.BondFilteringCommand(callback));
    }

    /**
     * Asks for the call and put strikes of a contract key; tag names the expiry or filter.
     */
    public void sendOrderStatus(String key, SecType type, String tag, StrikesCallback callback) {
        send(ContractMessage.build(new ContractRequestBuilder().withTarget(key).withKind(type).withOption1(tag)), new FilterDataCommand(callback));
    }

    /**
     * Asks for the column configuration, with the key lists too when the flag is set; the reply
     * reaches the listener parsed.
     */
    public void sendFlaggedOrder(boolean withKeyLists, ResultListener listener) {
        send(BooleanLine.create(withKeyLists), new ResponseAdapter(listener)::handle);
    }

    /**
     * Asks the server to halt trading of a contract whose session turned enabled.
     */
    public void haltContract(int conid, String symbol) {
        Logger.log("halt contract " + conid + " " + symbol, true);
        send(ParamsMessage.create("halt", conid + "@" + symbol), null);
    }

    /**
     * Opens a web app's channel (a "WA" message, ACTION S, NAME the channel, JSON_DATA the page's
     * request): every reply of the channel (its files, its messages) reaches the listener as JSON
     * until it is unsubscribed; an error text ends it as a failure.
     */
    public ap.SentMessage sendPing(final ap.MessageListener listener, String urlParams, String channelName, boolean retry) {
        FixMessageBuffer request = new FixMessageBuffer("WA");
        request.add(FixTags.ACTION.create("S"));
        request.add(FixTags.NAME.create(channelName));
        request.add(FixTags.JSON_DATA.create(urlParams));
        String requestId = nextRequestId();
        request.add(FixTags.REQUEST_ID.create(requestId));
        send(request, new command.StreamingCommand() {
            @Override
            public void onMessage(FeaturesMessage message) {
                FixFields fields = message.getFields();
                String error = FixTags.ERROR_TEXT.get(fields);
                if (error != null) {
                    listener.onTransmissionFailed(error);
                    return;
                }
                try {
                    listener.onReceiveData(new org.json.JSONObject(FixTags.JSON_DATA.get(fields)));
                } catch (org.json.JSONException e) {
                    listener.onTransmissionFailed(e.getMessage());
                }
            }
        });
        return new ap.SentMessage(requestId);
    }

    /**
     * Sends a message to the web app of an open channel (a "WA" message, ACTION C); its answers
     * come to the channel's listener.
     */
    public void sendPingCommand(String json, String channelName, boolean retry) {
        FixMessageBuffer request = new FixMessageBuffer("WA");
        request.add(FixTags.ACTION.create("C"));
        request.add(FixTags.NAME.create(channelName));
        request.add(FixTags.JSON_DATA.create(json));
        send(request, null);
    }

    /**
     * Ends the replies of a request that streams them (a web app's channel, ...): the server stops
     * sending ("UN" with its id in MESSAGE_ID) and no reply reaches its callback any more.
     */
    public void sendUnsubscribe(String requestId) {
        if (requestId == null) {
            return;
        }
        FixDispatcher dispatcher = m_dispatcher;
        if (dispatcher != null) {
            dispatcher.unregisterCommand(requestId);
        }
        FixMessageBuffer request = new FixMessageBuffer("UN");
        request.add(FixTags.MESSAGE_ID.create(requestId));
        send(request, null);
    }

    // the order entry form's session: its account, features, order rules and preview requests

    public Account currentAccount() {
        return getSelectedAccount();
    }

    public Account getDefaultAccount() {
        return getSelectedAccount();
    }

    /**
     * The logged-in user as the server describes him: his features (an advisor's ALLOW_FA).
     */
    public FeatureFlags getUser() {
        return features();
    }

    /**
     * The contract record of a contract key (its ConidEx).
     */
    public ContractRecord findContract(String key) {
        return findContractSimple(key);
    }

    public FeatureFlags features() {
        return getReadOnlyState();
    }

    public FeatureFlags getFeatures() {
        return features();
    }

    public static boolean isLoggingEnabled() {
        return Logger.isDebugEnabled();
    }

    /**
     * Asks for the order rules of a contract (a "c" message with its CONIDEX; the JSON asks for the
     * attached-order rules too).
     *
     * @return the request's id, which cancelRequest takes
     */
    public String requestOrderRules(String conidEx, char exchangeMode, org.json.JSONObject json, app.order.rules.OrderRulesCallback callback) {
        Account account = getSelectedAccount();
        app.order.rules.OrderMessage request = app.order.rules.OrderMessage.create(account != null ? account.id() : null, exchangeMode, json);
        request.add(FixTags.CONIDEX.create(conidEx));
        return sendWithId(request, new app.order.rules.OrderCallback(callback));
    }

    /**
     * Places an order ("CL", ACTION P), or modifies the working order it names (ACTION M with its
     * IDENTIFIER); the reply (the order's row, or SUCCESS=0 with ERROR_TEXT) goes to the callback.
     *
     * @return the request's id; null when no session is there to send it
     */
    public String sendOrder(app.order.rules.OrderRequest order, network.ResponseCallback callback) {
        FixMessageBuffer request = new FixMessageBuffer("CL");
        request.add(FixTags.ACTION.create(order.orderId() != null ? "M" : "P"));
        if (order.orderId() != null) {
            request.add(FixTags.IDENTIFIER.create(order.orderId().toString()));
        }
        order.fill(request);
        return sendWithId(request, callback);
    }

    /**
     * Cancels the working order of the result's id ("CL", ACTION C), every working order of the account when it has
     * none; the callback gets the outcome.
     */
    public String cancelOrder(final app.order.rules.CancelOrderResult order, final app.order.rules.CancelOrderCallback callback) {
        FixMessageBuffer request = new FixMessageBuffer("CL");
        request.add(FixTags.ACTION.create("C"));
        if (order.getOrderId() != null) {
            request.add(FixTags.IDENTIFIER.create(String.valueOf(order.getOrderId())));
        }
        return sendWithId(request, new network.ResponseCallback() {
            @Override
            protected void onResponse(FeaturesMessage message) {
                callback.onSuccess(app.order.rules.CancelOrderResult.create(FixTags.STATUS_TEXT.get(message.getFields()),
                        order.getOrderId(), null));
            }

            @Override
            protected void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Asks for the preview ("q") of an order.
     *
     * @return the request's id, which cancelRequest takes
     */
    public String requestOrderPreview(orders.listener.OrderPreviewRequest request, orders.listener.ListenerAdapter callback) {
        return sendWithId(request, callback);
    }

    /**
     * No reply to the request reaches its callback any more.
     */
    public void cancelRequest(String requestId) {
        FixDispatcher dispatcher = m_dispatcher;
        if (requestId != null && dispatcher != null) {
            dispatcher.unregisterCommand(requestId);
        }
    }

    // a request with its id (a new one when it has none); null when no session is there to send it
    private String sendWithId(FixMessageBuffer request, Command callback) {
        if (m_dispatcher == null) {
            return null;
        }
        String requestId = FixTags.REQUEST_ID.read(request);
        if (requestId == null) {
            requestId = nextRequestId();
            request.add(FixTags.REQUEST_ID.create(requestId));
        }
        send(request, callback);
        return requestId;
    }
}
