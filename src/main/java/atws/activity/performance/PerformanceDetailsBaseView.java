/*
 * A collapsible component that embeds the Performance Details WebView. The constructor builds the
 * wrapper at once inside the given content view and pads the WebView on both sides. It then sets
 * the first expanded state from enabledByDefault. Collapsing also refreshes visibility.
 */
package atws.activity.performance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.ui.BaseComponentView;

/**
 * BaseComponentView for Performance Details rendering
 */
public class PerformanceDetailsBaseView extends BaseComponentView {
    private final PerformanceDetailsWebViewWrapper wrapper;

    public PerformanceDetailsWebViewWrapper getWrapper() {
        return wrapper;
    }

    public PerformanceDetailsBaseView(Activity activity, View contentView, int titleId, int contentViewLayoutId, String preferencesKey, boolean enabledByDefault) {
        super(contentView, titleId, contentViewLayoutId, preferencesKey, enabledByDefault);
        wrapper = new PerformanceDetailsWebViewWrapper(contentView, activity);
        final WebView webView = wrapper.getWebView();
        // The WebView may be absent, or its layout params may not take margins; either way the
        // padding step is skipped.
        final ViewGroup.LayoutParams layoutParams = webView != null ? webView.getLayoutParams() : null;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = marginLayoutParams.rightMargin = StringResources.getDimen(R.dimen.component_med_gap);
        }

        setExpanded(enabledByDefault);
    }

    @Override
    protected void collapse() {
        // Visibility is refreshed after the base collapse has run.
        super.collapse();
        updateVisibility();
    }
}
