package stub.server;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

import messages.FixFields;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (part of the trading server stub): the alert messages of a session ("t", the request in SUB_TYPE, data
 * and replies as JSON in JSON_DATA). It keeps the session's alerts: "l" the list (sent again to a subscribed list
 * whenever an alert changes, until "UN"), "d" an alert by id, "s" save (a new alert gets an id and is active),
 * "a" switch an alert on or off, "x" delete, "m" the trading assistant's alert (made, status "New", the first time).
 */
final class Alerts {

    private final ClientSession m_session;
    private final Map<Long, JSONObject> m_alerts = new TreeMap<>();
    private final Set<String> m_lists = new CopyOnWriteArraySet<>();
    private long m_nextId = 1;
    private Long m_mtaId;

    Alerts(ClientSession session) {
        m_session = session;
    }

    void unsubscribe(String requestId) {
        m_lists.remove(requestId);
    }

    synchronized void onMessage(FixFields fields) throws IOException {
        String requestId = FixTags.REQUEST_ID.get(fields);
        String subType = FixTags.SUB_TYPE.get(fields);
        String json = FixTags.JSON_DATA.get(fields);
        try {
            JSONObject data = json != null ? new JSONObject(json) : new JSONObject();
            JSONObject alert = data.has("id") ? m_alerts.get(data.getLong("id")) : null;
            if ("l".equals(subType)) {
                if (data.optBoolean("subscribe")) {
                    m_lists.add(requestId);
                }
                reply(requestId, list(), null);
            } else if ("m".equals(subType)) {
                if (m_mtaId == null || !m_alerts.containsKey(m_mtaId)) {
                    JSONObject mta = new JSONObject().put("name", "Trading assistant").put("status", "New")
                        .put("active", false).put("conditions", new JSONArray());
                    m_mtaId = store(mta);
                }
                reply(requestId, m_alerts.get(m_mtaId), null);
            } else if ("s".equals(subType)) {
                if (data.has("id") && alert == null) {
                    reply(requestId, null, "No alert " + data.get("id"));
                    return;
                }
                if (alert == null) {
                    data.put("status", "Active").put("active", true);
                } else {
                    data.put("status", alert.optString("status", "Active")).put("active", alert.optBoolean("active", true));
                }
                if (!data.has("name") || data.optString("name").isEmpty()) {
                    data.put("name", data.optString("summary", "Alert"));
                }
                long id = store(data);
                reply(requestId, m_alerts.get(id), null);
                listChanged();
            } else if (alert == null) {
                reply(requestId, null, "No alert " + data.opt("id"));
            } else if ("d".equals(subType)) {
                reply(requestId, alert, null);
            } else if ("a".equals(subType)) {
                boolean active = data.getBoolean("active");
                alert.put("active", active).put("status", active ? "Active" : "Inactive");
                reply(requestId, new JSONObject(), null);
                listChanged();
            } else if ("x".equals(subType)) {
                m_alerts.remove(data.getLong("id"));
                reply(requestId, new JSONObject(), null);
                listChanged();
            }
        } catch (JSONException e) {
            reply(requestId, null, "Bad alert request: " + e.getMessage());
        }
    }

    private long store(JSONObject alert) throws JSONException {
        long id = alert.has("id") ? alert.getLong("id") : m_nextId++;
        alert.put("id", id);
        m_alerts.put(id, alert);
        return id;
    }

    private JSONObject list() throws JSONException {
        JSONArray alerts = new JSONArray();
        for (Map.Entry<Long, JSONObject> alert : m_alerts.entrySet()) {
            if (!alert.getKey().equals(m_mtaId)) {
                alerts.put(alert.getValue());
            }
        }
        return new JSONObject().put("alerts", alerts);
    }

    private void listChanged() throws JSONException, IOException {
        for (String requestId : m_lists) {
            reply(requestId, list(), null);
        }
    }

    private void reply(String requestId, JSONObject data, String error) {
        FixMessageBuffer reply = new FixMessageBuffer("t");
        reply.add(FixTags.REQUEST_ID.create(requestId));
        if (error != null) {
            reply.add(FixTags.ERROR_TEXT.create(error));
        } else {
            reply.add(FixTags.JSON_DATA.create(data.toString()));
        }
        m_session.send(reply);
    }
}
