/*
 * Shows contract research HTML in a WebView placed inside a container layout, or, when the WebView
 * layout cannot be inflated, an install stub whose button opens the market page for the system
 * WebView package. The constructor chooses between the two and records the choice in m_webReady,
 * which each loading method checks first. HTML comes from the activity's research subscription:
 * loadData2 requests it and shows a loading page when none is cached, while showData2 only shows
 * cached HTML. A caller's callback is held in m_pendingCallback until the page reports full
 * progress, and JavaScript alerts and link clicks are routed back to the app instead of being
 * handled by the WebView.
 */
package atws.activity.contractdetails;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import utils.Logger;

import atws.app.AppInstance;
import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.contracts.ContractSubscriber;
import atws.shared.util.ViewUtils;

import ui.color.ColorParser;

import sso.SsoAction;

public class ContractResearchView {

    /**
     * Callback for the page currently loading. loadHtml sets it, and it is run and then cleared
     * once progress reaches 100.
     */
    private Runnable m_pendingCallback;
    private LinearLayout m_container;

    private WebView m_webView;
    private boolean m_webReady;

    private ContractDetailsSubscription m_provider;

    /**
     * Padding in dp for the page body, null until set. It is applied by script each time a page
     * finishes loading, so a new value shows only on the next load.
     */
    private Integer m_bottomPadding;

    public View getContainer() {
        return m_container;
    }

    public View getActiveView() {
        // The container is returned when the stub is shown, since there is no WebView then.
        return m_webReady ? m_webView : m_container;
    }

    public View getView() {
        return getContainer();
    }

    public View getContentView() {
        return getActiveView();
    }

    /** The floating button's height is kept free below the page. */
    public void setFabHeight(int height) {
        applyBottomPadding(height);
    }

    public void loadData(Runnable callback) {
        loadData2(callback);
    }

    public void refresh(Runnable callback) {
        showData2(callback);
    }

    public void applyBottomPadding(int padding) {
        // Stored in dp rather than raw pixels, since it is later written into the page as a CSS
        // pixel value.
        m_bottomPadding = ViewUtils.pxToDp(padding);
    }

