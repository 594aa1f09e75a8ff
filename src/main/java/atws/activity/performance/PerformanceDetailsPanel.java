/*
 * A contract-details section that builds the Performance Details WebView wrapper the first time it
 * is shown and switches the section between visible and gone. initViews shows it at once, so the
 * wrapper exists as soon as the views are set up. onDestroy closes and drops the wrapper, and a
 * later show builds a new one.
 */
package atws.activity.performance;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import atws.activity.contractdetails2.ContractDetailsBaseView;
import atws.activity.contractdetails2.ContractDetailsHost;
import atws.app.R;
import atws.shared.persistent.PersistentPageType;
import atws.shared.resources.StringResources;

import contract.SymbolInfo;

/**
 * Contract details section showing Performance Details in a WebView.
 */
public class PerformanceDetailsPanel extends ContractDetailsBaseView  {
    /**
     * Null until show first runs, and null again after onDestroy.
     */
    private PerformanceDetailsWebViewWrapper wrapper;

    public PerformanceDetailsWebViewWrapper getWrapper() {
        return wrapper;
    }

    public PerformanceDetailsPanel(ViewGroup viewGroup, ContractDetailsHost contractDetailsHost, SymbolInfo symbolInfo) {
        // The preference key and the title both come from PersistentPageType.PERFORMANCE_DETAILS.
        super(PersistentPageType.PERFORMANCE_DETAILS.getPreferenceKey(), viewGroup, contractDetailsHost, symbolInfo, R.layout.performance_details, PersistentPageType.PERFORMANCE_DETAILS.getTitle());
    }

    @Override
    protected void onDataChanged(Object data) {
        // do nothing
    }

    @Override
    protected void initViews() {
        show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wrapper != null) {
            // The wrapper is marked closed before the reference is dropped, so its handleBackPress
            // returns true from then on.
            wrapper.markClosed();
            wrapper = null;
        }
    }

   public boolean isVisible()  {
        return getContentView().getVisibility() == View.VISIBLE;
    }

    public void show() {
        final View contentView = getContentView();
        // Built once per panel life, because the wrapper inflates the layout stub in the content
        // view and a stub can be inflated only once.
        if (wrapper == null) {
            wrapper = new PerformanceDetailsWebViewWrapper(getContentView(), getHost().getActivity());
            final WebView webView = wrapper.getWebView();
            final ViewGroup.LayoutParams layoutParams = webView != null ? webView.getLayoutParams() : null;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                // Only the right margin is set here, while PerformanceDetailsBaseView sets both
                // sides.
                marginLayoutParams.rightMargin = StringResources.getDimen(R.dimen.component_med_gap);
            }
        }
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE, so the hidden section takes no layout space.
        getContentView().setVisibility(View.GONE);
    }
}
