package atws.shared.activity.base;

import account2.Control;

import ap.MessageListener;

import atws.shared.util.ResultCallback;

import login.ProtectedString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's message to support over the web app channel "contact_us" (the message in the request's JSON):
 * the id of the support case the channel answers goes to the callback, a failure of the channel to its error.
 */
final class FixedColumnAdapter {

    private FixedColumnAdapter() {
    }

    static void send(ProtectedString request, final ResultCallback<String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("message", request.getProtectedValue());
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        Control.getInstance().sendPing(new MessageListener() {
            @Override
            public void onReceiveData(JSONObject data) {
                String id = data.optString("id", null);
                if (id != null) {
                    callback.onSuccess(id);
                }
            }

            @Override
            public void onTransmissionFailed(String errorMessage) {
                callback.onError(errorMessage);
            }
        }, json.toString(), "contact_us", false);
    }
}
