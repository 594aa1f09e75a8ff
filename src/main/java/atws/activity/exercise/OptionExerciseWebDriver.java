/*
 * Drives the option-exercise web page over the OPTION_EXERCISE web-app channel, translating
 * between server messages and the page. Incoming messages are typed by their T field: BT passes
 * the P payload to the page, HS answers with a setAttribs reply carrying theme and preferred
 * language, and PR either closes the activity on the closetool parameter or shows an order prompt.
 * Outgoing page data is wrapped as IN for user_input and as AT for clientStarted. The account id
 * set beforehand goes into the handshake.
 */
package atws.activity.exercise;

import android.app.Activity;

import atws.activity.webdrv.CexRequest;
import atws.activity.webdrv.WebAppCallbacks;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.shared.activity.base.PageType.BaseActivityType;

import java.util.ArrayList;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JsonUtils;
import utils.Logger;

import webapp.BaseRequest;
import webapp.MessageType;
import webapp.RequestEnvelope;
import webapp.RequestItem;

public class OptionExerciseWebDriver extends WebDrivenSubscription {

    private String accountId;

    public void setAccountId(String aAccountId) {
        accountId = aAccountId;
    }

    OptionExerciseWebDriver(BaseActivityType activityType) {
        super(activityType);
    }

    @Override
    protected MessageType.WebAppChannelType getSessionInfo() {
        return MessageType.WebAppChannelType.OPTION_EXERCISE;
    }

    @Override
    protected BaseRequest createHandshake() {
        // The account id must be set before the handshake is built; otherwise null is passed.
        return new CexRequest("1", null, accountId);
    }

    @Override
    protected RequestEnvelope getUrlParams() {
        ArrayList<RequestItem> items = new ArrayList<RequestItem>();
        RequestItem item = createDescriptor();

        items.add(item);
        RequestEnvelope request = new RequestEnvelope("1", items, null);
        return request;
    }

    @Override
    protected String buildMessage(JSONObject dataObj) {
        // The message stays null for PR, for unknown types and after JSON errors, so only BT and
        // HS produce text for the page.
        String message = null;
        try {
            // P and T are both read before branching, so a message missing either one ends in the
            // catch with a null result.
            JSONObject data = dataObj.getJSONObject("P");
            String t = dataObj.getString("T");
            if (t.equals("BT")) {
                message = data.toString();
            } else if (t.equals("HS")) {
                JSONObject m = addPreferredLangParam(addThemeParam(new JSONObject()));
                JSONObject reply = new JSONObject();
                reply.put("action", "setAttribs");
                reply.put("data", m);
                message = reply.toString();
            } else if (t.equals("PR")) {
                String action = data.getString("action");
                JSONObject attribs = data.getJSONObject("data");
                if (Logger.areEqual(action, "server")) {
                    String param = JsonUtils.optString(attribs, "param");
                    // Only the exact closetool parameter finishes the activity, and only when
                    // getActivity returns one.
                    if (param != null && param.equals("tws://closetool/") ){
                        Activity a = getActivity();
                        if (a != null) {
                            a.finish();
                        }
                    }
    
                } else if (Logger.areEqual(action, "prompt")) {
                    showOrderMessage(attribs);
                }
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage(), true);
        }
        return message;
    }

    @Override
    protected String buildRequest(String dataStr) {
        // Actions other than user_input and clientStarted, and input that cannot be parsed, yield
        // null.
        try {
            JSONObject t = new JSONObject();
            JSONObject data = new JSONObject(dataStr);
            String action = data.getString("action");
            if (action.equals("user_input")) {
                t.put("T", "IN");
                t.put("P", data);
                return t.toString();
            } else if (action.equals("clientStarted")) {
                t.put("T", "AT");
                t.put("P", data);
                return t.toString();
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage(), true);
        }
        return null;
    }

    @Override
    protected String getSubscriptionName() {
        return "desktop.html";
    }

    @Override
    public void deliverFiles(JSONArray jsonArray, WebAppCallbacks webAppCallbacks) {
        // NOP
    }

    @Override
    @SneakyThrows
    protected void sendOrderAction(JSONObject orderAction) {
        JSONObject data = new JSONObject();
        data.put("action", "user_input");
        data.put("data", orderAction);
        sendMessage(data.toString());
    }
}
