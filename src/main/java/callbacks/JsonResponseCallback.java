package callbacks;

import org.json.JSONObject;

/**
 * Gets the JSON reply to a request, or its error.
 */
public interface JsonResponseCallback {
    void onResponse(JSONObject response);

    void onError(String error);
}
