/*
 * Shows a web app in a WebView when the cookie manager is initialized and the layout inflates;
 * otherwise it shows a screen offering to install the system WebView. In both cases a subscription
 * is created, and it serves as the page type. Loading, errors, info and outgoing messages are
 * handed to a WebDrivenWebAppProcessor built around this fragment. startSent guards the handshake
 * so it goes out once per load: startWebApp sets it, while restart and clearStartSent reset it.
 */
package atws.activity.webdrv;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import utils.Logger;

import atws.activity.base.BaseFragment;
import atws.app.AppInstance;
import atws.app.R;
import atws.shared.activity.base.PageType;
import atws.shared.ui.component.GuardedWebView;
import atws.shared.ui.component.TwsWebView;
import atws.shared.util.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract fragment class responsible for showing a web app inside a WebView
 */
public abstract class WebDrivenFragment<T extends WebDrivenSubscription<?>>
        extends BaseFragment<T>
        implements WebDrivenView, WebAppCallbacks {

    /**
     * Holds either the web layout or the no-webview layout, whichever was inflated.
     */
    private ViewGroup rootView;
    /**
     * Stays null when the no-webview layout is shown, which is why saveInstanceState and
     * getOriginalUrl check it.
     */
    private GuardedWebView webView;
    private WebDrivenSubscription subscription;
    private TextView loadingSign;

    //only send start once, until it is cleared
    private final AtomicBoolean startSent = new AtomicBoolean(false);

    /**
     * Receives this fragment at construction, but is set up only after the web layout has
     * inflated.
     */
    private final WebDrivenWebAppProcessor loader = new WebDrivenWebAppProcessor(this);

    @Override
    protected void onCreateFragment(Bundle savedInstanceState) {
    }

    @Override
    protected View createFragmentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        boolean webViewSucess = false;
        try {
            // A false check and any exception during inflation both fall back to the no-webview
            // layout.
            if (TwsWebView.isCookieManagerInitialized()) {
                rootView = (ViewGroup) inflater.inflate(R.layout.web_driven_layout, null);
                webViewSucess = true;
            } else {
                Logger.warn("CookieManager was not initialized");
                showNoWebView(inflater);
            }
        } catch (Exception e) {
            Logger.error("Unable to initialize webview", e);
            showNoWebView(inflater);
        }

        if (webViewSucess) {
            webView = (GuardedWebView) rootView.findViewById(R.id.tws_web_view);
            loadingSign = (TextView) rootView.findViewById(R.id.loading_sign);
            // Views are looked up and the loader is set up only on success, so webView and
            // loadingSign stay null otherwise.
            loader.setUp(savedInstanceState);
        }
        
        // Created even when there is no web view, so getPageType and getSubscription return it
        // after view creation.
        subscription = createSubscription(savedInstanceState);
        return rootView;
    }

    @Override
    public void startWebApp() {
        // getAndSet makes later calls do nothing until the flag is cleared, even when callers run
        // concurrently.
        if (!startSent.getAndSet(true)) {
            subscription.sendHandshake();
        }
    }
    
    @Override
    public boolean handleBackPress() {
        return processBackPress();
    }

    @Override
    public void clearStartSent() {
        startSent.set(false);
    }

    protected abstract WebDrivenSubscription createSubscription(final Bundle savedInstanceState);
    
    private void showNoWebView(LayoutInflater inflater) {
        rootView = (ViewGroup) inflater.inflate(R.layout.no_webview, null);

        final Button install = (Button) rootView.findViewById(R.id.install_button);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an app-store link for the system WebView package and opens it; when no
                // link can be built, it only logs.
                final String market = ViewUtils.getMarketUrl("com.google.android.webview");
                if (market != null) {
                    AppInstance.getInstance().openMarket(market, false);
                } else {
                    Logger.warn("Unable to open app market! " + market);
                }
            }
        });

        // When the cookie manager is initialized, the message becomes the install-and-restart
        // text; when it is not, the layout's own text stays.
        if (TwsWebView.isCookieManagerInitialized()) {
            final TextView msg = (TextView) rootView.findViewById(R.id.error_msg);
            msg.setText(R.string.PLEASE_INSTALL_WEBVIEW_RESTART);
        }
    }

    @Override
    public PageType<?> getPageType() {
        return subscription;
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public Activity hostActivity() {
        return getActivity();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public WebDrivenSubscription getSubscription() {
        return subscription;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public TextView getLoadingView() {
        return loadingSign;
    }

    @Override
    public void restart(String url) {
        // Clearing the flag first lets the next startWebApp send a fresh handshake for the new
        // URL.
        startSent.set(false);
        loader.loadUrl(url);
    }

    /**
     * Hands a JSON message of the screen (e.g. its help action) to the web page.
     */
    public void sendMessage(String message) {
        loader.sendToWebApp2(message);
    }

    @Override
    public void onWebAppError(String errorMsg) {
        loader.handleError(errorMsg);
    }        

    @Override
    public void onWebAppInfo(String params) {
        loader.sendHttpResponse(params);
    }

    @Override
    public String getOriginalUrl() {
        return webView != null ? webView.getOriginalUrl() : null;
    }

    @Override
    public Dialog createDialog(int id, Bundle args) {
        final Dialog dialog;
        // dialog 128 is provided by the subscription
        if (id == 128) {
            // On dismiss, the dialog is removed from the activity so the next showing builds it
            // again from the subscription instead of reusing the old instance.
            dialog = subscription.getDialog();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The fragment may be detached by the time the dialog is dismissed, so a null
                    // activity is skipped.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.removeDialog(128);
                    }
                }
            });
        } else {
            dialog = super.createDialog(id, args);
        }
        return dialog;
    }    

}
