/*
 * Bridges the combo builder web app and the server-side "combo.html" page. setComboData stores the
 * contract fields and loads saved settings, and createHandshake sends all of them as a
 * ComboRequest. buildMessage filters messages from the server before they reach the web app.
 * buildRequest parses web app actions: only user input is wrapped and returned for the server,
 * while the other actions are handled locally by opening screens on the UI thread, saving settings
 * or closing the activity. The symbol and secType fields are reused when the order ticket or
 * contract details screen opens, and settings is replaced on save so the next handshake carries
 * the new values.
 */
package atws.activity.combo.webapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import utils.JsonUtils;
import utils.Logger;

import atws.activity.webdrv.WebAppCallbacks;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.shared.activity.base.PageType;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.PreferenceStore;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.services.ServiceLocator;

import webapp.BaseRequest;
import webapp.MessageType;
import webapp.RequestEnvelope;
import webapp.RequestItem;

import contract.ContractId;
import contract.SecType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppComboSubscription extends WebDrivenSubscription<WebAppComboActivity> {
    private String symbol;
    private String conid;
    private String exchange;
    private String underlyingSecType;
    private String secType;
    /**
     * Parsed from the stored "comboui.setting" preference, or null when no entry exists; it is
     * replaced by the data of a save action.
     */
    private JSONObject settings;

    public WebAppComboSubscription(Activity activity) {
        super(PageType.fromActivity(activity), ReloadPolicy.ALWAYS);
    }

    public void setComboData(String conid, String symbol, String undSecType, String exch, String secType) {
        this.conid = conid;
        this.symbol = symbol;
        underlyingSecType = undSecType;
        exchange = exch;
        this.secType = secType;

        // Settings are only read from this fixed key, even though a save action may write under
        // another key; such a save reaches this object only through the settings field.
        PreferenceStore store = UserPersistentStorage.instance().preferences();
        PreferenceStore.Entry pref = store.get("comboui.setting");
        try {
            // If the stored text does not parse, the assignment is skipped, so settings keeps its
            // earlier value (null on the first call) and a warning is logged.
            settings = pref != null ? new JSONObject(pref.getValue()) : null;
        } catch (JSONException e) {
            Logger.warning("WebAppComboSubscription.comboData: failed to create JSON from " + pref);
        }
        if (Logger.isDebugEnabled()) {
            Logger.log(String.format("WebAppComboSubscription.comboData: using '%s' for as combo settings", pref != null ? pref : "null"), true);
        }
    }

    /**
     * Server side page name
     */
    @Override
    protected String getSubscriptionName() {
        return "combo.html";
    }

    /**
     * Web app channel type of this subscription
     */
    @Override
    protected MessageType.WebAppChannelType getSessionInfo() {
        return MessageType.WebAppChannelType.COMBO;
    }

    /**
     * First message to send to the server side
     */
    @Override
    protected BaseRequest createHandshake() {
        // Uses the fields from setComboData, so that method must run before the handshake is
        // built.
        return new ComboRequest(conid, symbol, underlyingSecType, exchange, secType, settings);
    }

    /**
     * Request envelope holding the default request item
     */
    @Override
    protected RequestEnvelope getUrlParams() {
        List<RequestItem> reqItems = new ArrayList<RequestItem>();
        // The envelope holds exactly one item, the default descriptor.
        reqItems.add(createDescriptor());
        return new RequestEnvelope("1", reqItems, null);
    }

    /**
     * Process data received from the server side:
     * return message to send to the WebApp
     */
    @Override
    protected String buildMessage(JSONObject requestJSON) {
        // For example, {"T":"BT","P":{...}} returns the text of P, "HS" returns null, "IN" with an
        // empty P returns null, and "IN" with a non-empty P falls into the last branch and is
        // logged and dropped.
        String ret = null;
        try {
            // "P" is read before the type is checked, so a message of any type without an object
            // under "P" throws, is logged, and yields null.
            JSONObject mainJSON = requestJSON.getJSONObject("P");
            String type = requestJSON.getString("T");

            if (Logger.isDebugEnabled()) {
                Logger.debug(String.format("WebAppComboSubscription.preProcessReceivedData: type=%s (data=%s)", type, requestJSON));
            }
            if (Logger.isEqual(type, "HS")) {
                mainJSON = null;
            } else if (Logger.isSameText(type, "BT") || Logger.isSameText(type, "PR")) {
                // Passed to the WebApp as is
            } else if (Logger.isSameText(type, "IN") && mainJSON.length() == 0) {
                // Empty input - skipping
                mainJSON = null;
            } else {
                Logger.warning(String.format("WebAppComboSubscription.preProcessReceivedData: unexpected message type=\"%s\", %s", type, requestJSON));
                mainJSON = null;
            }
            // A null result means nothing is forwarded to the web app.
            ret = mainJSON != null ? mainJSON.toString() : null;
        } catch (JSONException je) {
            Logger.log(je.getMessage(), true);
        }
        return ret;
    }

    /**
     * Process JSON data sent by the WebApp:
     * return message to send to the server side, or null
     */
    @Override
    protected String buildRequest(String dataFromWebApp) {
        // Stays null for every action except user_input, so only user input produces a message for
        // the server.
        JSONObject messageJSONObject = null;
        try {
            JSONObject requestJSON = new JSONObject(dataFromWebApp);
            String action = JsonUtils.optString(requestJSON, "action");
            JSONObject data = JsonUtils.optObject(requestJSON, "data");
            if (Logger.isTraceEnabled()) {
                Logger.debug(String.format("WebAppComboSubscription.preProcessSentData: action=%s(data=%s)", action, dataFromWebApp));
            }
            if (Logger.isEqual(action, "clientStarted")) {
                // Skip all initial Web calls
            } else if (Logger.isEqual(action, "user_input")) {
                // Wrap user input for the server side
                messageJSONObject = new JSONObject();
                // The whole original request, including its action and data, goes under "P", with
                // type "IN" and "V" "1".
                messageJSONObject.put("T", "IN");
                messageJSONObject.put("V", "1");
                messageJSONObject.put("P", requestJSON);
            } else if (Logger.isEqual(action, "add_to_watchlist")) {
                // The array is read from data; if it is missing, only a warning is logged and no
                // dialog opens.
                JSONArray conids = JsonUtils.optArray(data, "conidEx");
                if (conids != null) {
                    addToWatchlist(conids);
                } else {
                    Logger.warning(String.format("WebAppComboSubscription.preProcessSentData: '%s' failed due empty ConidEx (data=%s)", action, dataFromWebApp));
                }
            } else if (Logger.isEqual(action, "quote_details")) {
                String conid = JsonUtils.optString(data, "conidEx");
                if (Logger.isNotEmpty((CharSequence) conid)) {
                    openContractDetails(conid);
                } else {
                    Logger.warning(String.format("WebAppComboSubscription.preProcessSentData: '%s' failed due empty ConidEx (data=%s)", action, dataFromWebApp));
                }
            } else if (Logger.isEqual(action, "trade_contract")) {
                String conidEx = JsonUtils.optString(data, "conidEx");
                String side = JsonUtils.optString(data, "action");
                // Both the contract and the side are required; "source" is optional and is passed
                // through as the order origin.
                if (Logger.isNotEmpty((CharSequence) conidEx) && Logger.isNotEmpty((CharSequence) side)) {
                    String source = JsonUtils.optString(data, "source");
                    tradeContract(side, conidEx, source);
                } else {
                    Logger.warning(String.format("WebAppComboSubscription.preProcessSentData: '%s' failed due ConidEx or Side missing (data=%s)", action, dataFromWebApp));
                }
            } else if (Logger.isEqual(action, "save_settings_local") || Logger.isSameText(action, "saveComboSettings")) {
                // The key comes from the top-level request, not from data; when it is empty, the
                // default key is used, which is the same key setComboData reads.
                String key = JsonUtils.optString(requestJSON, "key");
                if (Logger.isEmpty((CharSequence) key)) {
                    key = "comboui.setting";
                }
                // After the default is applied the key is never empty, so only missing data
                // reaches the warning.
                if (Logger.isNotEmpty((CharSequence) key) && data != null) {
                    ActivityTracker store = UserPersistentStorage.instance();
                    // The entry is written to the preferences and saved at once; settings is
                    // updated as well, so a later handshake sends the new values.
                    store.preferences().put(new PreferenceStore.Entry(key, data.toString()));
                    store.save();
                    settings = data;
                } else {
                    Logger.warning(String.format("WebAppComboSubscription.preProcessSentData: '%s' failed no data (data=%s)", action, dataFromWebApp));
                }
            } else if (Logger.isEqual(action, "back")) {
                // The message, if any, is shown as a toast first; then an exit value of "1" or
                // "true" closes the activity with a result. Without an activity nothing happens.
                String exit = JsonUtils.optString(data, "exit");
                String msg = JsonUtils.optString(data, "message");
                WebAppComboActivity a = activity();
                if (a != null) {
                    if (Logger.isNotEmpty((CharSequence) msg)) {
                        Toast.makeText(a, msg, Toast.LENGTH_LONG).show();
                    }
                    if (Logger.isSameText(exit, "1") || Logger.isSameText(exit, "true")) {
                        a.closeWithResult();
                    }
                }
            } else {
                Logger.warning(String.format("WebAppComboSubscription.preProcessSentData: ignoring action=%s(data=%s)", action, dataFromWebApp));
            }
        } catch (JSONException je) {
            // Malformed JSON from the web app is logged, and the method returns null.
            Logger.log(je.getMessage(), true);
        }
        return messageJSONObject != null ? messageJSONObject.toString() : null;
    }

    /**
     * Buy or Sell called Order Ticket with properly
     * initialized "Side" and prefined contract taken
     * from received data
     */
    private void tradeContract(final String action, final String conidEx, final String source) {

        // If no activity is attached, the request is dropped; otherwise the intent is built and
        // started on the UI thread.
        final WebAppComboActivity activity = activity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first character of the side is passed; for example, "BUY" becomes
                    // 'B'. The check in buildRequest ensures the side is not empty.
                    char c = action.charAt(0);
                    // A combo contract is opened as BAG; any other contract uses the secType given
                    // to setComboData, and the symbol is always the screen's symbol.
                    String secType2 = new ContractId(conidEx).isCombo() ? SecType.BAG.getCode() : secType;
                    ContractSelectedParcelable cd = new ContractSelectedParcelable(conidEx, symbol, null, secType2,
                            null, null, null, null, null, null, null);
                    Intent orderTicketIntent = new Intent(activity, ServiceLocator.instance().orderActivity());
                    orderTicketIntent.putExtra("atws.contractdetails.data", cd);
                    orderTicketIntent.putExtra("atws.act.contractdetails.orderSide", c);
                    orderTicketIntent.putExtra("atws.act.contractdetails.orderOrigin", source);
                    activity.startActivity(orderTicketIntent);
                    Logger.debug(String.format("WebAppComboSubscription.tradeContract: action '%s', conidEx '%s'", c, conidEx));
                }
            });
        }
    }

    /**
     * Show contract details activity
     */
    private void openContractDetails(final String conidEx) {
        // If no activity is attached, nothing opens; the intent is built on the UI thread.
        final Activity activity = activity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same security type rule as tradeContract: BAG for a combo,
                    // otherwise the screen's secType.
                    String secType2 = new ContractId(conidEx).isCombo() ? SecType.BAG.getCode() : secType;
                    ContractSelectedParcelable cd = new ContractSelectedParcelable(conidEx, symbol, null, secType2, null, null, null, null, null, null, null);
                    Intent atIntent = new Intent(activity, ServiceLocator.instance().contractDetailsActivity());
                    atIntent.putExtra("atws.contractdetails.data", cd);
                    activity.startActivity(atIntent);
                }
            });
        }
    }

    /**
     * Show "Add to Watchlist" dialog for the given contracts
     */
    private void addToWatchlist(final JSONArray conids) {

        final WebAppComboActivity a = activity();
        if (a != null) {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Entries that cannot be read as strings are logged and skipped, so the dialog
                    // still opens with the rest.
                    ArrayList<String> cids = new ArrayList<String>();
                    for (int i = 0; i < conids.length(); i++) {
                        try {
                            cids.add(conids.getString(i));
                        } catch (JSONException e) {
                            Logger.error("WebAppComboSubscription.addToWatchlist", e);
                        }
                    }
                    Bundle dlgParams = new Bundle();
                    // This key and the dialog id must match what
                    // WebAppComboActivity.onCreateDialog and onPrepareDialog expect.
                    dlgParams.putStringArrayList("atws.activity.conidExchange", cids);
                    a.showDialog(127, dlgParams);
                }
            });
        }
    }

    /**
     * Not supported here: only logs the request
     */
    @Override
    public void deliverFiles(JSONArray fileList, WebAppCallbacks consumer) {
        Logger.warning(String.format("WebAppComboSubscription.filesReceived: fileList=%s, consumer=%s)", fileList, consumer));
    }

    /**
     * Not supported here: only logs the data
     */
    @Override
    protected void sendOrderAction(JSONObject orderJSON) {
        Logger.warning(String.format("WebAppComboSubscription.replyToPrompt: data=%s)", orderJSON));
    }
}
