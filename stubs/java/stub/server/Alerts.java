package stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
 * "a" switch an alert on or off, "x" delete, "m" the trading assistant's alert (made, status "New", the first time;
 * active once saved). An active alert's price conditions (type 1: contract, operator ">=" or "<=", price) are held
 * against the contracts' last prices, which move while it watches them, and its trade conditions (type 5: contract,
 * "*" any) against each fill of the session's orders in the alert's account; when they are met (joined by "a" and,
 * "o" or) the alert is triggered: once, or each time they come to be met for a repeatable one. The list is sent
 * again and the session gets a notice ("u") with the alert's name and message. The state is kept under the market's
 * lock.
 */
final class Alerts {

    private final ClientSession m_session;
    private final Market m_market;
    private final Map<Long, JSONObject> m_alerts = new TreeMap<>();
    private final Set<String> m_lists = new CopyOnWriteArraySet<>();
    /** The instruments each active alert watches, and the alerts whose conditions are met now. */
    private final Map<Long, List<Market.Instrument>> m_watched = new HashMap<>();
    private final Set<Long> m_met = new HashSet<>();
    private long m_nextId = 1;
    private Long m_mtaId;
    /** The fill the alerts are checked against now (their trade conditions hold on it), or null. */
    private Market.Trade m_fill;

    Alerts(ClientSession session, Market market) {
        m_session = session;
        m_market = market;
    }

    void unsubscribe(String requestId) {
        m_lists.remove(requestId);
    }

    void onMessage(FixFields fields) throws IOException {
        synchronized (m_market) {
            onRequest(fields);
        }
    }

