/*
 * Lets code outside the fragment reach its WebView, loading label, root view, subscription and
 * host activity, start the web app, and forward back presses.
 */
package atws.activity.webdrv;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Implemented by WebDrivenFragment 
 */
public interface WebDrivenView {
    WebDrivenSubscription getSubscription();
    TextView getLoadingView();
    Activity hostActivity();
    View getRootView();
    boolean handleBackPress();
    void startWebApp();
    WebView getWebView();
}
