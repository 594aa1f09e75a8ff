/*
 * Puts a given string under the JSON key "CEX" by overriding the base request's CEX hook; the rest
 * of the request comes from BaseRequest.
 */
package atws.activity.performance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handshake request carrying the CEX value.
 */
public class PerformanceCexRequest extends webapp.BaseRequest {
    private final String cex;

    public PerformanceCexRequest(String cex) {
        super("1", null);
        this.cex = cex;
    }

    @Override
    protected void addCexField(JSONObject json) throws JSONException {
        // With org.json, putting a null value removes the key, so a null cex leaves "CEX" out.
        json.put("CEX", cex);
    }
}
