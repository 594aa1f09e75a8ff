/*
 * Runs the swift.html web app over the SWIFT channel for one contract and relays messages between
 * the page and native code. buildMessage maps each envelope, with its type under T and its payload
 * under P, to the reply string it returns, or to null. buildRequest wraps outgoing page actions
 * into typed envelopes, or turns twsaction messages into listener calls. The last working quantity
 * is cached, so a fragment that attaches later receives it at once in onViewAttached. subscribe
 * and release pair a quote listener on the contract record; the listener removes itself once
 * average volume text arrives.
 */
package atws.activity.swiftorder;

import android.app.Activity;

import account2.ContractRecord;
import account2.Control;

import utils.JsonUtils;
import utils.Logger;

import webapp.BaseRequest;
import webapp.MessageType;
import webapp.RequestEnvelope;
import webapp.RequestItem;

import atws.activity.base.ActivityFragment;
import atws.activity.webdrv.CexRequest;
import atws.activity.webdrv.WebAppCallbacks;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.shared.activity.base.PageType;
import atws.shared.quotes.QuoteListener;
import atws.shared.quotes.QuoteListenerCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import columns.ColumnIds;
import columns.ColumnSet;

public class SwiftOrderSubscription extends WebDrivenSubscription {

    /**
     * Set by the fragment before subscribing; used by the handshake and by the contract lookup in
     * subscribe.
     */
    private String conidExchange;
    private final ColumnSet columns = new ColumnSet(ColumnIds.SWIFT_ORDER);
    private QuoteListener quoteSubscription;
    private ContractRecord orderSubscription;
    private SwiftOrderListener listener;
    /**
     * Last value taken from contract_data messages; it is null when the latest one had no
     * working_qty.
     */
    private String workingQty = null;

    SwiftOrderSubscription(PageType.BaseActivityType type) {
        super(type);
    }

    public void setConidExchange(String conidExchange) {
        this.conidExchange = conidExchange;
    }

