package mta;

import org.json.JSONException;
import org.json.JSONObject;

import alert.AlertMessage;
import alerts.MtaAlertCallback;
import conditions.ConditionData;

/**
 * Loads the user's trading assistant alert (the server makes it, status "New", the first time).
 */
public class MtaAlertLoader {

    private volatile ConditionData m_alert;
    private volatile String m_error;

    /**
     * Subscribed, the server sends the alert again whenever it changes.
     */
    public void request(final MtaAlertCallback callback, boolean subscribe) {
        m_error = null;
        JSONObject data = new JSONObject();
        try {
            data.put("subscribe", subscribe);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        AlertMessage.send("m", data, new AlertMessage.Reply() {
            @Override
            public void onReply(JSONObject reply) throws JSONException {
                m_alert = ConditionData.fromJson(reply);
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                m_error = error;
                callback.onFailure();
            }
        });
    }

    public ConditionData getAlert() {
        return m_alert;
    }

    public String getError() {
        return m_error;
    }
}
