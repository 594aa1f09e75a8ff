package webapp;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * A JSON request of a web app channel: its address (ID), verb (T), the session (SID) where one is
 * named, and what the request adds (P for its payload).
 */
public class BaseRequest {

    private final String m_address;
    private final String m_verb;
    private final String m_sessionId;

    public BaseRequest(String address, String verb) {
        this(address, verb, null);
    }

    public BaseRequest(String address, String verb, String sessionId) {
        m_address = address;
        m_verb = verb;
        m_sessionId = sessionId;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("ID", m_address);
        if (m_verb != null) {
            jo.put("T", m_verb);
        }
        if (m_sessionId != null) {
            jo.put("SID", m_sessionId);
        }
        addParams(jo);
        populate(jo);
        JSONObject payload = new JSONObject();
        buildMessage(payload);
        if (payload.length() > 0) {
            jo.put("P", payload);
        }
        return jo;
    }

    /**
     * Puts the request's parameters beside its address.
     */
    protected void addParams(JSONObject jo) throws JSONException {
        addCexField(jo);
    }

    /**
     * Puts the contract (its CEX) the request is about beside its address; none by default.
     */
    protected void addCexField(JSONObject jo) throws JSONException {
    }

    /**
     * Puts the request's own objects beside its address.
     */
    protected void populate(JSONObject mainJSON) throws JSONException {
    }

    /**
     * Fills the request's payload.
     */
    protected void buildMessage(JSONObject payload) throws JSONException {
        fillParams(payload);
    }

    /**
     * Fills the request's payload (the name the IBot handshake gives buildMessage).
     */
    protected void fillParams(JSONObject payload) throws JSONException {
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            Logger.err("BaseRequest: failed to build " + getClass().getSimpleName(), e);
            return "{}";
        }
    }
}
