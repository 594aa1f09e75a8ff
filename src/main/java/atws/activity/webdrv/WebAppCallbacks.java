package atws.activity.webdrv;

import android.content.res.Resources;

/**
 * Implemented by WebDrivenFragment 
 */
public interface WebAppCallbacks {
    void restart(String data);
    void onWebAppError(String errorMsg);
    void onWebAppInfo(String params);
    Resources getResources();
    String getOriginalUrl();
    /**
     * Lets the next startWebApp call send the handshake again.
     */
    void clearStartSent();

    /**
     * Hands a JSON message to the web app (as the app's actions go to it, e.g. back or clear).
     */
    default void postMessage(String message) {
        onWebAppError(message);
    }
}
