/*
 * Joins one WebView, inflated from a layout stub in the given parent, to a
 * WebDrivenWebAppProcessor and to the Performance Details subscription. The subscription binds
 * itself through setSubscription, which also resumes the WebView, and pause suspends the page
 * until the next binding. Page loads and web-app responses pass straight to the processor.
 * startWebApp asks the bound subscription for a handshake, so setSubscription must have run first.
 */
package atws.activity.performance;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.TextView;

import utils.Logger;

import atws.activity.webdrv.WebAppCallbacks;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.activity.webdrv.WebDrivenView;
import atws.activity.webdrv.WebDrivenWebAppProcessor;
import atws.app.R;

/**
 * Wraps the WebView used by Performance Details.
 */
public class PerformanceDetailsWebViewWrapper implements WebDrivenView, WebAppCallbacks {
    private final WebView webView;
    private final Activity activity;
    private final atws.activity.webdrv.WebDrivenWebAppProcessor processor;
    private final TextView loadingSign;
    private final View rootView;
    /**
     * Set by markClosed and never cleared; handleBackPress returns it.
     */
    private boolean closed;

    private PerformanceDetailsWebAppSubscription subscription;

    public void setSubscription(PerformanceDetailsWebAppSubscription subscription) {
        this.subscription = subscription;
        // bound again as the screen comes back: the page paused by pause() goes on
        webView.onResume();
    }

    PerformanceDetailsWebViewWrapper(View parent, Activity hostActivity) {
        rootView = parent;
        // Inflating replaces the stub, so a parent can host only one wrapper; the web view and
        // loading sign are then looked up in the inflated layout.
        ViewStub iBStubView = (ViewStub) rootView.findViewById(R.id.web_driven_layout_stub);
        iBStubView.setLayoutResource(R.layout.web_driven_layout);
        iBStubView.inflate();
        this.webView = (WebView) parent.findViewById(R.id.tws_web_view);
        this.loadingSign = (TextView) parent.findViewById(R.id.loading_sign);
        this.activity = hostActivity;
        // The processor gets this wrapper as its view and is set up with no saved state.
        processor = new WebDrivenWebAppProcessor(this);
        processor.setUp((Bundle) null);
    }

    /** The page stops its work while the screen is not seen (until the subscription binds it again). */
    public void pause() {
        webView.onPause();
    }

    public void markClosed() {
        closed = true;
    }

    @Override
    public void restart(String data) {
        // Non-empty data is loaded as a URL; empty or null data only logs an error.
        if (Logger.isNotEmpty(data)) {
            processor.loadUrl(data);
        } else {
            Logger.error("PerformanceDetailsWebViewWrapper.loadWebViewData failed data is null ");
        }
    }

    @Override
    public void onWebAppError(String response) {
        // Error responses go through sendToWebApp2 and info responses through sendHttpResponse.
        processor.sendToWebApp2(response);
    }

    @Override
    public void onWebAppInfo(String response) {
        processor.sendHttpResponse(response);
    }

    @Override
    public Resources getResources() {
        return webView.getResources();
    }

    @Override
    public String getOriginalUrl() {
        return webView.getOriginalUrl();
    }

    @Override
    public void clearStartSent() {
        // do nothing
    }

    @Override
    public Activity hostActivity() {
        return activity;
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
    public TextView getLoadingView() {
        return loadingSign;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void startWebApp() {
        // The handshake goes through the subscription last passed to setSubscription.
        subscription.sendHandshake();
    }

    @Override
    public boolean handleBackPress() {
        return closed;
    }
}
