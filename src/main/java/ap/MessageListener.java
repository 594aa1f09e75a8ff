package ap;

import org.json.JSONObject;

/**
 * Takes what a web app's channel receives: each message as JSON, or the failure of the channel.
 */
public interface MessageListener {
    void onReceiveData(JSONObject data);

    void onTransmissionFailed(String errorMessage);
}