    public ContractResearchView(final ContractDetailsActivity activity) {
        m_container = (LinearLayout) activity.findViewById(R.id.contract_research_container);
        m_webReady = false;
        View innerView;
        // Any exception from inflating the WebView layout switches to the stub. m_webReady turns
        // true only after inflation succeeds.
        try {
            innerView = activity.getLayoutInflater().inflate(R.layout.contract_research_new, null);
            innerView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            m_webReady = true;
        } catch (Exception e) {
            Logger.err("Unable to initialize webview", e);
            innerView = activity.getLayoutInflater().inflate(R.layout.no_webview, null);

            Button installButton = (Button) innerView.findViewById(R.id.install_button);

            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the market URL for the system WebView package. When none can be
                    // built, only a warning is logged.
                    String packageName = ViewUtils.getMarketUrl("com.google.android.webview");
                    if (packageName != null) {
                        AppInstance.instance().openUrl(packageName, false);
                    } else {
                        Logger.warning("Unable to open app market! " + packageName);
                    }
                }
            });
        }
        // install stub or webview in container
        m_container.removeAllViews();
        m_container.addView(innerView);

        if (m_webReady) {
            // The subscription is fetched only in the WebView case. With the stub, m_provider
            // stays null and the loading methods return before using it.
            m_provider = activity.getResearchSubscription();

            m_webView = (WebView) m_container.findViewById(R.id.research_view);
            m_webView.setBackgroundColor(ColorParser.BACKGROUND);

            // Starts the WebView at four times this dimension in height.
            m_webView.getLayoutParams().height = StringResources.getDimension(R.dimen.ct_ord_btn_txt_size) * 4;

            m_webView.getSettings().setJavaScriptEnabled(true);

            WebSettings webSettings = m_webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The pixel dimension is divided by the screen density. For example, 24 px at density
            // 2 gives a default font size of 12.
            webSettings.setDefaultFontSize((int) (StringResources.getDimension(R.dimen.cd_research_default) / ViewUtils.getDensity()));
            webSettings.setAppCacheEnabled(false);


            m_webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Logger.debug("researchView.onProgressChanged() newProgress=" + newProgress);
                    // Only full progress runs the callback. It is delayed 200 ms and the field is
                    // cleared at once, so later progress events for the same load do not run it
                    // twice.
                    if (newProgress == 100) {
                        if (m_pendingCallback != null) {
                            final Runnable callback = m_pendingCallback;
                            m_webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callback.run();
                                }
                            }, 200);
                            m_pendingCallback = null;
                        }
                    }
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // Returning true tells the WebView the alert is handled, so it shows no dialog
                    // of its own. The message goes to the provider, and the result is cancelled
                    // 300 ms later so the page's script can continue.
                    m_provider.showAlert(message);
                    // cancel the alert result after a short delay
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            result.cancel();
                        }
                    }, 300);
                    return true;
                }
            });

            m_webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.debug("Opening sso link: " + url);
                    if (!url.startsWith("sso://")) {
                        ContractSubscriber.startSso(SsoAction.taMarketData, true);
                    } else {
                        ContractSubscriber.openSsoLink(view.getContext(), url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (m_bottomPadding != null) {
                        // Injects the bottom padding into the loaded body as an inline style,
                        // using the dp value with a px unit.
                        view.loadUrl("javascript:(function(){document.body.style.paddingBottom = '" + m_bottomPadding + "px'})();");
                    }
                }
            });

            // Clears the WebView cache at setup, in line with the no-cache mode set above.
            m_webView.clearCache(true);
        }
    }

    public void destroy() {
        // Does nothing with the stub, where no WebView exists.
        if (m_webReady) {
            m_webView.destroy();
            m_webView = null;
        }
    }

    public void loadData2(Runnable callback) {
        if (!m_webReady) {
            return;
        }

        String researchHtml = m_provider.getResearchHtml();
        Logger.debug("loadData() researchHtml.isNull=" + Logger.isNull((CharSequence) researchHtml));
        // With no HTML yet, research is requested for the container's current width and a loading
        // page is shown. The callback then runs when the loading page finishes.
        if (researchHtml == null) {
            int width = m_container.getWidth();
            m_provider.requestResearch2(width);
            researchHtml = loadingHtml;
        }

        loadHtml(researchHtml, callback);
    }

    public void showData2(Runnable callback) {
        if (!m_webReady) {
            return;
        }

        String researchHtml = m_provider.getResearchHtml();
        Logger.debug("showData() researchHtml.isNull=" + Logger.isNull((CharSequence) researchHtml));
        // With no cached HTML, nothing is loaded and the callback is neither stored nor run.
        if (researchHtml != null) {
            loadHtml(researchHtml, callback);
        }
    }

    protected void loadHtml(String str, Runnable callback) {
        // Only the first 40 characters go to the log.
        String strToLog = str.length() > 40 ? str.substring(0, 40) : str;
        Logger.debug("showDataInt() researchView.height=" + m_webView.getHeight() + "; str=" + strToLog);
        // A callback still waiting from an earlier load is posted to run now rather than dropped.
        // The new callback replaces it before loading starts, so the new load's progress reaches
        // it.
        Runnable lastPendingCallback = m_pendingCallback;

        m_pendingCallback = callback;
        if (lastPendingCallback != null) {
            m_webView.post(lastPendingCallback);
        }
        m_webView.loadDataWithBaseURL("fake://not/needed", str, "text/html", "utf-8", null);
    }

    /**
     * Built once when the class is initialized, so it carries the loading text resolved at that
     * time. The line breaks give the page some height.
     */
    private static String loadingHtml =
            "<html><body><center>" + StringResources.getString(R.string.LOADING) + "</center>" +
                    "<br/><br/><br/><br/><br/><br/><br/><br/></body></html>";
}
