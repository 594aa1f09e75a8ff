/*
 * Base for cloud file storage backends, with a factory that returns an S3 implementation for the
 * vendor name "S3" and null otherwise. Subclasses supply listing, fetching, storing and deleting.
 * The concrete list(key, ListingTask) and fetch both call fetchFromBucket with the default bucket.
 * Results come back through the nested task callbacks, which are built on TransferProgress. The
 * static logging and test-mode flags are shared by all instances, and encode turns a string into
 * encrypted bytes written as letters.
 */
package feed.events.cloud;

import utils.Logger;

import com.connection.auth2.CipherProvider;
import com.connection.auth2.DigestBuilder;

/**
 * A cloud-hosted storage abstraction
 * to deal with file upload and download operations.
 */
public abstract class CloudStorage {

    /**
     * Process-wide switches shared by every storage instance; both start false.
     */
    private static boolean logEnabled;
    private static boolean testMode = false;

    public static void setLogEnabled(boolean logEnabled) {
        CloudStorage.logEnabled = logEnabled;
    }

    public static void setTestMode(boolean testMode) {
        CloudStorage.testMode = testMode;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
    
    public static boolean isTestMode() {
        return CloudStorage.testMode;
    }

    public static CloudStorage create(String accessKey, String vendor, String bucket, String secretKey) {
        return create(accessKey, vendor, bucket, secretKey, false);
    }

    /**
     * A null vendor returns null without logging. Any vendor other than the exact, case-sensitive
     * "S3" is logged as an error and also yields null, so callers must check the result. The
     * arguments are passed on as bucket, secretKey, accessKey, then the IP access flag.
     */
    public static CloudStorage create(String accessKey, String vendor, String bucket, String secretKey, boolean useIpAccess) {
        if (vendor != null) {
            if ("S3".equals(vendor)) {
                return new S3Storage(bucket, secretKey, accessKey, useIpAccess);
            } else {
                Logger.error("Unsupported storage vendor type provided: " + vendor);
            }
        }
        return null;
    }

    public abstract void list(String key, DownloadTask downloadTask);

    public abstract void fetchFromBucket(String location, String name, UploadTask downloadTask);

    public abstract void store(String key, byte[] content, ProcessTask processTask);

    public abstract void delete(String key, DownloadTask task);

    public abstract String getVendor();

    public abstract String getDefaultBucket();

    /**
     * Lists the key for the task: the listing (S3's ListBucket reply) is handed to the task, which reads the key's
     * time from it.
     */
    public void list(String key, ListingTask task) {
        // Because task is a ListingTask, this overload is chosen at compile time instead of the
        // abstract list(String, DownloadTask). The key is appended to "?prefix=" unescaped.
        fetchFromBucket("?prefix=" + key, getDefaultBucket(), task);
    }

    public void fetch(String location, UploadTask task) {
        fetchFromBucket(location, getDefaultBucket(), task);
    }

    /**
     * Null or empty input, as judged by Logger.isEmpty, is returned unchanged. Otherwise the
     * default-charset bytes are encrypted, and each byte is written as two letters, high nibble
     * first.
     */
    public static String encode(String s) {
        if (!Logger.isEmpty(s)) {
            byte[] data = encryptBytes(s.getBytes());
            StringBuffer sb = new StringBuffer();
            int val1;
            // each nibble becomes a letter from 'a' to 'p'
            for (int i = 0; i < data.length; i++){
                // The mask keeps four bits even for negative bytes: 0x3C gives 'd' then 'm', and
                // -1 (0xFF) gives 'p' then 'p'. The output therefore always has twice as many
                // characters as there are bytes.
                val1 = 97 + ((data[i] >> 4) & 0xf);
                sb.append((char)val1);
                val1 = 97 + (data[i] & 0xf);
                sb.append((char)val1);        
            }    
            s = sb.toString();    
        }
        return s;
    }

    /**
     * Any failure from the digest builder is logged and rethrown unchecked, carrying only its
     * message, so encode throws rather than returning partial text.
     */
    private static byte[] encryptBytes(byte[] plainBytes) {
        try {
            DigestBuilder builder = DigestBuilder.getInstance();    
            return builder.encrypt(plainBytes);
        } catch (Exception e) {
            Logger.logException(e);
            throw new RuntimeException(e.getMessage());
        }

    }

    /**
     * Handles failures the same way as encryptBytes; subclasses use it to decrypt byte content.
     */
    protected static byte[] decryptBytes(byte[] cryptedBytes) {
        try {
            CipherProvider cipher = CipherProvider.getInstance();    
            return cipher.decrypt(cryptedBytes);
        } catch (Exception e) {
            Logger.logException(e);
            throw new RuntimeException(e.getMessage());
        }        
    }

    /**
     * Each call to write is scanned on its own, so a LastModified element split across two calls
     * is not found. finish and setMaxKeys do nothing here.
     */
    public static abstract class ListingTask extends UploadTask {

        protected void setMaxKeys(long maxKeys) {
        }

        /**
         * The listing came: the time of the task's key (its LastModified) goes to onTimestamp, none to onNotFound.
         */
        @Override
        protected void write(byte[] data) {
            onData(data);
            String listing = new String(data, java.nio.charset.StandardCharsets.UTF_8);
            // Only the first LastModified element is read. A missing opening or closing tag, or a
            // closing tag that comes before the opening one, counts as not found.
            int start = listing.indexOf("<LastModified>");
            int end = listing.indexOf("</LastModified>");
            if (start < 0 || end < start) {
                onNotFound();
                return;
            }
            try {
                // The text must match the pattern exactly, milliseconds included, and is read as
                // UTC; the epoch milliseconds go to onTimestamp. Text without the millisecond part
                // fails to parse and goes to onFailure.
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
                format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                onTimestamp(format.parse(listing.substring(start + "<LastModified>".length(), end)).getTime());
            } catch (java.text.ParseException e) {
                onFailure(e.getMessage());
            }
        }

        @Override
        protected void finish() {
        }

        protected void onData(byte[] data) {
        }

        protected void onNotFound() {
        }

        protected void onTimestamp(long timestamp) {
        }

        abstract protected String getKey();
    }

    static public abstract class ProcessTask extends TransferProgress {
        
        abstract protected void process();
    }

    public static abstract class UploadTask extends TransferProgress {

        /**
         * The transfer failed (onError).
         */
        protected void onFailure(String statusMessage) {
        }

        @Override
        protected void onError(String errorMessage) {
            // Routes every transfer error to onFailure, so upload and listing tasks handle
            // failures in one place. TransferProgress.fail skips this call when the task was
            // cancelled.
            onFailure(errorMessage);
        }
        
        abstract protected void write(byte[] data);

        abstract protected void finish();
    }

    public static abstract class DownloadTask extends TransferProgress {

        protected abstract void execute();
    }
}
