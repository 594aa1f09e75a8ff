/*
 * Connects a WebView to a WebDrivenSubscription. setUp configures the view and animates the
 * loading text. On each finished page load it defines the JavaScript functions sendToNativeApp and
 * nativeHttpRequest one after the other, then asks the host to start the web app. Calls from the
 * page come back through the methods exposed as "native" and reach the host's subscription as
 * messages or HTTP requests. Replies go into the page by evaluating sendToWebApp or
 * nativeHttpResponse on the UI thread, and the first evaluated message swaps the loading text for
 * the WebView.
 */
package atws.activity.webdrv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import utils.Logger;

import account2.Control;

import atws.app.R;
import atws.shared.app.AppUtils;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

/**
 * Will load web driven url to the {@link android.webkit.WebView}
 * Implements internal business logic - handling {@link WebView#evaluateJavascript(String, android.webkit.ValueCallback)}) etc.
 *
 * @see WebDrivenView
 */
public class WebDrivenWebAppProcessor {
    /**
     * Supplies the WebView, loading view, activity and subscription; setUp, loadUrl and the
     * senders do nothing when the WebView or activity they need is null.
     */
    private final WebDrivenView m_hostView;
    /**
     * Set once the first message to the page has been evaluated; it stops the dots animation and
     * makes the visibility swap happen only once.
     */
    private boolean pageLoaded = false;

    public WebDrivenWebAppProcessor(WebDrivenView host) {
        m_hostView = host;
    }

    public void setUp(Bundle savedInstanceState) {
        final WebView webView = m_hostView.getWebView();
        if (webView == null) {
            return;
        }

        // Starts the dots animation 300 ms later; it reposts itself until pageLoaded is set.
        m_hostView.getLoadingView().postDelayed(dotsAnimator, 300);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultFontSize((int) (StringResources.getDimension(R.dimen.cd_research_default) / ViewUtils.getDensity())); // Make sure that default font size equals default CD Research screen font size

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // Chains the two evaluations so startWebApp runs only after both functions exist
                // in the page; the chain repeats on every onPageFinished.
                webView.evaluateJavascript("javascript:function sendToNativeApp(data) { native.sendToNativeApp(JSON.stringify(data)); }",
                        new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                injectHttpRequestHandler((String) value);
                            }

                            public void injectHttpRequestHandler(String value) {
                                webView.evaluateJavascript("javascript:function nativeHttpRequest(data) { native.nativeHttpRequest(JSON.stringify(data)); }",
                                        new ValueCallback() {
                                            @Override
                                            public void onReceiveValue(Object value) {
                                                onHttpHandlerInjected((String) value);
                                            }

                                            public void onHttpHandlerInjected(String value) {
                                                m_hostView.startWebApp();
                                            }
                                        });
                            }
                        });
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        // Exposes this object's @JavascriptInterface methods to the page as "native", the name the
        // injected functions call.
        webView.addJavascriptInterface(this, "native");

        // Restores the page state saved in the bundle, if any.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }

        // Use hardware rendering when the performance config allows it
        if (AppUtils.getPerformanceConfig() != null && AppUtils.getPerformanceConfig().isHardwareAccelerated()) {

            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Matches the WebView's background to the theme's window background.
        webView.setBackgroundColor(ViewUtils.getThemeColor(m_hostView.getRootView(), android.R.attr.windowBackground));
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public void loadUrl(final String url) {
        final Activity activity = m_hostView.hostActivity();
        final WebView webView = m_hostView.getWebView();
        if (activity != null && webView != null) {
            if (url != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CookieManager.getInstance().setCookie(url, "IB_THEME=" + (ViewUtils.getThemeIndex() == 0 ? "light" : "dark"));

                        webView.loadUrl(url);

                        Logger.log("web app loaded", true);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               Toast.makeText(activity, R.string.WEB_APP_LOADING_FAILED, Toast.LENGTH_SHORT).show();
                                               activity.finish();

                                               Logger.log("web app not loaded, url is null", true);
                                           }
                                       }
                );
            }
        }
    }

    /**
     * Calls the page's sendToWebApp with data inserted as a JavaScript expression; for example,
     * data {"a":1} becomes javascript:sendToWebApp({"a":1}). Null data is ignored.
     */
    public void sendToWebApp2(final String data) {
        if (data != null) {
            final String message = "javascript:sendToWebApp(" + data + ")";
            final Activity activity = m_hostView.hostActivity();
            final WebView webView = m_hostView.getWebView();
            if (activity != null && webView != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(message, new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                                onScriptEvaluated((String) value);
                            }

                            public void onScriptEvaluated(String value) {
                                if (Control.isRelaxedMode()) {
                                    Logger.log("sendToWebApp", true);
                                }

                                // The first evaluated message reveals the WebView and hides the
                                // loading text.
                                if (!pageLoaded) {
                                    webView.setVisibility(View.VISIBLE);
                                    m_hostView.getLoadingView().setVisibility(View.GONE);
                                    pageLoaded = true;
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * An error, or an action of the app for the page (back), as a JSON message: it goes to the web app.
     */
    public void handleError(String message) {
        sendToWebApp2(message);
    }

    /**
     * Same pattern for nativeHttpResponse, but with no result callback and no change of
     * visibility.
     */
    public void sendHttpResponse(final String data) {
        if (data != null) {
            final String message = "javascript:nativeHttpResponse(" + data + ")";
            final Activity activity = m_hostView.hostActivity();
            final WebView webView = m_hostView.getWebView();
            if (activity != null && webView != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(message, null);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void sendToNativeApp(String message) {
        String data = message;
        if (data == null) {
            data = "data is null";
        }

        if (data != null) {
            WebDrivenSubscription subscription = m_hostView.getSubscription();
            if (subscription != null) {
                subscription.sendMessage(data);
            } else {
                Logger.error("WebDrivenWebAppProcessor.sendToNativeApp failed due null subscription");
            }
        }

        Logger.log("sendToNativeApp", true);
    }

    @JavascriptInterface
    public void nativeHttpRequest(String message) {
        if (message != null) {
            WebDrivenSubscription subscription = m_hostView.getSubscription();
            if (subscription != null) {
                subscription.startHttpRequest(message);
            } else {
                Logger.error("WebDrivenWebAppProcessor.nativeHttpRequest failed due null subscription");
            }
        }
    }

    /**
     * Removes "loading..." and replace with animated "loading.", "loading..", "loading..."
     */
    private final Runnable dotsAnimator = new Runnable() {
        @Override
        public void run() {
            // Stops once the page has loaded or when the host's handleBackPress returns true.
            if (!pageLoaded && !m_hostView.handleBackPress()) {

                TextView loadingView = m_hostView.getLoadingView();
                CharSequence s = loadingView.getText();
                // A text of length 3 or more becomes empty, so the text cycles "", ".", "..",
                // "...", "" and so on.
                s = s.length() < 3 ? (s + ".") : "";
                loadingView.setText(s);
                loadingView.postDelayed(dotsAnimator, 300);
            }
        }
    };
}
