/*
 * Drives a web app over a messaging channel for one screen. subscribe() empties the queue, arms
 * the receive state and sends the ping that carries the URL parameters. The anonymous
 * MessageListener then routes each incoming JSON message by its "T" tag: while the receive state
 * is not NONE a "DL" message becomes file loading, and otherwise the message goes to
 * dispatchMessage. Anything that arrives while no WebAppCallbacks view is attached is queued in
 * m_pendingMessages and replayed by attachView, which sets the view under the listener's monitor.
 * Outgoing commands go through Control with the subclass's channel name, and release() signs off,
 * cancels HTTP work and unsubscribes.
 */
package atws.activity.webdrv;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import utils.JsonUtils;
import utils.Logger;
import utils.MessageBuilder;
import ao.PayloadDecoder;

import webapp.BaseRequest;
import ap.HttpRequestTask;
import ap.MessageListener;
import webapp.RequestEnvelope;
import webapp.RequestItem;
import ap.SentMessage;
import webapp.WebAppChannel;

import account2.Control;
import account2.WebAppMessages;

import atws.activity.base.ActivityFragment;
import atws.app.AppInstance;
import atws.shared.activity.base.BaseActivity;
import atws.shared.activity.base.PageType;
import atws.shared.activity.orders.OrderActionSubscription;
import atws.shared.app.AppState;
import atws.shared.dialogs.OrderActionDialog;
import atws.shared.persistent.PersistentStorage;
import atws.shared.services.ServiceLocator;
import atws.shared.util.ViewUtils;

