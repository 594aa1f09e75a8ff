package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import utils.Logger;

/**
 * The app's web view. The cookie manager is set up once, at the app's start (prepare); a device without a web view
 * (the cookie manager cannot be made) gets no web pages.
 */
public class TwsWebView extends WebView {

    private static volatile boolean s_cookieManagerInitialized;
    private static volatile boolean s_webViewAvailable = true;

    public TwsWebView(Context context) {
        super(context);
    }

    public TwsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the cookie manager up (accepting cookies); a failure means the device has no web view. */
    public static synchronized void prepare() {
        if (s_cookieManagerInitialized) {
            return;
        }
        try {
            CookieManager.getInstance().setAcceptCookie(true);
            s_cookieManagerInitialized = true;
        } catch (RuntimeException e) {
            Logger.err("TwsWebView.cookieManagerInit(): no WebView on this device", e);
            s_webViewAvailable = false;
        }
    }

    public static boolean isCookieManagerInitialized() {
        return s_cookieManagerInitialized;
    }

    public static boolean isWebViewAvailable() {
        return s_webViewAvailable;
    }
}
