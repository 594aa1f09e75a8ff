/*
 * Subscription for the BOT web app channel that translates between two message formats. Server
 * messages are JSON with a type code under T and a payload under P; web view messages are JSON
 * with an action and data. buildMessage turns server messages into web view messages, and
 * buildRequest turns web view messages into server messages; each returns null when nothing should
 * be passed on. messageId is shared state: it is taken from each BT and NA payload, sent in the
 * handshake, and while still null adds FORCE_SUBSCRIBE to the URL features. Origin, contract and
 * order data are set from outside and read only when the handshake is built.
 */
package atws.activity.ibbot;

import utils.Logger;

import webapp.BaseRequest;
import webapp.MessageType;
import webapp.RequestEnvelope;
import webapp.RequestItem;

import atws.activity.webdrv.WebAppCallbacks;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.shared.activity.base.PageType;
import atws.shared.activity.orders.OrderDataParcelable;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.UserPersistentStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IBBotBridge extends WebDrivenSubscription {

    /**
     * Static toggles shared by every bridge; they add DEFINE and RO_RW to the feature list the
     * next time the URL is built.
     */
    public static boolean defineEnabled = true;
    public static boolean readWriteEnabled = false;
    private String origin;
    private String conidEx;
    private OrderDataParcelable orderData;
    /**
     * Null until the first BT or NA message arrives; after that it holds the last MID seen.
     */
    private String messageId = null;

    public IBBotBridge(PageType.BaseActivityType id) {
        super(id);
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setConidEx(String conidEx) {
        this.conidEx = conidEx;
    }

    public void setOrderData(OrderDataParcelable orderData) {
        this.orderData = orderData;
    }

    @Override
    protected boolean isRetryEnabled() {
        return true;
    }

    @Override
    protected MessageType.WebAppChannelType getSessionInfo() {
        return MessageType.WebAppChannelType.BOT;
    }

    @Override
    protected BaseRequest createHandshake() {
        // Passes the current messageId, which is still null before any BT or NA message.
        return new IBBotStartParams("1", messageId, origin, conidEx, orderData);
    }

    @Override
    protected RequestEnvelope getUrlParams() {
        List<RequestItem> rd = new ArrayList<>();
        rd.add(createDescriptor());
        return new RequestEnvelope("1", rd, buildFeatureList());
    }

    private String buildFeatureList() {
        List<String> features = new ArrayList<>();
        ActivityTracker tracker = UserPersistentStorage.getInstance();
        // clearNewUser is called as soon as the mark is reported, so NEW_USER goes into one
        // feature list only, until the mark is set again.
        if (tracker != null && tracker.isNewUser()) {
            tracker.clearNewUser();
            features.add("NEW_USER");
        }
        if (messageId == null) {
            features.add("FORCE_SUBSCRIBE");
        }
        if (defineEnabled) {
            features.add("DEFINE");
        }
        if (readWriteEnabled) {
            features.add("RO_RW");
        }

        // enable Bot2.1 functionality
        features.add("BOT2_1");
        features.add("SSO");

        StringBuilder fl = new StringBuilder();
        // Joins the features with commas and no trailing separator. For example, the defaults with
        // no new user and no message id give FORCE_SUBSCRIBE,DEFINE,BOT2_1,SSO.
        for (int i = 0; i < features.size(); i++) {
            fl.append(features.get(i));
            if (i < features.size() - 1) {
                fl.append(",");
            }
        }

        return fl.toString();
    }

    @Override
    protected String buildMessage(JSONObject msg) {
        String msgStr = null;
        try {
            // A missing P or T throws JSONException, which is logged and makes the method return
            // null.
            JSONObject p = msg.getJSONObject("P");
            String type = msg.getString("T");
            JSONObject json = new JSONObject();

            if (type.equals("HS")) {
                boolean needAuth = false;
                if (p.has("FG")) {
                    // FG is a decimal bit mask: bit 0 clears the web view and bit 2 marks that
                    // auth is needed. For example, FG 5 (binary 101) does both.
                    int websession = Integer.parseInt(p.getString("FG"));
                    if ((websession & 1) == 1) {
                        signOff();
                    }
                    // Shift binds tighter than &, so this tests bit 2.
                    needAuth = (websession >> 2 & 1) == 1;
                }

                if (needAuth) {
                    String aid = p.getString("AID");
                    String ak = p.getString("AK");
                }

                // Each add helper returns the object to keep using, so the reassignments matter.
                JSONObject attribs = new JSONObject();
                attribs = addThemeParam(attribs);
                attribs = addPreferredLangParam(attribs);
                attribs = addUserParam(attribs);

                // Disable the microphone in the web app
                attribs.put("mic", false);
                attribs.put("size", 16);

                json.put("action", "setAttribs");
                json.put("data", attribs);
            } else if (type.equals("BT")) {
                messageId = p.getString("MID");
                JSONObject ct = p.getJSONObject("CT");
                json.put("action", "message");
                json.put("data", ct);
            } else if (type.equals("NA")) {
                // Handle action request from webapp
                messageId = p.getString("MID");
                String actionName = p.getString("action");
                if ("url-open".equals(actionName)) {
                    handleIBotAction(p);
                }
                // NA only updates messageId and may open a URL; nothing is posted to the web view.
                json = null;
            } else {
                json = null;
            }
            if (json != null) {
                msgStr = json.toString();
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage(), true);
        }
        return msgStr;
    }

    @Override
    protected String buildRequest(String msg) {
        String stringMsg = null;
        try {
            JSONObject json = new JSONObject();
            JSONObject p = new JSONObject();
            JSONObject jsonMessage = new JSONObject(msg);
            String action = jsonMessage.getString("action");
            JSONObject data = jsonMessage.getJSONObject("data");

            if (action.equals("userInput") || action.equals("action")) {
                json.put("T", "IN");
                json.put("P", data);
                stringMsg = json.toString();
            } else if (action.equals("vrStart") || action.equals("vrEnd")) {
                // do nothing
            } else if (action.equals("feedback")) {
                json.put("T", "FB");
                json.put("P", data);
                stringMsg = json.toString();
            } else if (action.equals("clientStarted")) {
                json.put("T", "AT");
                // Unlike IN and FB, whose payload is the data itself, AT wraps the data under CT.
                p.put("CT", data);
                json.put("P", p);
                stringMsg = json.toString();
            } else if (action.equals("openURL")) {
                String url = data.getString("url");
                // openURL is handled in the app and not sent to the server, so stringMsg stays
                // null, as it does for vrStart, vrEnd and unknown actions.
                openUrl(url, true, null);
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage(), true);
        }
        return stringMsg;
    }

    @Override
    public void deliverFiles(JSONArray files, WebAppCallbacks aInterface) {

    }

    @Override
    protected String getSubscriptionName() {
        return "index.html";
    }

    @Override
    protected void sendOrderAction(JSONObject order) {

    }

    /**
     * Posts a clear action to the web view; when no view is attached the request is dropped.
     */
    private void signOff() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", "clear");
        WebAppCallbacks aInterface = getView();
        if (aInterface != null) {
            aInterface.postMessage(json.toString());
        }
    }
}
