package ap;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import utils.Logger;

/**
 * An HTTP request a web app asks the app to make: its address, method, user agent, referer and
 * time-out come from the listener, which gets the status and the response text with the request's
 * id.
 */
public class HttpRequestTask extends AsyncTask<HttpRequestTask.Listener, Void, Object[]> {

    public interface Listener {
        String getUrl();

        String getMethod();

        String getUserAgent();

        String getRequestId();

        String getReferer();

        int getTimeout();

        void onResponse(int code, String message, String id);
    }

    private Listener m_listener;

    @Override
    protected Object[] doInBackground(Listener... listeners) {
        m_listener = listeners[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(m_listener.getUrl()).openConnection();
            connection.setRequestMethod(m_listener.getMethod());
            connection.setConnectTimeout(m_listener.getTimeout());
            connection.setReadTimeout(m_listener.getTimeout());
            if (m_listener.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", m_listener.getUserAgent());
            }
            if (m_listener.getReferer() != null) {
                connection.setRequestProperty("Referer", m_listener.getReferer());
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            return new Object[]{code, new String(out.toByteArray(), StandardCharsets.UTF_8)};
        } catch (Exception e) {
            Logger.log("Http request failed: " + e, true);
            return new Object[]{0, String.valueOf(e.getMessage())};
        }
    }

    @Override
    protected void onPostExecute(Object[] result) {
        m_listener.onResponse((Integer) result[0], (String) result[1], m_listener.getRequestId());
    }
}
