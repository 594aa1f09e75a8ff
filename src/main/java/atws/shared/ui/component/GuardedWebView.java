package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The web view of the web-driven pages: a TwsWebView that loads nothing while the device has no web view.
 */
public class GuardedWebView extends TwsWebView {

    public GuardedWebView(Context context) {
        super(context);
    }

    public GuardedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadUrl(String url) {
        if (isWebViewAvailable()) {
            super.loadUrl(url);
        }
    }
}
