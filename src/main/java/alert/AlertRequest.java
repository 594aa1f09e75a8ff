package alert;

import org.json.JSONException;
import org.json.JSONObject;

import conditions.ConditionData;

/**
 * Saves an alert: a new one is created, an existing one (by its id) changed. The server answers the alert as saved.
 */
public class AlertRequest {

    private volatile String m_error;
    private volatile ConditionData m_saved;

    public void send(boolean isNew, ConditionData alert, final AlertCallback callback) {
        m_error = null;
        JSONObject data;
        try {
            data = alert.toJson();
            if (isNew) {
                data.remove("id");
            }
            data.put("mta", isMta());
        } catch (JSONException e) {
            m_error = e.getMessage();
            callback.onFailure();
            return;
        }
        AlertMessage.send("s", data, new AlertMessage.Reply() {
            @Override
            public void onReply(JSONObject reply) throws JSONException {
                m_saved = ConditionData.fromJson(reply);
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                m_error = error;
                callback.onFailure();
            }
        });
    }

    protected boolean isMta() {
        return false;
    }

    public String getError() {
        return m_error;
    }

    /**
     * The alert as the server saved it, after a success.
     */
    public ConditionData getSavedAlert() {
        return m_saved;
    }

    public Long getAlertId() {
        ConditionData saved = m_saved;
        return saved != null ? saved.getId() : null;
    }
}
