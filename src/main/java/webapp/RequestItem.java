package webapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file a web app page asks for: its name (FN) and the version it holds (FV).
 */
public class RequestItem {

    private final String m_name;
    private final String m_version;

    public RequestItem(String name, String version) {
        m_name = name;
        m_version = version;
    }

    public String getName() {
        return m_name;
    }

    public String getVersion() {
        return m_version;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("FN", m_name);
        if (m_version != null) {
            jo.put("FV", m_version);
        }
        return jo;
    }
}
