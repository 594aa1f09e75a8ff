/*
 * Links the "columns.html" web page on the COLUMN channel with the native layout store.
 * createHandshake sends the layout's current columns, built from the id and type that setLayout
 * stored, so setLayout must run first. buildMessage passes only the payloads of "BT" messages on
 * to the page. buildRequest turns page actions into outgoing messages or local work:
 * "clientStarted" becomes an "AT" message, and "selection" saves the columns and closes the
 * screen. saveSelectedColumns replaces the layout's columns and writes the watchlist config.
 */
package atws.activity.columnchooser;

import android.widget.Toast;

import utils.JsonUtils;
import utils.Logger;

import webapp.BaseRequest;
import webapp.MessageType;
import webapp.RequestEnvelope;
import webapp.RequestItem;

import atws.activity.webdrv.WebAppCallbacks;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.app.R;
import atws.shared.activity.base.PageType;
import atws.shared.activity.watchlistsync.WatchlistConfig;
import atws.shared.app.AppUtils;
import atws.shared.columns.WebAppColumn;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.ColumnLayoutType;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.ColumnLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppColumnsChooserSubscription extends WebDrivenSubscription<WebAppColumnsChooserActivity> {
    /**
     * These are read by the handshake and again when a selection is saved.
     */
    private String layoutId;
    private String layoutType;

    public void setLayout(String layoutId2, String layoutType2) {
        layoutId = layoutId2;
        layoutType = layoutType2;
    }

    public WebAppColumnsChooserSubscription(PageType.BaseActivityType activityType) {
        super(activityType, ReloadPolicy.ONLY_IF_NEEDED);
    }

    @Override
    protected String getSubscriptionName() {
        return "columns.html";
    }

    @Override
    protected MessageType.WebAppChannelType getSessionInfo() {
        return MessageType.WebAppChannelType.COLUMN;
    }

    @Override
    protected BaseRequest createHandshake() {
        BaseRequest handshakeMessage = new WebAppColumnsChooserHandshakePayload(layoutId, layoutType);
        if (Logger.isDebugEnabled()) {
            Logger.debug("WebAppColumnsChooserSubscription.handshakePayload: " + handshakeMessage.toString());
        }
        return handshakeMessage;
    }

    @Override
    protected RequestEnvelope getUrlParams() {
        List<RequestItem> _descriptors = new ArrayList<RequestItem>();
        _descriptors.add(createDescriptor());

        // The page request carries exactly one descriptor, the one from createDescriptor.
        return new RequestEnvelope("1", _descriptors, null);
    }

    @Override
    protected String buildMessage(JSONObject payloadOrig) {
        String processedOutputData = null;
        try {
            // Both "P" and "T" are required; if either is missing, the JSONException is logged and
            // null is returned.
            JSONObject payload = payloadOrig.getJSONObject("P");
            String type = payloadOrig.getString("T");
            if (Logger.isDebugEnabled()) {
                Logger.debug(String.format("WebAppColumnsChooserSubscription.preProcessReceivedData: %s)", payloadOrig));
            }
            // "BT" is matched ignoring case, while "HS" must match exactly; "HS" and unknown types
            // produce null.
            if (Logger.equalsIgnoreCase(type, "BT")) {
                // payload is passed on as is
            } else if (Logger.areEqual(type, "HS")) {
                payload = null;

            } else {
                Logger.warning(String.format("WebAppColumnsChooserSubscription.preProcessReceivedData: unexpected message type=\"%s\", %s", type, payloadOrig));
                payload = null;
            }
            if (payload != null) {
                processedOutputData = payload.toString();
            }
        } catch (JSONException e) {
            Logger.log(e.getMessage(), true);
        }

        return processedOutputData;
    }

    @Override
    protected String buildRequest(String dataOrig) {
        String outData = null;
        JSONObject outJson = null;
        try {
            if (Logger.isDebugEnabled()) {
                Logger.log(String.format("WebAppColumnsChooserSubscription.preProcessSentData: %s ", dataOrig), true);
            }

            // Input that is not a JSON object throws here, and the result is null.
            JSONObject inJson = new JSONObject(dataOrig);
            String action = JsonUtils.optString(inJson, "action");
            JSONObject inJsonData = JsonUtils.optJSONObject(inJson, "data");
            if (Logger.areEqual(action, "clientStarted")) {
                // With data {"x":1}, the result is {"T":"AT","P":{"CT":{"x":1}}}; without data
                // nothing is sent back.
                if (inJsonData != null) {
                    outJson = new JSONObject();
                    outJson.put("T", "AT");
                    JSONObject payload = new JSONObject();
                    payload.put("CT", inJsonData);

                    outJson.put("P", payload);
                } else {
                    outJson = null;
                }
                // This runs after the reply is built, so if sendLoggerLevel throws, the catch logs
                // it and the reply is still returned.
                String model = AppUtils.deviceInfo().model();
                if (AppUtils.isSamsung() && (model.startsWith("SM-G960") || model.startsWith("SM-G965"))) {
                    sendLoggerLevel();
                }
            } else if (Logger.areEqual(action, "selection")) {
                // The activity may be null; the columns are saved anyway, and only the toast and
                // the close are skipped.
                WebAppColumnsChooserActivity activity = activity();

                JSONArray selectedColumns = inJsonData != null ? JsonUtils.optJSONArray(inJsonData, "selected_columns") : null;
                // A missing or empty array saves nothing and shows a failure toast instead.
                if (selectedColumns != null && selectedColumns.length() > 0) {
                    saveSelectedColumns(layoutId, layoutType, selectedColumns);
                } else {
                    final String error = String.format("WebAppColumnsChooserHandshakePayload.saveSelectedColumns failed: empty structure \"%s->%s\"-> %s", layoutId, layoutType, inJson);
                    Logger.warning(error);
                    if (activity != null) {
                        Toast.makeText(activity, StringResources.getString(R.string.FAILED_TO_SAVE_COLUMNS), Toast.LENGTH_LONG).show();
                    }

                }
                // The screen closes whether or not the save happened.
                if (activity != null) {
                    activity.closeWithResult();
                }
            } else if (Logger.areEqual(action, "beep")) {
                outJson = null;
            } else if (Logger.areEqual(action, "url-open")) {
                openUrl(inJson);
                outJson = null;
            } else if ("logEntry".equals(action)) {
                String message = inJsonData.getString("message");
                Logger.log(message, true);
                outJson = null;
            } else {
                // Unknown actions log a warning, while an empty or missing action is dropped
                // silently; neither sends anything.
                if (!Logger.isEmpty(action)) {
                    Logger.warning(String.format("WebAppColumnsChooserSubscription.preProcessSentData: ignoring \"%s\"", dataOrig));
                }
                outJson = null;
            }
        } catch (JSONException e) {
            Logger.log(e.getMessage(), true);
        }
        if (outJson != null) {
            outData = outJson.toString();
        }
        return outData;
    }

    @Override
    public void deliverFiles(JSONArray fileList, WebAppCallbacks callbacks) {
        Logger.warning(String.format("WebAppColumnsChooserSubscription.filesReceived: fileList=%s, consumer=%s)", fileList, callbacks));
    }

    @Override
    protected void sendOrderAction(JSONObject jsonObject) {
        Logger.warning(String.format("WebAppColumnsChooserSubscription.replyToPrompt: data=%s)", jsonObject));
    }

    public static void saveSelectedColumns(String mId, String mType, JSONArray selectedColumns) {
        // Each name becomes a WebAppColumn of the layout's type, so ["a","b"] gives two columns. A
        // name that fails to read or build is logged and skipped.
        List<TableColumn> newColumns = new ArrayList<TableColumn>();
        for (int i = 0; i < selectedColumns.length(); i++) {
            try {
                String columnName = selectedColumns.getString(i);
                TableColumn column = new WebAppColumn(columnName, ColumnLayoutType.fromKey(mType));
                newColumns.add(column);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
        Logger.log(String.format("WebAppColumnsChooserHandshakePayload.saveSelectedColumns: \"%s->%s\"-> %s", mId, mType, newColumns), true);
        // The layout's whole column list is replaced, not merged, and the persistent config is
        // then saved.
        ColumnLayoutManager.instance().getLayout(mType, mId).setColumns(newColumns);
        WatchlistConfig.getPersistentConfig().save();
    }

    // asks the web app for extra logging on these device models
    private void sendLoggerLevel() throws JSONException {
        // This builds {"action":"logger","data":{"logLevel":"S9"}} and hands it to the view's
        // onWebAppError, and only when a view is attached.
        JSONObject json = new JSONObject();
        JSONObject lev = new JSONObject();
        json.put("action", "logger");
        lev.put("logLevel", "S9");
        json.put("data", lev);
        WebAppCallbacks view = getView();
        if (view != null) {
            view.onWebAppError(json.toString());
        }
    }
}
