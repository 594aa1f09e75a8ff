package webapp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web app request for files: its address, the files (P.FL) and the kind of download (T) where
 * one is named.
 */
public class RequestEnvelope extends BaseRequest {

    private final List<RequestItem> m_items;

    public RequestEnvelope(String address, List<RequestItem> items, String type) {
        super(address, type);
        m_items = items;
    }

    public List<RequestItem> getItems() {
        return m_items;
    }

    @Override
    protected void buildMessage(JSONObject payload) throws JSONException {
        JSONArray files = new JSONArray();
        if (m_items != null) {
            for (RequestItem item : m_items) {
                files.put(item.toJson());
            }
        }
        payload.put("FL", files);
    }
}
