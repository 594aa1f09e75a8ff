/*
 * Bridges a web-driven settings page over the presets channel, converting messages between the
 * server's envelope format and the page. Incoming messages are unwrapped to their P payload, and
 * outgoing page messages are wrapped in an IN envelope. Both directions return null for input they
 * don't handle. The handshake adds no parameters, and the URL envelope carries one descriptor
 * item. Received files and order actions are only logged.
 */
package atws.activity.trades;

import utils.JsonUtils;
import utils.Logger;

import webapp.BaseRequest;
import webapp.MessageType;
import webapp.RequestEnvelope;
import webapp.RequestItem;

import atws.activity.webdrv.WebAppCallbacks;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.shared.activity.base.PageType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradingSettingsSubscription extends WebDrivenSubscription {
    public TradingSettingsSubscription(PageType.BaseActivityType pageType) {
        super(pageType);
    }

    @Override
    protected String getSubscriptionName() {
        return "settings.html";
    }

    @Override
    protected MessageType.WebAppChannelType getSessionInfo() {
        return MessageType.WebAppChannelType.PRESETS;
    }

    @Override
    protected BaseRequest createHandshake() {
        return new BaseRequest("1", null) {
            @Override
            protected void addParams(JSONObject json) {
            }
        };
    }

    @Override
    protected RequestEnvelope getUrlParams() {
        ArrayList<RequestItem> items = new ArrayList<RequestItem>();
        items.add(createDescriptor());
        return new RequestEnvelope("1", items, null);
    }

    @SuppressWarnings("DuplicateStringLiteralInspection")
    @Override
    protected String buildMessage(JSONObject msg) {
        String result = null;
        try {
            // A missing P or T makes these calls throw JSONException, which is logged and leaves
            // the result null.
            JSONObject content = msg.getJSONObject("P");
            String type = msg.getString("T");
            if (Logger.isDebug()) {
                Logger.debug(String.format("TradingSettingsSubscription.preProcessReceivedData: %s)", msg));
            }
            // Example: a BT message returns its P object as a string, HS returns null, and any
            // other type is logged with its P payload still returned.
            if (!Logger.isEqual(type, "BT")) {
                if (Logger.isSame(type, "HS")) {
                    content = null;
                } else {
                    Logger.warn(String.format("TradingSettingsSubscription.preProcessReceivedData: unexpected message type=\"%s\", %s", type, msg));
                }
            }
            if (content != null) {
                result = content.toString();
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage(), true);
        }
        return result;
    }

    @Override
    protected String buildRequest(String json) {
        JSONObject converted = null;
        try {
            JSONObject object = new JSONObject(json);
            String action = JsonUtils.getString(object, "action");
            // Only user_input actions are forwarded, with the page's whole object nested under P;
            // other actions and malformed JSON return null.
            if (Logger.isSame(action, "user_input")) {
                final JSONObject root = new JSONObject();
                root.put("T", "IN");
                root.put("V", "1");
                root.put("P", object);
                converted = root;
            } else {
                Logger.warn(String.format("TradingSettingsSubscription.preProcessSentData: ignoring action=%s(data=%s)", action, json));
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage(), true);
        }
        return converted != null ? converted.toString() : null;
    }
    @Override
    public void deliverFiles(JSONArray fileList, WebAppCallbacks consumer) {
        Logger.warn(String.format("TradingSettingsSubscription.filesReceived: fileList=%s, consumer=%s)", fileList, consumer));
    }

    @Override
    protected void sendOrderAction(JSONObject data) {
        Logger.warn(String.format("TradingSettingsSubscription.replyToPrompt: data=%s)", data));
    }
}