import messages.tracking.MessageTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebDrivenSubscription<T extends Activity> extends BaseActivity<T> {

    /**
     * Id that MessageTracker assigns to the subscribing ping; unsubscribe() sends it, and it is
     * null before the first subscribe().
     */
    private String m_subscriptionId;
    /**
     * Holds messages received while no view is attached, in arrival order; the listener offers to
     * it and attachView polls it, and the concurrent queue allows these to happen on different
     * threads.
     */
    private ConcurrentLinkedQueue<QueuedMessage> m_pendingMessages = new ConcurrentLinkedQueue<QueuedMessage>();
    private WebAppCallbacks m_view;
    /**
     * Decides how the next "DL" message is treated: subscribe() sets INITIAL, a handled "DL"
     * resets it to NONE, and while it is NONE every message is dispatched to the view; while it is
     * not NONE, messages with other tags are only logged.
     */
    private ReceiveState m_receiveState = ReceiveState.NONE;
    /**
     * Set by sendMessage and cleared by sendBackPress; isBackPressPending exposes it within the
     * package.
     */
    private final AtomicBoolean m_backPressPending = new AtomicBoolean();
    protected WebAppCallbacks getView() {
        return m_view;
    }
    boolean isBackPressPending() {
        return m_backPressPending.get();
    }
    /**
     * Newest HTTP task started by startHttpRequest; it is cleared on response, on timeout and by
     * release().
     */
    private HttpRequestTask m_httpRequestTask;
    /**
     * Passed with the subscribing ping; its onReceiveData is synchronized, and attachView locks
     * this same object, so setting the view cannot interleave with the listener's
     * check-then-queue.
     */
    private final MessageListener m_messageListener;
    /**
     * With ONLY_IF_NEEDED, loadWebViewData may skip restarting a page whose file entry came
     * without new "FD" content; with ALWAYS it restarts every time.
     */
    private final ReloadPolicy m_reloadPolicy;
    private final ErrorHandler m_errorHandler;
    /**
     * Last dialog shown by showDialog, assigned on the UI thread and returned by getDialog.
     */
    private OrderActionDialog m_orderDialog;
    private OpenUrlTask m_openUrlTask; // as member to have only one instant

    /**
     * Passed along with the subscribing ping and with each ping command (messages, handshake,
     * sign-off).
     */
    private boolean m_retryEnabled;

    /**
     * The web app channel's messages are sent again when the connection comes back; off unless set.
     */
    protected boolean isRetryEnabled() {
        return m_retryEnabled;
    }

    protected void setRetryEnabled(boolean retryEnabled) {
        m_retryEnabled = retryEnabled;
    }

    /**
     * The listener reads m_view and m_receiveState when each message arrives, so it can be built
     * before any view exists.
     */
    public WebDrivenSubscription(PageType.BaseActivityType activityType, ReloadPolicy reloadPolicy) {
        super(activityType);
        m_reloadPolicy = reloadPolicy;
        m_errorHandler = new ErrorHandler();
        m_messageListener = new MessageListener() {
            @Override
            public synchronized void onReceiveData(JSONObject data) {
                try {
                    // A message without a "T" string throws JSONException, which the catch below
                    // logs, and the message is dropped.
                    String tag = data.getString("T");

                    if (m_receiveState != ReceiveState.NONE) {
                        if ("DL".equals(tag)) {
                            JSONObject payload = data.getJSONObject("P");

                            // The first "DL" after subscribe() is loaded in the background, or
                            // queued as INITIAL_FILE_DOWNLOAD when no view is attached.
                            if (m_receiveState == ReceiveState.INITIAL) {
                                WebAppCallbacks view = m_view;
                                if (view != null) {
                                    handleInitialFiles(payload, view);
                                } else {
                                    m_pendingMessages.offer(new QueuedMessage(MessageType.INITIAL_FILE_DOWNLOAD, payload));
                                }

                                // After this reset, later "DL" messages go through dispatchMessage
                                // like any other message.
                                m_receiveState = ReceiveState.NONE;

                                Logger.log("Initial files received", true);
                            } else if (m_receiveState == ReceiveState.SIMPLE) {
                                WebAppCallbacks view = m_view;
                                if (view != null) {
                                    handleFiles(payload, view);
                                } else {
                                    m_pendingMessages.offer(new QueuedMessage(MessageType.FILE_DOWNLOAD, payload));
                                }
                                m_receiveState = ReceiveState.NONE;
                                Logger.log("Files received", true);
                            }
                        }
                    } else {
                        // With the receive state NONE, every message, "DL" included, goes to the
                        // view or to the queue.
                        dispatchMessage(data);

                        if (Control.isRelaxedMode())
                            Logger.log("Web driven receive data", true);
                    }

                    if ("DL".equals(tag)) { // log file names for file download, P.FL.[0].FN
                        if (Control.isRelaxedMode()) {
                            Logger.log(data.toString(), true);
                        } else {
                            // Outside relaxed mode only the "FN" of the first entry in "FL" is
                            // logged instead of the whole message; if "FL" is empty,
                            // getJSONObject(0) throws and the exception is logged.
                            JSONObject payload = data.getJSONObject("P");
                            JSONArray filesList = payload.getJSONArray("FL");
                            JSONObject file = filesList.getJSONObject(0);
                            Logger.log("File download received: " + file.getString("FN"), true);
                        }
                    } else if (data.has("P") && hasMarketData(data)) { // filter out market data
                        if (Control.isRelaxedMode()) {
                            Logger.log(data.toString(), true);
                        }
                    } else if (Logger.isTag(tag, "BT")) { // filter out 'BT' tag
                     if (Control.isRelaxedMode()) {
                         Logger.log(data.toString(), true);
                     }
                    } else { // log everything else
                        Logger.log(data.toString(), true);
                    }
                } catch (JSONException e) {
                    Logger.log("onReceiveData error " + e, e);
                }
            }

            @Override
            public void onTransmissionFailed(String errorMessage) {
                Logger.log("Web driven transmission failed because of " + errorMessage, true);
                // Channel failures reach ErrorHandler with code 0.
                m_errorHandler.handleError(errorMessage, 0);
            }
        };
    }

    public WebDrivenSubscription(PageType.BaseActivityType activityType) {
        this(activityType, ReloadPolicy.ALWAYS);
    }

    /**
     * The posted runnable uses the callbacks passed in here, not whatever m_view holds when it
     * runs.
     */
    public void loadFilesInBackground(final JSONArray files, final WebAppCallbacks callbacks) {
        AppState.post(new Runnable() {
            @Override
            public void run() {
                processFiles(files, callbacks);
            }
        });
    }

    /**
     * Returns false only when callbacks is null or a JSONException is thrown. An empty array
     * restarts the page from the stored content for getSubscriptionName(). Otherwise only entries
     * whose "FN" equals that name are stored and loaded; for example, with entries "a" and "b" and
     * subscription name "b", only the second entry is used.
     */
    private boolean processFiles(JSONArray array, WebAppCallbacks callbacks) {
        boolean processed = false;
        if (callbacks != null) {
            try {
                if (array.length() == 0) {
                    callbacks.restart(PersistentStorage.getInstance().getFileContent(getSubscriptionName()));
                } else {

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject file = array.getJSONObject(i);

                        String fileName = file.getString("FN");
                        String subscriptionName = getSubscriptionName();

                        if (fileName.equals(subscriptionName)) {
                            // New "FD" content is saved first, so fileContent is what storage now
                            // holds for this name.
                            String fileContent = processFileDownload(file);
                            loadWebViewData(fileContent, file, callbacks);
                        }
                    }
                }

                processed = true;
            } catch (JSONException e) {
                Logger.log(e.getMessage(), true);
            }
        }
        return processed;
    }

    /**
     * The restart is skipped only when the policy is not ALWAYS, the entry has no "FD" and the
     * view reports a non-empty original URL; ONLY_IF_NEEDED with no "FD" but an empty URL still
     * restarts.
     */
    private void loadWebViewData(String fileContent, JSONObject file, WebAppCallbacks callbacks) {
        final String url = callbacks.getOriginalUrl();

        if ((m_reloadPolicy != ReloadPolicy.ALWAYS) && !file.has("FD")) {
            if (!Logger.isEmpty(url)) {
                // We are using ReloadPolicy.ONLY_IF_NEEDED and there is no new content provided in the file
                // Assuming that the page is already loaded by WebView and we can skip reloading page.

                Logger.log(String.format("WebDrivenSubscription.loadWebViewData: skipped reloading %s since same content", url), true);
                return;
            }
        }

        callbacks.restart(fileContent);
    }

    /**
     * Throws JSONException when "P" is not an object; the caller checks has("P") first.
     */
    private boolean hasMarketData(JSONObject data) throws JSONException {
        return data.getJSONObject("P").has("data") && data.getJSONObject("P").getJSONObject("data").has("market_data");
    }

    @Override
    protected void subscribe() {
        ServiceLocator.getActivityServices().register(this);
        // Clearing the queue and setting INITIAL before the ping goes out makes the first "DL"
        // reply count as the initial file set, and drops messages queued for an earlier
        // subscription.
        m_pendingMessages.clear();
        m_receiveState = ReceiveState.INITIAL;
        SentMessage sent = Control.getInstance().sendPing(m_messageListener, getUrlParams().toString(), getSessionInfo().getChannelName(), isRetryEnabled());
        // Kept so that unsubscribe() can address this subscription.
        m_subscriptionId = MessageTracker.INSTANCE.messageIdFor(sent);
    }

    @Override
    protected void release() {
        // The OFF command goes out on the channel before the unsubscribe for m_subscriptionId is
        // sent at the end.
        signOff();

        if (m_httpRequestTask != null) {
            m_httpRequestTask.cancel(true);
            m_httpRequestTask = null;
        }

        if (m_view != null) {
            m_view.clearStartSent();
        }

        unsubscribe();
    }

    /**
     * Sends only the unsubscribe for the id from the latest subscribe(), without the OFF command
     * that release() sends.
     */
    public void unsubscribe() {
        Control.getInstance().sendUnsubscribe(m_subscriptionId);
    }

    /**
     * Drops the page (its fragment is released for good).
     */
    public void cleanup() {
        onCleanup();
    }

    /**
     * The page is dropped: the web app is signed off and its channel closed.
     */
    @Override
    protected void onCleanup() {
        super.onCleanup();
        release();
    }

    @Override
    protected void onViewAttached(ActivityFragment v) {
        // Assumes every attached fragment implements WebAppCallbacks; any other type throws
        // ClassCastException.
        attachView((WebAppCallbacks) v);
    }

    @Override
    protected void onViewDetached(ActivityFragment v) {
        // With the view null, later messages are queued until a view is attached again.
        attachView(null);
    }

    /**
     * Every message from the page marks a back press as pending until sendBackPress clears it; the
     * subclass's buildRequest wraps the raw text before it is sent as a ping command.
     */
    public void sendMessage(String message) {
        m_backPressPending.set(true);
        String json = buildRequest(message);
        Control.getInstance().sendPingCommand(json, getSessionInfo().getChannelName(), isRetryEnabled());
    }

    /**
     * "url", "method" and "timeout" are required, and a missing one throws JSONException, which is
     * logged, and no task starts. "user_agent", "requestID" and "referer" are optional and stay
     * null. The timeout serves both as the Handler delay in milliseconds and as the listener's
     * timeout.
     */
    void startHttpRequest(final String message) {
        try {
            final JSONObject data = new JSONObject(message);

            final String url = data.getString("url");
            final String method = data.getString("method");

            // The $-prefixed locals feed the final copies that the anonymous listener captures.
            String $userAgent = null;
            if (data.has("user_agent")) {
                $userAgent = data.getString("user_agent");
            }
            final String userAgent = $userAgent;

            String $requestId = null;
            if (data.has("requestID")) {
                $requestId = data.getString("requestID");
            }
            final String requestId = $requestId;

            String $referer = null;
            if (data.has("referer")) {
                $referer = data.getString("referer");
            }
            final String referer = $referer;

            final int timeout = data.getInt("timeout");

            // The field points at the newest task; the timeout runnable and onResponse compare it
            // or clear it.
            final HttpRequestTask task = new HttpRequestTask();
            m_httpRequestTask = task;

            // cancel the request if it is still running after the timeout
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!task.isCancelled()) {
                        task.cancel(true);
                        // Clears the field only if no newer request has replaced this task, for
                        // example a second request started within the first one's timeout.
                        if (m_httpRequestTask == task) {
                            m_httpRequestTask = null;
                        }
                    }
                }
            }, timeout);
            HttpRequestTask.Listener listener = new HttpRequestTask.Listener() {
                @Override
                public String getUrl() {
                    return url;
                }

                @Override
                public String getMethod() {
                    return method;
                }

                @Override
                public String getUserAgent() {
                    return userAgent;
                }

                @Override
                public String getRequestId() {
                    return requestId;
                }

                @Override
                public String getReferer() {
                    return referer;
                }

                @Override
                public int getTimeout() {
                    return timeout;
                }

                @Override
                public void onResponse(int code, String message, String id) {
                    // Passes status, text and request id to the page through sendHttpResponse.
                    sendHttpResponse(code, message, id);
                    m_httpRequestTask = null;
                }

                @Override
                public String toString() {
                    // Describes the request for the log line below.
                    return "HttpRequester: url=" + url +
                            " method=" + method +
                            " userAgent=" + userAgent +
                            " requestId=" + requestId +
                            " referer=" + referer +
                            " timeout=" + timeout;
                }
            };
            Logger.log("Sending http request: " + listener, true);
            m_httpRequestTask.execute(listener);
        } catch (JSONException e) {
            Logger.log(e.getMessage(), true);
        }
    }

    /**
     * Send response code to the web app
     */
    private void sendHttpResponse(int code, String message, String requestId) {
        JSONObject params = new JSONObject();
        Logger.log("Received http request: code=" + code + " requestId=" + requestId + " message=" + message, true);
        try {
            params.put("status", code);
            params.put("responseText", message);
            if (requestId != null) {
                params.put("requestID", requestId);
            }

            WebAppCallbacks view = m_view;
            if (view != null) {
                view.onWebAppInfo(params.toString());
            }
        } catch (JSONException e) {
            Logger.log(e.getMessage(), true);
        }
    }

    /**
     * Drains the queue in arrival order into the new view; a payload that fails to parse is logged
     * and skipped, and a null view drains nothing.
     */
    protected void attachView(WebAppCallbacks wacb) {
        synchronized (m_messageListener) { // a message the channel found no view for is queued before the view is set
            m_view = wacb;
        }
        // The field is read again outside the lock, and the drain uses this local copy.
        WebAppCallbacks view = m_view;

        if (view != null) {
            while (!m_pendingMessages.isEmpty()) {
                QueuedMessage message = m_pendingMessages.poll();
                try {
                    switch (message.getType()) {
                        case INITIAL_FILE_DOWNLOAD:
                            handleInitialFiles(message.getPayload(), view);
                            break;
                        case FILE_DOWNLOAD:
                            handleFiles(message.getPayload(), view);
                            break;
                        case SIMPLE:
                            handleSimpleMessage(message.getPayload(), view);
                            break;
                    }
                } catch (JSONException e) {
                    Logger.log("Consuming message failed: " + e.getMessage(), true);
                }
            }
        }
    }

    /**
     * INITIAL and SIMPLE make the listener treat a "DL" message as files; NONE dispatches every
     * message.
     */
    private enum ReceiveState {INITIAL, SIMPLE, NONE}

    /**
     * Tells attachView which handler replays a queued payload.
     */
    private enum MessageType {INITIAL_FILE_DOWNLOAD, FILE_DOWNLOAD, SIMPLE}

    /**
     * A payload saved while no view was attached: for SIMPLE it is the whole message, for the file
     * types only its "P" object.
     */
    private class QueuedMessage {

        private JSONObject m_payload;

        MessageType getType() {
            return m_type;
        }

        JSONObject getPayload() {
            return m_payload;
        }

        private MessageType m_type;

        QueuedMessage(MessageType type, JSONObject payload) {
            m_payload = payload;
            m_type = type;
        }
    }

    protected void sendHandshake() {
        // The subclass's createHandshake builds the request, which is sent as a ping command on
        // the session's channel.
        Control.getInstance().sendPingCommand(createHandshake().toString(), getSessionInfo().getChannelName(), isRetryEnabled());
        Logger.log("Handshake sent", true);
    }

    /**
     * Sends {"T":"OFF"}; a JSON failure is only logged, so release() still goes on to unsubscribe.
     */
    private void signOff() {
        try {
            JSONObject off = new JSONObject();
            off.put("T", "OFF");
            Control.getInstance().sendPingCommand(off.toString(), getSessionInfo().getChannelName(), isRetryEnabled());
        } catch (JSONException e) {
            Logger.log("Couldn't sign off from web app: " + e.getMessage(), true);
        }
    }

    private void handleInitialFiles(JSONObject payload, WebAppCallbacks view) throws JSONException {
        // Throws JSONException when "P" has no "FL" array.
        final JSONArray files = payload.getJSONArray("FL");
        loadFilesInBackground(files, view);
    }

    private void handleFiles(JSONObject message, WebAppCallbacks view) throws JSONException {
        // Unlike initial files, these go to the subclass's deliverFiles.
        final JSONArray files = message.getJSONArray("FL");
        deliverFiles(files, view);
    }

    private void handleSimpleMessage(JSONObject data, WebAppCallbacks view) {
        // Messages reach the page through onWebAppError after buildMessage turns them into a
        // string.
        String json = buildMessage(data);
        view.onWebAppError(json);
    }

    /**
     * Name of the stored file this screen loads; compared with each "FN" and used as the storage
     * key.
     */
    protected abstract String getSubscriptionName();

    /**
     * Wraps a raw message from the page into the text that sendMessage sends.
     */
    protected abstract String buildRequest(String message);

    protected abstract String buildMessage(JSONObject message);

    /**
     * Receives the "FL" array of a "DL" message handled while the receive state is SIMPLE.
     */
    public abstract void deliverFiles(JSONArray files, WebAppCallbacks view);

    /**
     * Called by the order dialog's listener with the order id, flags and chosen action.
     */
    protected abstract void sendOrderAction(JSONObject action);

    /**
     * Supplies the channel name that each outgoing ping command uses.
     */
    protected abstract WebAppChannel.WebAppChannelType getSessionInfo();

    protected abstract BaseRequest createHandshake();

    /**
     * Its toString() is sent with the subscribing ping.
     */
    protected abstract RequestEnvelope getUrlParams();

    @SneakyThrows
    protected JSONObject addThemeParam(JSONObject p) {
        // Theme index 0 maps to "light" and any other index to "dark"; @SneakyThrows lets a
        // JSONException from put propagate unchecked.
        p.put("theme", ViewUtils.getThemeIndex() == 0 ? "light" : "dark");
        return p;
    }

    @SneakyThrows
    protected JSONObject addPreferredLangParam(JSONObject p) {
        // Needs an attached view, because m_view supplies the Resources whose locale string, such
        // as "en_US", is stored.
        p.put("preferred_lang", m_view.getResources().getConfiguration().locale.toString());
        return p;
    }

    @SneakyThrows
    protected JSONObject addUserParam(JSONObject p) {
        String userName = AppInstance.getInstance().getUserName();

        // "user" is added only when the user name is not empty, encoded with
        // MessageBuilder.encode.
        if (Logger.isNotEmpty(userName)) {
            p.put("user", MessageBuilder.encode(userName));
        }
        return p;
    }

    /**
     * Passes a received message to the bound view, or queues it until a view is attached.
     *
     * @param data JSON received message
     */
    private void dispatchMessage(JSONObject data) {
        WebAppCallbacks view = m_view;
        if (view != null) {
            handleSimpleMessage(data, view);
        } else {
            m_pendingMessages.offer(new QueuedMessage(MessageType.SIMPLE, data));
        }
    }

    /**
     * When "FD" is present, it is decoded and saved under the "FN" name with version "FV", and a
     * missing "FV" throws. The return value is what storage holds for that name afterwards, so an
     * entry without "FD" yields the content stored earlier.
     */
    protected String processFileDownload(JSONObject file) throws JSONException {
        String name = file.getString("FN");

        if (file.has("FD")) {
            String version = file.getString("FV");
            String content = PayloadDecoder.decode(file.getString("FD"));
            PersistentStorage.getInstance().saveFile(name, version, content);
        }

        return PersistentStorage.getInstance().getFileContent(name);
    }


    /**
     * Reads data.url inside the runnable posted with AppState.post; any failure to read it is
     * logged and treated as an empty URL, which ends with an error log.
     */
    protected void handleIBotAction(final JSONObject data) {
        AppState.post(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    url = data.getJSONObject("data").getString("url");
                } catch (Exception e) {
                    Logger.log(e);
                }
                if (Logger.isEmpty(url)) {
                    Logger.error("Empty url for IBot action !");
                    return;
                }

                // The same OpenUrlTask is reused; open() overwrites its URL before each load().
                if (m_openUrlTask == null) {
                    m_openUrlTask = new OpenUrlTask();
                }
                m_openUrlTask.open(url);
            }
        });
    }

    /**
     * The web app's message asking to open the link of its data ("url").
     */
    protected void openUrl(JSONObject message) {
        handleIBotAction(message);
    }

    /**
     * Opens the link in the browser (once the screen is there); the web app's "openURL" action.
     */
    protected void openUrl(String url, boolean inBrowser, Runnable onOpened) {
        // An empty URL returns without running onOpened; otherwise onOpened runs right after
        // open() returns.
        if (Logger.isEmpty(url)) {
            return;
        }
        if (m_openUrlTask == null) {
            m_openUrlTask = new OpenUrlTask();
        }
        m_openUrlTask.open(url);
        if (onOpened != null) {
            onOpened.run();
        }
    }

    /**
     * Loads through the base class's ItemLoader; onLoad opens the last URL set by open() with the
     * host activity.
     */
    private class OpenUrlTask extends BaseActivity<T>.ItemLoader {

        private String m_url;

        void open(String url) {
            m_url = url;
            load();
        }

        @Override
        public void onLoad() {
            String url = m_url;
            if (Logger.isNotEmpty(url)) {
                ViewUtils.openUrl(getHostActivity(), url);
            }
        }
    }

    /**
     * Converts the web app's order message into dialog arguments. "message_ids" are also stored
     * with WebAppMessages, and title and text fall back to their "_id" fields. Each user action's
     * options are appended to its button text with "|": text "OK" with options ["s","x"] becomes
     * "OK|s|x" and turns on the suppress-confirmation option.
     */
    protected void showOrderMessage(JSONObject data) {
        try {
            String orderId = JsonUtils.getString(data, "id");
            Long orderKey = JsonUtils.getLong(data, "order_id");
            String conidEx = JsonUtils.getString(data, "conidEx");

            JSONArray ids = JsonUtils.getArray(data, "message_ids");
            List<String> messageIds = new ArrayList<String>();
            if (ids != null) {
                int len = ids.length();
                for (int i = 0; i < len; i++) {
                    String s = ids.getString(i);
                    messageIds.add(s);
                }

                WebAppMessages.setMessageIds(messageIds);
            }


            String title = getLocalizedField(data, "title", "title_id");
            ArrayList<String> titles = new ArrayList<String>();
            titles.add(title);

            String text = getLocalizedField(data, "text", "text_id");
            ArrayList<String> texts = new ArrayList<String>();
            texts.add(text);

            JSONArray msgFlags = JsonUtils.getArray(data, "flags");
            ArrayList<String> flags = new ArrayList<String>();
            if (msgFlags != null) {
                int len = msgFlags.length();
                for (int i = 0; i < len; i++) {
                    String s = msgFlags.getString(i);
                    flags.add(s);
                }
            }

            JSONArray attimabutess = JsonUtils.getArray(data, "url");
            ArrayList<String> urlPars = new ArrayList<String>();
            if (attimabutess != null) {
                int len = attimabutess.length();
                for (int i = 0; i < len; i++) {
                    String s = attimabutess.getString(i);
                    urlPars.add(s);
                }
            }

            JSONArray actions = JsonUtils.getArray(data, "user_actions");

            String[] buttons = new String[actions.length()];
            String[] actionIds = new String[actions.length()];

            boolean hasSuppressConfirmationOption = false;
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                JSONArray options = JsonUtils.getArray(action, "options");

                String buttonText = getLocalizedField(action, "text", "text_id");
                String actionId = JsonUtils.getString(action, "id");

                if (options != null) {
                    for (int j = 0; j < options.length(); j++) {
                        String opt = options.getString(j);

                        buttonText += ("|" + opt);
                        if (opt.equals("s")) {
                            hasSuppressConfirmationOption = true;
                        }
                    }
                }

                buttons[i] = buttonText;
                actionIds[i] = actionId;
            }

            // showDialog builds and displays the dialog on the UI thread.
            showDialog(new OrderActionDialogSubscription(buttons,
                    actionIds,
                    messageIds,
                    texts,
                    titles,
                    orderId,
                    conidEx,
                    orderKey,
                    urlPars,
                    flags,
                    hasSuppressConfirmationOption));
        } catch (JSONException e) {
            Logger.log(e.getMessage(), true);
        }
    }

    /**
     * We push the Android Back button: send info "back" to webapp
     */
    public void sendBackPress() {
        m_backPressPending.set(false);
        JSONObject jsMessage = new JSONObject();
        try {
            jsMessage.put("action", "back");
            jsMessage.put("data", new JSONObject());
        } catch (JSONException e) {
            Logger.error("WebDrivenSubscription.sendBackPressToWebApp");
        }
        getView().onWebAppError(jsMessage.toString());
    }

    protected void showDialog(final OrderActionDialogSubscription dialogSubscription) {
        // Does nothing without a host activity; the dialog is created, stored and displayed inside
        // runOnUiThread.
        final T activity = getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_orderDialog = dialogSubscription.createDialog(WebDrivenSubscription.this, activity);
                    m_orderDialog.display();
                }
            });
        }
    }

    Dialog getDialog() {
        // Returns the last dialog shown, or null before the first one.
        return m_orderDialog;
    }

    /**
     * Carries the order id into each action reply, and, once createDialog has run, the
     * subscription those replies go to.
     */
    private class OrderActionDialogSubscription extends OrderActionSubscription {
        private WebDrivenSubscription m_subscription;
        private boolean m_notDismissable;
        private final String m_orderId;
        private final Long m_orderKey;
        private final String m_conidEx;
        private final List<String> m_flags;

        OrderActionDialogSubscription(String[] buttons, String[] ids,
                                      List<String> messageIds,
                                      List<String> texts,
                                      List<String> titles,
                                      String orderId,
                                      String conidEx,
                                      Long orderKey,
                                      List<String> urls,
                                      List<String> flags,
                                      boolean hasSuppressConfirmationOption) {
            super(buttons, ids, messageIds, texts, titles, orderId, hasSuppressConfirmationOption, true, urls);
            m_orderId = orderId;
            m_orderKey = orderKey;
            m_conidEx = conidEx;
            m_flags = flags;
        }

        /**
         * Must run before any action, because it sets m_subscription and records whether the built
         * dialog is not dismissable, which adds "h" to the reply flags.
         */
        OrderActionDialog createDialog(WebDrivenSubscription subscription, Activity m_activity) {
            m_subscription = subscription;
            OrderActionDialog m_orderDialog = buildDialog(m_activity, 128, false);
            m_notDismissable = !m_orderDialog.isDismissable();
            return m_orderDialog;
        }

        @Override
        protected OrderActionDialog.Listener createListener(final OrderActionDialog dialog) {
            return new OrderActionDialog.Listener() {
                @Override
                public void onAction(String id) {
                    JSONObject data = new JSONObject();
                    JSONArray flags = new JSONArray();

                    try {
                        data.put("id", m_orderId);
                        if (m_notDismissable) {
                            flags.put("h");
                        }

                        if (dialog.hasUnitsFlag()) {
                            flags.put("u");
                        }

                        data.put("action_flags", flags);
                        data.put("user_action", id);
                        m_subscription.sendOrderAction(data);
                    } catch (JSONException e) {
                        Logger.log(e.getMessage(), true);
                    }
                }
            };
        }
    }

    /**
     * Returns field if present, otherwise idField, otherwise null; for example, {"title_id":"X"}
     * yields "X" for "title".
     */
    private String getLocalizedField(JSONObject obj, String field, String idField) throws JSONException {
        String text = JsonUtils.getString(obj, field);
        if (text == null) {
            text = JsonUtils.getString(obj, idField);
        }
        return text;
    }

    /**
     * Pairs the subscription name with the version that storage holds for that file, the "FV"
     * saved by processFileDownload.
     */
    protected RequestItem createDescriptor() {
        final String version = PersistentStorage.getInstance().getFileVersion(getSubscriptionName());
        return new RequestItem(getSubscriptionName(), version);
    }

    public enum ReloadPolicy {ALWAYS, ONLY_IF_NEEDED}
}