    private void setListener(SwiftOrderListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getSubscriptionName() {
        return "swift.html";
    }

    @Override
    protected MessageType.WebAppChannelType getSessionInfo() {
        return MessageType.WebAppChannelType.SWIFT;
    }

    @Override
    protected BaseRequest createHandshake() {
        // The handshake carries conidExchange, so setConidExchange must have run before the
        // subscription opens.
        return new CexRequest("1", null, conidExchange);
    }

    @Override
    protected RequestEnvelope getUrlParams() {
        List<RequestItem> urlParams = new ArrayList<>();
        RequestItem descriptor = createDescriptor();
        urlParams.add(descriptor);

        // The URL parameters hold a single descriptor item.
        return new RequestEnvelope("1", urlParams, null);
    }

    @Override
    public void deliverFiles(JSONArray v, WebAppCallbacks callbacks) {
    }

    @Override
    protected String buildMessage(JSONObject json) {
        try {
            JSONObject out = null;
            // Both P and T are required for every type; a missing key throws JSONException, which
            // is logged and yields null.
            JSONObject payload = json.getJSONObject("P");
            String type = json.getString("T");

            // HS is answered with a setAttribs action carrying the theme and preferred-language
            // parameters.
            if (type.equals("HS")) {
                JSONObject jsonControlParams;
                jsonControlParams = new JSONObject();
                jsonControlParams = addThemeParam(jsonControlParams);
                jsonControlParams = addPreferredLangParam(jsonControlParams);

                out = new JSONObject();
                out.put("action", "setAttribs");
                out.put("data", jsonControlParams);
            } else if (type.equals("BT")) {
                // BT payloads are passed through unchanged.
                out = payload;
            } else if (type.equals("BC")) {
                String action = payload.getString("action");
                JSONObject data = payload.getJSONObject("data");
                // For contract_data, data {"working_qty":"3"} stores "3" and the orders label
                // gains " (3)". Data without the key resets the cache to null, which shows the
                // bare label.
                if (Logger.isEqual(action, "contract_data")) {
                    if (data.has("working_qty")) {
                        workingQty = data.getString("working_qty");
                    } else {
                        workingQty = null;
                    }
                    if (listener != null) {
                        listener.setWorkingQty(workingQty);
                    }
                }
                // broadcasts are answered with an empty object
                out = new JSONObject();
            } else if (type.equals("PR")) {
                String action = payload.getString("action");
                JSONObject data = payload.getJSONObject("data");

                if (Logger.isEqual(action, "prompt")) {
                    showOrderMessage(data);
                } else if (Logger.isEqual(action, "server")) {
                    String param = JsonUtils.optString(data, "param");
                    if (param != null && param.equals("tws://closetool/")) {
                        final Activity activity = getHostActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }

            // PR and unknown types leave out null, so null is returned.
            return out != null ? out.toString() : null;
        } catch (JSONException e) {
            Logger.error(e.getMessage(), true);
        }

        return null;
    }

    @Override
    protected void sendOrderAction(JSONObject params) {
        try {
            JSONObject jsonMessage = new JSONObject();
            // The parameters are sent under data in a user_msg_input action.
            jsonMessage.put("action", "user_msg_input");
            jsonMessage.put("data", params);

            sendMessage(jsonMessage.toString());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    @Override
    protected String buildRequest(final String data) {
        try {
            JSONObject out = new JSONObject();
            JSONObject jsonSrvData = new JSONObject(data);
            String action = jsonSrvData.getString("action");

            // user_input and user_msg_input go out as IN envelopes, and client_started goes out as
            // AT, each with the whole message as payload. Every other action returns null.
            if (action.equals("user_input") || action.equals("user_msg_input")) {
                out.put("T", "IN");
                out.put("P", jsonSrvData);
                return out.toString();
            } else if (action.equals("client_started")) {
                out.put("T", "AT");
                out.put("P", jsonSrvData);
                return out.toString();
            } else if (action.equals("twsaction")) {
                // twsaction is not forwarded. Its data.user_action, consolidated or snapshot,
                // becomes a listener call. A data object without user_action throws, and the
                // exception is logged.
                JSONObject d = JsonUtils.optJsonObject(jsonSrvData, "data");
                if (d != null) {
                    String user_action = d.getString("user_action");
                    if (listener != null) {
                        if (user_action.equals("consolidated")) {
                            listener.onConsolidatedReceived();
                        } else if (user_action.equals("snapshot")) {
                            listener.onSnapshotReceived();
                        }
                    }
                }
            } else if (!Logger.isEmpty(action)) {
                Logger.warn(String.format("SwiftOrderSubscription.preProcessSentData: ignoring type=" +
                        "%s( data=%s )", action, data));
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage(), true);
        }
        return null;
    }

    @Override
    protected void subscribe() {
        super.subscribe();

        // The record is looked up once per subscribe and kept, so that release removes the
        // listener from the same record.
        orderSubscription = Control.getInstance().findContractSimple(conidExchange);
        quoteSubscription = new QuoteListener(new QuoteListenerCallback() {
            @Override
            public void onContractUpdate(ContractRecord rec) {
                // Once the record has average volume text, the listener detaches itself, so these
                // quotes flow only until that field arrives.
                if (rec.getAvgVolumeText() != null) {
                    orderSubscription.remove(quoteSubscription);
                }
            }
        }, columns);
        orderSubscription.add(quoteSubscription);
    }

    @Override
    protected void release() {
        super.release();
        // Relies on subscribe having set both fields.
        orderSubscription.remove(quoteSubscription);
    }

    @Override
    protected void onViewAttached(ActivityFragment fragment) {
        // The cast requires the attached fragment to implement SwiftOrderListener. Pushing the
        // cached quantity at once brings a newly attached view up to date.
        setListener((SwiftOrderListener)fragment);
        listener.setWorkingQty(workingQty);
        super.onViewAttached(fragment);
    }

    @Override
    protected void onViewDetached(ActivityFragment fragment) {
        // While no view is attached, the listener is null, and the null checks in buildMessage and
        // buildRequest skip the callbacks.
        setListener(null);
        super.onViewDetached(fragment);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
