package alert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches an alert on or off, and deletes one.
 */
public class AlertStatusUpdater {

    private volatile String m_error;

    public void setActive(Long alertId, boolean active, AlertCallback callback) {
        JSONObject data = AlertMessage.idData(alertId);
        try {
            data.put("active", active);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send("a", data, callback);
    }

    public void delete(Long alertId, AlertCallback callback) {
        send("x", AlertMessage.idData(alertId), callback);
    }

    private void send(String subType, JSONObject data, final AlertCallback callback) {
        m_error = null;
        AlertMessage.send(subType, data, new AlertMessage.Reply() {
            @Override
            public void onReply(JSONObject reply) {
                callback.onSuccess();
            }

            @Override
            public void onError(String error) {
                m_error = error;
                callback.onFailure();
            }
        });
    }

    public String getError() {
        return m_error;
    }
}
