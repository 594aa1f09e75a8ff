package atws.activity.tipranks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import utils.Logger;

/**
 * Forms the requests to the analysts' research service for a symbol and sends them: a request
 * needs a token, got first from the service (getToken) and kept (storeToken). The service's address
 * is given at init; without one no request goes out.
 */
public class TipRanksUrlFormer {

    private static TipRanksUrlFormer s_instance;

    private final String m_baseUrl;
    private String m_token;

    public enum RequestType {
        SUPPORT("support");

        private final String m_path;

        RequestType(String path) {
            m_path = path;
        }
    }

    /**
     * No token is kept yet (or it expired): ask for one first.
     */
    public static class TokenNotValidException extends Exception {
    }

    /**
     * What the service supports for a symbol.
     */
    public static class Support {
        public boolean supportA;
        public boolean supportB;
        public boolean supportC;
    }

    /**
     * A request to the service and what is done with its answer.
     */
    public abstract static class Callback {
        private final String m_url;

        public Callback(String url) {
            m_url = url;
        }

        public abstract void onResult(String response);
    }

    private TipRanksUrlFormer(String baseUrl) {
        m_baseUrl = baseUrl;
    }

    public static TipRanksUrlFormer getInstance() {
        return s_instance;
    }

    public static void init(String baseUrl) {
        s_instance = new TipRanksUrlFormer(baseUrl);
    }

    /**
     * Forgets the service and its token (at log-out).
     */
    public static void clear() {
        s_instance = null;
    }

    public String buildUrl(RequestType type, String symbol) throws TokenNotValidException {
        if (m_token == null) {
            throw new TokenNotValidException();
        }
        return m_baseUrl + "/" + type.m_path + "?symbol=" + encode(symbol) + "&token=" + encode(m_token);
    }

    /**
     * The request for a token.
     */
    public String getToken() {
        return m_baseUrl + "/token";
    }

    public void storeToken(String token) {
        m_token = token != null ? token.trim() : null;
    }

    public Support parseSupport(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Support support = new Support();
        support.supportA = json.optBoolean("a");
        support.supportB = json.optBoolean("b");
        support.supportC = json.optBoolean("c");
        return support;
    }

    /**
     * Sends the request in the background; the answer goes to the callback.
     */
    public void request(final Callback callback) {
        if (m_baseUrl == null) {
            Logger.log("research service not set; request dropped: " + callback.m_url, true);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(callback.m_url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        callback.onResult(out.toString("UTF-8"));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Logger.error("research request failed: " + callback.m_url, e);
                }
            }
        }, "TipRanksRequest").start();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }
}
