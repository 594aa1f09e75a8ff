/*
 * Drives the Performance Details web page over the PERF web-app channel. On attach it binds to the
 * host activity's WebView wrapper and sends a handshake that carries the CEX value. It turns
 * incoming data into the "P" payload for the page and turns page actions into outgoing "IN"
 * messages. Detaching turns retries off and unbinds the view, and the next attach turns them back
 * on. setCexValue must run before the handshake for its value to go out, and isAllowed gates the
 * feature on WebView availability, a feature flag and market data availability.
 */
package atws.activity.performance;

import android.app.Activity;

import atws.shared.activity.base.BaseSubscription;

import utils.JsonUtils;
import utils.Logger;

import atws.activity.webdrv.WebAppCallbacks;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.shared.activity.base.PageType.BaseActivityType;
import atws.shared.ui.component.TwsWebView;

import java.util.ArrayList;

import account2.FeatureFlags;
import account2.MktDataAvailability;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import webapp.BaseRequest;
import webapp.RequestEnvelope;
import webapp.RequestItem;
import webapp.WebAppChannel.WebAppChannelType;

/**
 * Subscription processes WebApp interaction for 'Performance Details' feature.
 */
public class PerformanceDetailsWebAppSubscription extends WebDrivenSubscription {

    /**
     * Reference to host set in onActivityAttached.
     */
    private PerformanceDetailsHost host = null;

    /**
     * True between a detach and the next attach; tells onActivityAttached to turn retries back on.
     */
    private boolean resumePending;
    /**
     * Read only when createHandshake builds the handshake, so a later change affects only later
     * handshakes.
     */
    private String cexValue;


    public void setCexValue(String cexValue) {
        this.cexValue = cexValue;
    }

    public PerformanceDetailsWebAppSubscription() {
        super(BaseActivityType.DEFAULT, ReloadPolicy.ALWAYS);
    }

    /**
     * Notify subscription that host is going to be detached.
     */
    @Override
    protected void onActivityDetached(Activity activity) {
        // Retries stay off while no host is attached, and the view is detached by attaching null.
        setRetryEnabled(false);
        resumePending = true;
        host = null;
        attachView((WebAppCallbacks) null);
    }

    @Override
    protected void onActivityAttached(Activity hostActivity) {
        // Retries are turned back on only after an earlier detach, not on the first attach.
        if (resumePending) {
            setRetryEnabled(true);
            resumePending = false;
        }
        if (hostActivity instanceof PerformanceDetailsHost) {
            host = PerformanceDetailsHost.class.cast(hostActivity);
            bindGuiComponent(host.getWrapper());
        } else {
            // A host of any other type leaves host and the bound view as they were; after a detach
            // both are null.
            Logger.error(String.format("PerformanceDetailsWebAppSubscription.preBind: activity type %s isn't ready for Performance Details", hostActivity));
        }
    }

    private void bindGuiComponent(PerformanceDetailsWebViewWrapper wrapper) {
        if (wrapper != null) {
            // setSubscription also resumes the WebView, so binding restarts a page that the
            // wrapper's pause stopped.
            wrapper.setSubscription(this);
            attachView(wrapper);
        } else {
            // With no wrapper, a null view is attached instead.
            attachView((WebAppCallbacks) null);
            Logger.debug("PerformanceDetailsWebAppSubscription.bindGuiComponent: nothing to bind - GUI section could be disabled by user. ");
        }
    }

    @Override
    public void sendHandshake() {
        super.sendHandshake();
        // The host is told only after the base handshake has been sent; a detached subscription
        // has no host and skips this.
        if (host != null) {
            host.onSubscriptionStopped();
        }
    }

    @Override
    protected WebAppChannelType getSessionInfo() {
        return WebAppChannelType.PERF;
    }

    @Override
    protected String getSubscriptionName() {
        return "performance.html";
    }

    @Override
    protected RequestEnvelope getUrlParams() {
        ArrayList<RequestItem> requests = new ArrayList<RequestItem>();
        requests.add(createDescriptor());
        return new RequestEnvelope("1", requests, null);
    }

    @Override
    protected BaseRequest createHandshake() {
        // Uses whatever cexValue holds at call time, which may be null.
        return new PerformanceCexRequest(cexValue);
    }

