package stub.server;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import messages.FixFields;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in trading server (stub.server.TradingServer): the web apps' channels of one
 * session ("WA" messages). Opening a channel (ACTION S) downloads the web app's files the request
 * names, from stubs/data/webapps (each with its version, the content only when the app's version
 * differs); the channel's messages (ACTION C) are answered as the IBot answers: the handshake (a
 * request with its address ID, or a message without T), a greeting when the page starts (AT), and
 * the instrument and price of each symbol typed (IN); on the swift order channel an order the page sends (IN) is
 * placed and the contract's working quantity answered; on the combo builder's channel the handshake's underlying (CMB)
 * is answered with its options (PR), and the legs the page sends (IN) with their combo: its ConidEx and price (PR); the
 * trading settings channel (presets) answers the account's order presets after its handshake and sets the default
 * order size its page sends (IN).
 * The column chooser's channel answers its handshake (P.CLM, the table's chosen column ids) with the columns of
 * columns.json (BT), which the app downloads at login (a JSON file's text goes as JD). "UN" with the channel's request
 * id in MESSAGE_ID closes it. The "contact_us" channel opens a support case and answers its id. The performance details'
 * channel answers its handshake, and each quantity the order screen sends (IN), with the contract's performance over its
 * daily bars (PR). The option exercise channel answers its handshake (CEX, the account) with the account's long option
 * positions (BT), and each exercise or lapse the page sends (IN) by doing it on the market, with the positions then held.
 * An SSO request, plain HTTP at the server's own address (GET /sso?name=..&action=..&service=..&webaccess=..), is
 * answered with the address of the action's page and a token for it; that page (GET /sso/page?token=..) shows the
 * action's name, service and parameters, once a token.
 */
final class WebApps {

    private final File m_dir;
    private final Market m_market;
    private final ClientSession m_session;
    /** the swift order page's channel */
    private static final String SWIFT = "swiftOrder";
    /** the combo builder page's channel */
    private static final String COMBO = "combo";
    /** the trading settings page's channel */
    private static final String PRESETS = "presets";
    /** the column chooser page's channel */
    private static final String COLUMNS = "columns";
    /** the order screen's performance details page's channel */
    private static final String PERFORMANCE = "performance";
    /** the option exercise page's channel */
    private static final String EXERCISE = "optionExercise";
    /** channel name -> the request id its replies carry */
    private final Map<String, String> m_channels = new ConcurrentHashMap<>();
    /** channel name -> the contract (CEX) its handshake named */
    private final Map<String, String> m_contracts = new ConcurrentHashMap<>();
    private int m_messageIds;
    /** the support cases the user opened ("contact_us"), their messages */
    private final List<String> m_cases = new CopyOnWriteArrayList<>();

    /** the SSO pages asked for and not yet opened, by their tokens */
    private static final Map<String, String> s_ssoPages = new ConcurrentHashMap<>();

    WebApps(File dataDir, Market market, ClientSession session) {
        m_dir = new File(dataDir, "webapps");
        m_market = market;
        m_session = session;
    }

    void onMessage(String type, FixFields fields, String account) throws IOException, JSONException {
        if ("UN".equals(type)) {
            m_channels.values().remove(FixTags.MESSAGE_ID.get(fields));
            return;
        }
        String channel = FixTags.NAME.get(fields);
        String json = FixTags.JSON_DATA.get(fields);
        if ("S".equals(FixTags.ACTION.get(fields)) && "contact_us".equals(channel)) {
            // a support case of the user's message (opened without one too); its id answers
            m_cases.add(new JSONObject(json == null ? "{}" : json).optString("message", ""));
            FixMessageBuffer reply = new FixMessageBuffer("WA");
            reply.add(FixTags.REQUEST_ID.create(FixTags.REQUEST_ID.get(fields)));
            reply.add(FixTags.JSON_DATA.create(new JSONObject().put("id", "CASE-" + m_cases.size()).toString()));
            m_session.send(reply);
            return;
        }
        if ("S".equals(FixTags.ACTION.get(fields))) {
            m_channels.put(channel, FixTags.REQUEST_ID.get(fields));
            send(channel, "DL", files(json == null ? "" : json));
            return;
        }
        if (json == null) {
            // a command the app handled itself (the column chooser's selection) carries nothing to answer
            return;
        }
        JSONObject message = new JSONObject(json);
        String tag = message.optString("T", null);
        if (tag == null || message.has("ID")) {
            m_contracts.put(channel, message.has("CMB") ? message.getJSONObject("CMB").optString("UCO", "") : message.optString("CEX", ""));
            send(channel, "HS", new JSONObject().put("FG", "0"));
            if (COMBO.equals(channel)) {
                comboOptions(channel);
            } else if (COLUMNS.equals(channel) && message.has("P")) {
                JSONArray columns = new JSONArray(new String(Files.readAllBytes(new File(m_dir, "columns.json").toPath()), "UTF-8"));
                send(channel, "BT", new JSONObject().put("columns", columns).put("selected", message.getJSONObject("P").getJSONObject("CLM").optJSONArray("SLC")));
            } else if (PERFORMANCE.equals(channel)) {
                send(channel, "PR", performance(channel, 0));
            }
            if (PRESETS.equals(channel)) {
                send(channel, "BT", presets(account));
            } else if (EXERCISE.equals(channel)) {
                send(channel, "BT", exercisable(m_contracts.get(channel), null));
            }
        } else if ("IN".equals(tag) && COMBO.equals(channel)) {
            combo(channel, message.getJSONObject("P").getJSONObject("data").getJSONArray("legs"));
        } else if ("IN".equals(tag) && PRESETS.equals(channel)) {
            m_market.setOrderSize(account, message.getJSONObject("P").getJSONObject("data").getInt("SIZE"));
            send(channel, "BT", presets(account));
        } else if ("IN".equals(tag) && PERFORMANCE.equals(channel)) {
            String quantity = message.getJSONObject("P").getJSONObject("data").getJSONObject("context").optString("quantity");
            send(channel, "PR", performance(channel, quantity.matches("-?[0-9.]+") ? Double.parseDouble(quantity) : 0));
        } else if ("IN".equals(tag) && EXERCISE.equals(channel)) {
            exercise(channel, message.getJSONObject("P").getJSONObject("data"));
        } else if ("IN".equals(tag) && SWIFT.equals(channel)) {
            swiftOrder(channel, message.getJSONObject("P").getJSONObject("data"), account);
        } else if ("AT".equals(tag) && !SWIFT.equals(channel) && !COMBO.equals(channel)) {
            send(channel, "BT", bot("Hello! Type a symbol for its quote."));
        } else if ("IN".equals(tag)) {
            send(channel, "BT", bot(answer(message.getJSONObject("P").optString("text", ""))));
        } else if ("OFF".equals(tag)) {
            m_channels.remove(channel);
        }
    }

    /** The files of the web apps the request names; the content goes where its version is not in the request. */
    private JSONObject files(String request) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        File[] files = m_dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (request.contains(file.getName())) {
                byte[] content = Files.readAllBytes(file.toPath());
                String version = version(content);
                JSONObject entry = new JSONObject().put("FN", file.getName()).put("FV", version);
                if (!request.contains(version) && file.getName().endsWith(".json")) {
                    entry.put("JD", new String(content, "UTF-8"));
                } else if (!request.contains(version)) {
                    entry.put("FD", Base64.encodeToString(content, Base64.NO_WRAP));
                }
                list.put(entry);
            }
        }
        return new JSONObject().put("FL", list);
    }

    /**
     * The swift order page's order (user_input: side, quantity and, for a limit order, price) for the contract of the
     * channel's handshake; the page is told the contract's working quantity (contract_data).
     */
    private void swiftOrder(String channel, JSONObject order, String account) throws IOException, JSONException {
        String contract = m_contracts.get(channel);
        Market.Instrument instrument = contract != null ? m_market.find(contract) : null;
        if (instrument == null) {
            return;
        }
        Double price = order.has("price") ? order.getDouble("price") : null;
        m_market.place(account, instrument, "SELL".equals(order.optString("side")) ? "SELL" : "BUY", order.getDouble("quantity"),
                price != null ? "LMT" : "MKT", price, "DAY");
        double working = 0;
        for (Market.Order placed : m_market.orders(java.util.Collections.singletonList(account))) {
            working += placed.instrument == instrument && placed.isWorking() ? placed.quantity - placed.filled : 0;
        }
        String quantity = java.math.BigDecimal.valueOf(working).stripTrailingZeros().toPlainString();
        send(channel, "BC", new JSONObject().put("action", "contract_data").put("data", new JSONObject().put("working_qty", quantity)));
    }

    /**
     * The option exercise page's exercise or lapse (action, conidEx, quantity) of the handshake's account's option; the
     * page is told what was done and the positions then held.
     */
    private void exercise(String channel, JSONObject request) throws IOException, JSONException {
        String account = m_contracts.get(channel);
        Market.Instrument option = m_market.find(request.optString("conidEx"));
        boolean lapse = "lapse".equals(request.optString("action"));
        double done = option == null ? 0 : m_market.exercise(account, option, request.optDouble("quantity", 0), lapse);
        String quantity = java.math.BigDecimal.valueOf(done).stripTrailingZeros().toPlainString();
        send(channel, "BT", exercisable(account, done > 0 ? (lapse ? "Lapsed " : "Exercised ") + quantity + " " + option.description
                : "Nothing to exercise"));
    }

    /** The account's long option positions (each one's ConidEx, description, quantity), with what was last done. */
    private JSONObject exercisable(String account, String done) throws JSONException {
        JSONArray options = new JSONArray();
        for (Market.Position position : m_market.positions(account)) {
            if ("OPT".equals(position.instrument.secType) && position.quantity > 0) {
                options.put(new JSONObject().put("conidEx", position.instrument.conidEx()).put("description", position.instrument.description)
                        .put("position", java.math.BigDecimal.valueOf(position.quantity).stripTrailingZeros().toPlainString()));
            }
        }
        return new JSONObject().put("action", "options").put("data", new JSONObject().put("account", account).put("options", options)
                .put("done", done == null ? JSONObject.NULL : done));
    }

    /** The combo builder's underlying's options (the legs it offers): each one's ConidEx, description and price. */
    private void comboOptions(String channel) throws IOException, JSONException {
        Market.Instrument underlying = m_market.find(m_contracts.get(channel));
        JSONArray options = new JSONArray();
        for (Market.Instrument option : underlying != null ? m_market.options(underlying.symbol) : new java.util.ArrayList<Market.Instrument>()) {
            options.put(new JSONObject().put("conidEx", option.conidEx()).put("description", option.description).put("price", option.format(option.last)));
        }
        send(channel, "PR", new JSONObject().put("options", options));
    }

    /**
     * The combo of the legs the page sends (each its ConidEx and ratio, a negative ratio sells): its ConidEx (the
     * underlying's, BAG, the legs "conidEx/ratio") and its price (the legs' prices by their ratios).
     */
    private void combo(String channel, JSONArray legs) throws IOException, JSONException {
        Market.Instrument underlying = m_market.find(m_contracts.get(channel));
        if (underlying == null) {
            return;
        }
        StringBuilder conidEx = new StringBuilder(underlying.conid + "@SMART;BAG;SMART;");
        java.math.BigDecimal price = java.math.BigDecimal.ZERO;
        for (int i = 0; i < legs.length(); i++) {
            JSONObject leg = legs.getJSONObject(i);
            Market.Instrument instrument = m_market.find(leg.getString("conidEx"));
            if (instrument == null) {
                return;
            }
            int ratio = leg.getInt("ratio");
            conidEx.append(i > 0 ? "," : "").append(instrument.conidEx()).append('/').append(ratio > 0 ? "+" : "").append(ratio);
            price = price.add(java.math.BigDecimal.valueOf(instrument.last).multiply(java.math.BigDecimal.valueOf(ratio)));
        }
        send(channel, "PR", new JSONObject().put("combo", new JSONObject().put("conidEx", conidEx.toString()).put("price", price.toPlainString())));
    }

    /**
     * The performance of the contract of the channel's handshake over its daily bars (stubs/data/bars.csv): the first
     * and last day, their closes, the return in %, and the profit of the order's quantity (a sell's is negative).
     */
    private JSONObject performance(String channel, double quantity) throws IOException, JSONException {
        Market.Instrument instrument = m_market.find(m_contracts.get(channel));
        List<String[]> bars = new java.util.ArrayList<>();
        for (String line : Files.readAllLines(new File(m_dir.getParentFile(), "bars.csv").toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
            if (instrument != null && line.startsWith(instrument.conid + ";")) {
                bars.add(line.split(";"));
            }
        }
        if (bars.isEmpty()) {
            return new JSONObject().put("performance", JSONObject.NULL);
        }
        String[] first = bars.get(0);
        String[] last = bars.get(bars.size() - 1);
        double from = Double.parseDouble(first[5]);
        double to = Double.parseDouble(last[5]);
        return new JSONObject().put("performance", new JSONObject().put("symbol", instrument.symbol).put("from", first[1]).put("to", last[1])
                .put("first", first[5]).put("last", last[5]).put("return", String.format(java.util.Locale.US, "%.2f", (to - from) / from * 100))
                .put("quantity", quantity).put("profit", instrument.format(quantity * (to - from) * instrument.multiplier)));
    }

    /** The account's order presets for the trading settings page (its default order size). */
    private JSONObject presets(String account) throws JSONException {
        return new JSONObject().put("action", "presets").put("data", new JSONObject().put("SIZE", m_market.orderSize(account)));
    }

    private String answer(String text) {
        Market.Instrument instrument = m_market.find(text.trim());
        return instrument == null ? "No instrument " + text.trim() + "."
                : instrument.symbol + " (" + instrument.description + "): " + instrument.last + " " + instrument.currency;
    }

    private JSONObject bot(String text) throws JSONException {
        return new JSONObject().put("MID", Integer.toString(++m_messageIds)).put("CT", new JSONObject().put("text", text));
    }

    private void send(String channel, String tag, JSONObject payload) throws IOException, JSONException {
        String requestId = m_channels.get(channel);
        if (requestId == null) {
            return;
        }
        FixMessageBuffer reply = new FixMessageBuffer("WA");
        reply.add(FixTags.REQUEST_ID.create(requestId));
        reply.add(FixTags.JSON_DATA.create(new JSONObject().put("T", tag).put("P", payload).toString()));
        m_session.send(reply);
    }

    private static String version(byte[] content) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(content);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The HTTP answer to an SSO request or page (the request's target, the server's port): the page's address, the
     * page, or 404.
     */
    static String sso(String target, int port) {
        String query = target.indexOf('?') >= 0 ? target.substring(target.indexOf('?') + 1) : "";
        if (target.startsWith("/sso/page?") && query.startsWith("token=") && s_ssoPages.containsKey(query.substring(6))) {
            return answer("200 OK", "text/html", s_ssoPages.remove(query.substring(6)));
        }
        if (!target.startsWith("/sso?")) {
            return answer("404 Not Found", "text/plain", "no such page: " + target);
        }
        StringBuilder page = new StringBuilder();
        String name = "";
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                name = pair.startsWith("name=") ? pair.substring(5) : name;
                page.append("<tr><td>").append(pair, 0, eq).append("</td><td>").append(pair.substring(eq + 1)).append("</td></tr>");
            }
        }
        String token = Long.toHexString(new java.security.SecureRandom().nextLong() & Long.MAX_VALUE);
        s_ssoPages.put(token, "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><table>" + page + "</table></body></html>");
        return answer("200 OK", "text/plain", "http://localhost:" + port + "/sso/page?token=" + token);
    }

    private static String answer(String status, String type, String body) {
        return "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "; charset=UTF-8\r\nContent-Length: "
                + body.getBytes(java.nio.charset.StandardCharsets.UTF_8).length + "\r\nConnection: close\r\n\r\n" + body;
    }
}