    private void onRequest(FixFields fields) throws IOException {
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
                if (alert == null || "New".equals(alert.optString("status"))) {
                    data.put("status", "Active").put("active", true);
                } else {
                    data.put("status", alert.optString("status", "Active")).put("active", alert.optBoolean("active", true))
                        .put("triggered", alert.optBoolean("triggered"));
                }
                if (!data.has("name") || data.optString("name").isEmpty()) {
                    data.put("name", data.optString("summary", "Alert"));
                }
                long id = store(data);
                reply(requestId, m_alerts.get(id), null);
                listChanged();
                follow(data);
            } else if (alert == null) {
                reply(requestId, null, "No alert " + data.opt("id"));
            } else if ("d".equals(subType)) {
                reply(requestId, alert, null);
            } else if ("a".equals(subType)) {
                boolean active = data.getBoolean("active");
                alert.put("active", active).put("status", active ? "Active" : "Inactive").put("triggered", false);
                reply(requestId, new JSONObject(), null);
                listChanged();
                follow(alert);
            } else if ("x".equals(subType)) {
                m_alerts.remove(data.getLong("id"));
                reply(requestId, new JSONObject(), null);
                listChanged();
                follow(alert.put("active", false));
            }
        } catch (JSONException e) {
            reply(requestId, null, "Bad alert request: " + e.getMessage());
        }
    }

    /** The instrument's price moved: the active alerts that watch it are checked. */
    void onQuote(Market.Instrument instrument) {
        synchronized (m_market) {
            try {
                for (Map.Entry<Long, List<Market.Instrument>> watched : new ArrayList<>(m_watched.entrySet())) {
                    if (watched.getValue().contains(instrument)) {
                        check(m_alerts.get(watched.getKey()));
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A fill of the session's orders: the active alerts of its account are checked with it, then without it. */
    void onFill(Market.Trade trade) {
        synchronized (m_market) {
            try {
                for (Market.Trade fill : new Market.Trade[] {trade, null}) {
                    m_fill = fill;
                    for (JSONObject alert : new ArrayList<>(m_alerts.values())) {
                        if (alert.optBoolean("active") && trade.order.account.equals(alert.optString("account", trade.order.account))) {
                            check(alert);
                        }
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The session ended: its alerts watch no more. */
    void close() {
        synchronized (m_market) {
            for (List<Market.Instrument> instruments : m_watched.values()) {
                for (Market.Instrument instrument : instruments) {
                    m_market.watch(instrument.conid, false);
                }
            }
            m_watched.clear();
        }
    }

    /** Watches the instruments of the alert's price conditions while it is active, and checks it now. */
    private void follow(JSONObject alert) throws JSONException {
        long id = alert.getLong("id");
        for (Market.Instrument instrument : m_watched.getOrDefault(id, new ArrayList<>())) {
            m_market.watch(instrument.conid, false);
        }
        m_watched.remove(id);
        m_met.remove(id);
        JSONArray conditions = alert.optJSONArray("conditions");
        if (!alert.optBoolean("active") || conditions == null) {
            return;
        }
        List<Market.Instrument> instruments = new ArrayList<>();
        for (int i = 0; i < conditions.length(); i++) {
            Market.Instrument instrument = conditions.getJSONObject(i).optInt("type") == 1
                ? m_market.find(conditions.getJSONObject(i).optString("contract", null)) : null;
            if (instrument != null) {
                m_market.watch(instrument.conid, true);
                instruments.add(instrument);
            }
        }
        m_watched.put(id, instruments);
        check(alert);
    }

    /** Triggers the alert when its conditions have come to be met. */
    private void check(JSONObject alert) throws JSONException {
        long id = alert.getLong("id");
        JSONArray conditions = alert.getJSONArray("conditions");
        StringBuilder text = new StringBuilder();
        boolean met = false;
        String bind = "o";
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            boolean holds = holds(condition);
            met = "a".equals(bind) ? met && holds : met || holds;
            bind = condition.optString("bind", "n");
            if (holds && condition.optInt("type") == 5) {
                text.append(text.length() > 0 ? "\n" : "").append(m_fill.order.side).append(' ').append(Math.round(m_fill.quantity))
                    .append(' ').append(m_fill.order.instrument.symbol).append(" filled at ").append(m_fill.order.instrument.format(m_fill.price));
            } else if (holds) {
                Market.Instrument instrument = m_market.find(condition.getString("contract"));
                text.append(text.length() > 0 ? "\n" : "").append(condition.optString("description", instrument.symbol)).append(' ')
                    .append(condition.getString("operator")).append(' ').append(condition.getString("value"))
                    .append(": last ").append(instrument.format(instrument.last));
            }
        }
        if (!met) {
            m_met.remove(id);
        } else if (m_met.add(id)) {
            alert.put("triggered", true);
            if (!alert.optBoolean("repeatable")) {
                alert.put("active", false).put("status", "Triggered");
                follow(alert);
            }
            listChanged();
            String message = alert.optString("message", "");
            FixMessageBuffer notice = new FixMessageBuffer("u");
            notice.add(FixTags.MESSAGE_ID.create("alert" + id));
            notice.add(FixTags.TITLE.create(alert.optString("name").isEmpty() ? "Alert" : alert.getString("name")));
            notice.add(FixTags.TEXT.create(message.isEmpty() || "$MESSAGE$".equals(message) ? text.toString() : message + "\n" + text));
            m_session.send(notice);
        }
    }

    /**
     * Whether a price condition holds at its contract's last price, or a trade condition on the fill checked now (other
     * conditions are not held here).
     */
    private boolean holds(JSONObject condition) {
        if (condition.optInt("type") == 5) {
            return m_fill != null && ("*".equals(condition.optString("contract", "*"))
                || m_market.find(condition.optString("contract")) == m_fill.order.instrument);
        }
        Market.Instrument instrument = condition.optInt("type") == 1 ? m_market.find(condition.optString("contract", null)) : null;
        try {
            double value = Double.parseDouble(condition.optString("value"));
            return instrument != null && (">=".equals(condition.optString("operator")) ? instrument.last >= value
                : "<=".equals(condition.optString("operator")) && instrument.last <= value);
        } catch (NumberFormatException e) {
            return false;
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

    private void listChanged() throws JSONException {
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
