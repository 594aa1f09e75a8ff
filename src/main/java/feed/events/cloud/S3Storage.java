package feed.events.cloud;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import utils.Logger;

/**
 * Cloud storage on an S3 bucket over its REST interface, each request signed with the access key
 * (signature version 2). The endpoint is the setting "atws.s3.endpoint" (default the public S3
 * host); with IP access the bucket goes in the path, else in the host name. Requests run on the
 * CloudWorker thread and report to their task.
 */
public class S3Storage extends CloudStorage {
    private final String bucket;
    private final String secretKey;
    private final String accessKey;
    private final boolean useIpAccess;

    public S3Storage(String bucket, String secretKey, String accessKey, boolean useIpAccess) {
        this.bucket = bucket;
        this.secretKey = secretKey;
        this.accessKey = accessKey;
        this.useIpAccess = useIpAccess;
    }

    @Override
    public String getVendor() {
        return "S3";
    }

    @Override
    public String getDefaultBucket() {
        return bucket;
    }

    /** Lists the objects under the key; the task runs once the listing is done. */
    @Override
    public void list(final String key, final DownloadTask task) {
        CloudWorker.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (request("GET", bucket, "", "?prefix=" + key, null, task) != null) {
                    task.execute();
                }
            }
        });
    }

    @Override
    public void fetchFromBucket(final String location, final String name, final UploadTask task) {
        CloudWorker.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                byte[] data = request("GET", name, location, "", null, task);
                if (data != null) {
                    task.write(data);
                    task.finish();
                }
            }
        });
    }

    @Override
    public void store(final String key, final byte[] content, final ProcessTask task) {
        CloudWorker.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (request("PUT", bucket, key, "", content, task) != null) {
                    task.process();
                }
            }
        });
    }

    @Override
    public void delete(final String key, final DownloadTask task) {
        CloudWorker.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (request("DELETE", bucket, key, "", null, task) != null) {
                    task.execute();
                }
            }
        });
    }

    /** The reply body, or null after the task was told of the failure. */
    private byte[] request(String method, String bucketName, String key, String query, byte[] body, TransferProgress task) {
        try {
            String host = System.getProperty("atws.s3.endpoint", "https://s3.amazonaws.com");
            String url = useIpAccess ? host + "/" + bucketName + "/" + key : host.replace("://", "://" + bucketName + ".") + "/" + key;
            HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
            String date = httpDate();
            String contentType = body != null ? "application/octet-stream" : "";
            String toSign = method + "\n\n" + contentType + "\n" + date + "\n/" + bucketName + "/" + key;
            connection.setRequestMethod(method);
            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("Authorization", "AWS " + accessKey + ":" + sign(toSign));
            if (body != null) {
                connection.setRequestProperty("Content-Type", contentType);
                connection.setDoOutput(true);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                task.fail("S3 " + method + " " + key + ": HTTP " + status);
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream is = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) > 0 && !task.isCancelled()) {
                    out.write(buffer, 0, n);
                    task.addProgress(n);
                }
            }
            return out.toByteArray();
        } catch (Exception e) {
            if (isLogEnabled()) {
                Logger.logException("S3Storage " + method + " " + key, e);
            }
            task.fail(e.getMessage());
            return null;
        }
    }

    private String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
