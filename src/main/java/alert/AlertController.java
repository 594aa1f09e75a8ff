package alert;

import org.json.JSONException;
import org.json.JSONObject;

import account2.Control;
import conditions.ConditionData;

/**
 * Loads an alert's details by its id; subscribed, the server sends them again whenever the alert changes (until
 * {@link #cancel}).
 */
public class AlertController {

    private volatile ConditionData m_alert;
    private volatile String m_errorMessage;
    private volatile String m_requestId;

    public void requestAlert(Long alertId, final AlertCallback callback, boolean subscribe) {
        cancel();
        JSONObject data = AlertMessage.idData(alertId);
        try {
            data.put("subscribe", subscribe);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        m_requestId = AlertMessage.send("d", data, new AlertMessage.Reply() {
            @Override
            public void onReply(JSONObject reply) throws JSONException {
                m_alert = ConditionData.fromJson(reply);
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                m_errorMessage = error;
                callback.onFailure();
            }
        });
    }

    public void cancel() {
        String requestId = m_requestId;
        m_requestId = null;
        if (requestId != null) {
            Control.getInstance().sendUnsubscribe(requestId);
        }
    }

    public ConditionData getAlert() {
        return m_alert;
    }

    public String getErrorMessage() {
        return m_errorMessage;
    }
}