    /**
     * Returns the "P" payload of the received data, or null if it is missing or empty.
     */
    @Override
    protected String buildMessage(JSONObject data) {
        String str = null;
        JSONObject p = null;
        try {
            // Example: {"T":"X","P":{"a":1}} gives {"a":1}, while an empty "P" object {} gives
            // null because its length is 0. A JSONException is logged and also gives null.
            p = JsonUtils.getJsonObject(data, "P");
            String type = JsonUtils.getString(data, "T");
            if (Logger.isLoggingEnabled()) {
                Logger.debug(String.format("PerformanceDetailsWebAppSubscription.preProcessReceivedData: type=%s (data=%s)", type, data));
            }
            if (p != null && p.length() > 0) {
                str = p.toString();
            }
        } catch (JSONException e) {
            Logger.logError(e.getMessage(), true);
        }

        return str;
    }

    /**
     * Wraps a "user_input" action from the page into an "IN" message; other actions are dropped.
     */
    @Override
    protected String buildRequest(String dataFromPage) {
        JSONObject data = null;
        String str = null;
        try {
            JSONObject pageData = new JSONObject(dataFromPage);
            final String action = JsonUtils.getString(pageData, "action");
            if (Logger.isDebugEnabled()) {
                Logger.debug(String.format("PerformanceDetailsWebAppSubscription.preProcessSentData: action=%s(data=%s)", action, dataFromPage));
            }

            // Example: {"action":"user_input","data":{...}} becomes
            // {"T":"IN","P":{"action":"user_input","data":{...}}}, so the whole page message,
            // parsed again, is the payload. "clientStarted", any other action and malformed JSON
            // all return null.
            if (Logger.matchesAction(action, "user_input")) {
                data = new JSONObject();
                data.put("T", "IN");
                data.put("P", new JSONObject(dataFromPage));
            } else if (Logger.matchesAction(action, "clientStarted")) {
                // dropped without logging
            } else {
                Logger.error(String.format("PerformanceDetailsWebAppSubscription.preProcessSentData: ignoring action=%s(data=%s)", action, dataFromPage));
            }
        } catch (JSONException e) {
            Logger.logError(e.getMessage(), true);
        }

        if (data != null) {
            str = data.toString();
        }

        return str;
    }

    @Override
    protected void sendOrderAction(JSONObject data) {
        // do nothing
    }

    @Override
    public void deliverFiles(JSONArray arr, WebAppCallbacks callbacks) {
        // do nothing
    }

    public void sendQuantityChange(String qty) throws JSONException {
        try {
            // Builds
            // {"action":"user_input","data":{"user_action":"quantity_change","context":{"quantity":qty}}},
            // the same action name buildRequest accepts from the page.
            JSONObject json1 = new JSONObject();
            JSONObject json2 = new JSONObject();
            JSONObject json3 = new JSONObject();
            json3.put("quantity", qty);
            json1.put("action", "user_input");
            json2.put("user_action", "quantity_change");
            json2.put("context", json3);
            json1.put("data", json2);
            sendMessage(json1.toString());
        } catch (Throwable thr) {
            // Any throwable, checked or not, is rethrown as it is rather than wrapped.
            throw sneakyThrow(thr);
        }
    }

    /**
     * The handshake of the order page (key) that shows the details.
     */
    public void sendHandshake(BaseSubscription.SubscriptionKey key) {
        // The key is ignored; this is the same handshake as the no-argument form, host
        // notification included.
        sendHandshake();
    }

    /**
     * The order screen goes away for good.
     */
    public void detach(Activity activity) {
        detachActivity(activity);
    }

    public void stop() {
        release();
    }

    /**
     * The details are shown where they are allowed: the contract's market data availability (ContractRecord.getAssetClass).
     */
    public static boolean isSupported(String assetClass) {
        // Delegates to isAllowed and passes the asset class as the ticker type.
        return isAllowed(assetClass);
    }

    public static boolean isAllowed(String tickerType) {
        final boolean res;
        // Without a WebView the result is always false and an error is logged; otherwise both the
        // feature flag and MktDataAvailability.isCodeDLower must hold.
        if (!TwsWebView.isWebViewAvailable()) {
            res = false;
            Logger.error("PerformanceDetailsWebAppSubscription.isAllowed: is restricted since WebView is missing on device, see \"TwsWebView.cookieManagerInit()\"");
        } else {
            res = FeatureFlags.isPerformanceDetailsEnabled() && MktDataAvailability.isCodeDLower(tickerType);
        }
        return res;
    }

    // rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
