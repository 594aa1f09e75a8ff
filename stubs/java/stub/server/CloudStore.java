package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in trading server (stub.server.TradingServer): the cloud storage its sessions are given (the
 * login parameters cloudVendor, cloudBucket, cloudSecret), one bucket on localhost spoken to as the app's
 * feed.events.cloud.S3Storage speaks to S3 with the bucket in the path: PUT /bucket/key stores the body, GET returns
 * it (404 when it is not there) or, with ?prefix=, lists the keys under it with their times (ListBucketResult),
 * DELETE removes it. A request without the "AWS" authorization is refused (403). The objects live in memory.
 * The app reaches it through the setting atws.s3.endpoint (http://localhost:PORT).
 */
public final class CloudStore {

    private final HttpServer m_http;
    private final String m_bucket = "settings";
    private final String m_secret = UUID.randomUUID().toString();
    private final Map<String, byte[]> m_objects = new ConcurrentHashMap<>();
    private final Map<String, Long> m_times = new ConcurrentHashMap<>();

    CloudStore() throws IOException {
        m_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        m_http.createContext("/" + m_bucket + "/", this::serve);
        m_http.start();
    }

    public int getPort() {
        return m_http.getAddress().getPort();
    }

    /** The login parameters that give a session this storage. */
    String loginParams() {
        return ";cloudVendor=S3;cloudBucket=" + m_bucket + ";cloudSecret=" + m_secret;
    }

    /** The object of that key, null when there is none. */
    public byte[] get(String key) {
        return m_objects.get(key);
    }

    /** Stores an object as a client's PUT does. */
    public void put(String key, byte[] content) {
        m_objects.put(key, content);
        m_times.put(key, System.currentTimeMillis());
    }

    void close() {
        m_http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(m_bucket.length() + 2);
        String query = exchange.getRequestURI().getQuery();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] reply = new byte[0];
        int status = 200;
        if (auth == null || !auth.startsWith("AWS ")) {
            status = 403;
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            put(key, read(exchange.getRequestBody()));
        } else if ("DELETE".equals(exchange.getRequestMethod())) {
            m_objects.remove(key);
            m_times.remove(key);
            status = 204;
        } else if (query != null && query.startsWith("prefix=")) {
            reply = listing(query.substring("prefix=".length())).getBytes(StandardCharsets.UTF_8);
        } else if (m_objects.containsKey(key)) {
            reply = m_objects.get(key);
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, status == 204 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String listing(String prefix) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder xml = new StringBuilder("<ListBucketResult><Name>" + m_bucket + "</Name>");
        for (Map.Entry<String, Long> entry : m_times.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                xml.append("<Contents><Key>").append(entry.getKey()).append("</Key><LastModified>")
                        .append(format.format(new Date(entry.getValue()))).append("</LastModified></Contents>");
            }
        }
        return xml.append("</ListBucketResult>").toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
