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
}
