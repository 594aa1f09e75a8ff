/*
 * A transparent full-screen chart screen that hands the chart view, dialogs and saved state to a
 * FullScreenChartController, and keeps subscription data in a FullScreenChartPresenter.
 * onCreateContent builds the controller, and most later callbacks forward to it, so it must run
 * first. The presenter is looked up once and cached. The activity also acts as the ChartHost,
 * giving the controller its activity, chart surface and visibility check.
 */
package atws.chart;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.chart.FullScreenChartController;
import atws.shared.chart.ChartSurface;
import atws.shared.chart.ChartHost;
import atws.shared.chart.ChartHolder;
import atws.shared.activity.base.PageType;
import atws.shared.util.ViewUtils;

import account2.ContractRecord;

public class FullScreenChartActivity extends BaseActivity<FullScreenChartPresenter> implements ChartHost {

    /**
     * Set in onCreateContent; the forwarding methods below use it with no null check, so they
     * depend on that method having run.
     */
    private FullScreenChartController chartDelegate;
    private FullScreenChartPresenter presenter;

    @Override
    protected PageType getDefaultController() {
        return getContractView();
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    @Override
    public PageType.BaseActivityType getActivityKey() {
        return SubscriptionManager.FULL_SCREEN_CHART_KEY;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    /**
     * The presenter comes from the controller the base activity already holds. Only when there is
     * none is a new one built from the chart controller's subscription record, which needs
     * chartDelegate to be set. The result is cached, so the lookup happens once.
     */
    protected FullScreenChartPresenter getContractView() {
        if (presenter == null) {
            FullScreenChartPresenter presenter_ = getCurrentController();
            presenter = presenter_ == null ?  (new FullScreenChartPresenter(chartDelegate.getSubscription(), getActivityKey())) : presenter_;
        }
        return presenter;
    }

    @Override
    public boolean isPortrait() {
        return super.isPortrait();
    }

    @Override
    public ChartHolder onRulesChanged() {
        return getContractView();
    }

    @Override
    protected void onCreateContent(Bundle bundle) {
        requestTitleWindow();
        setContentView(R.layout.full_screen_chart);
        chartDelegate = new FullScreenChartController();
        chartDelegate.initialize(this, getWindow().getDecorView());
    }

    @Override
    protected Dialog onCreateDialog(int dialogId, Bundle args) {
        // The chart controller gets the first chance at each dialog id; a null result means the id
        // is not its own, so the base activity builds it.
        Dialog dialog = chartDelegate.createDialog(dialogId, args);
        return dialog == null ? super.onCreateDialog(dialogId, args) : dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        FullScreenChartController.prepareDialog(id, dialog);
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void releaseContentView() {
        // The chart controller is disposed before the base class releases the view it was
        // initialized with.
        chartDelegate.dispose();
        super.releaseContentView();
    }

    @Override
    protected void onSaveStateGuarded(Bundle bundle) {
        super.onSaveStateGuarded(bundle);
        chartDelegate.saveState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        chartDelegate.restoreState(savedInstanceState);
    }

    @Override
    public void onContractRecord(ContractRecord e) {
        chartDelegate.subscribe();
    }

    @Override
    public ChartSurface getChartSurface() {
        return chartDelegate.getChartView();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void finishHost() {
        notifyStartup();
    }

    @Override
    protected boolean needsDrawer() {
        return true;
    }

    @Override
    public boolean isChartVisible() {
        // usesDynamicTheme() returns true here, so the result depends only on
        // ViewUtils.getOrientation() equalling 1.
        return usesDynamicTheme() && ViewUtils.getOrientation() == 1;
    }
}
