package atws.shared.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import utils.Logger;

import callbacks.LogoCallbacks;

/**
 * Downloads a logo image; the listener gets its bytes, or null when the download failed.
 */
public class LogoDownloader {

    /**
     * Reads the address (relative to the base when one is given) on the calling thread.
     */
    public static void download(String base, String url, LogoCallbacks.LogoListener listener) {
        byte[] data = null;
        try {
            URLConnection connection = (base != null ? new URL(new URL(base), url) : new URL(url)).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            }
        } catch (IOException e) {
            Logger.warn("Logo download failed: " + url + ": " + e);
        }
        listener.onLogoLoaded(data, url);
    }
}
