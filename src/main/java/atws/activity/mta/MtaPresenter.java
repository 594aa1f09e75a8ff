/*
 * Adapts the alerts page presenter base to the trading assistant. createPresenter builds a
 * SharedMtaPresenter, and the MtaPresenterApi calls, activation and cleanup are forwarded to it.
 * The constructor registers this presenter with SubscriptionManager and then keeps the shared
 * presenter taken from getPresenter, cast to SharedMtaPresenter. The base class is told dialogs
 * are unsupported, while dialog creation and dialog results go through the shared presenter.
 */
package atws.activity.mta;

import android.app.Dialog;

import atws.activity.alerts.AlertsActivityBase;
import atws.app.SubscriptionManager;
import atws.shared.activity.alerts.AlertsPresenter;
import atws.shared.activity.base.ActivityPageType;
import atws.shared.activity.base.PageType;
import atws.shared.activity.mta.MtaPresenterApi;
import atws.shared.activity.mta.SharedMtaPresenter;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

import conditions.ConditionData;

public class MtaPresenter extends AlertsActivityBase<MtaActivity> implements MtaPresenterApi {

    private final SharedMtaPresenter sharedPresenter;

    public MtaPresenter(PageType.BaseActivityType type) {
        super(type);
        SubscriptionManager.register(this);
        // The cast throws ClassCastException unless getPresenter yields a SharedMtaPresenter,
        // which is the type createPresenter builds.
        sharedPresenter = (SharedMtaPresenter) getPresenter();
    }

    @Override
    protected AlertsPresenter createPresenter(ActivityPageType<?> activity) {
        // The shared presenter is keyed by this page's key.
        return new SharedMtaPresenter(activity, getPageKey());
    }

    @Override
    public ConditionData getCondition() {
        return sharedPresenter.getCondition();
    }

    @Override
    protected void onActivated() {
        sharedPresenter.activate();
    }

    @Override
    protected void onDeactivated() {
        sharedPresenter.deactivate();
    }

    @Override
    protected boolean isDialogSupported() {
        return false;
    }

    @Override
    public void onCleanup() {
        // Read before super.onCleanup so that the shared presenter receives the entry as it stood
        // before the base cleanup ran.
        ActivityPageType<MtaActivity>.ActivityEntry entryActivityType = getActivityEntry();
        super.onCleanup();
        sharedPresenter.onCleanup(entryActivityType);
    }

    @Override
    public Boolean getDialogResult(int dialogId) {
        return sharedPresenter.getDialogResult(dialogId);
    }

    @Override
    public void setDialogResult(int dialogId, Boolean success) {
        sharedPresenter.setDialogResult(dialogId, success);
    }

    @Override
    public void onContractSelected(ContractSelectedParcelable contract) {
        sharedPresenter.onContractSelected(contract);
    }

    @Override
    public void requestRun(boolean force, Runnable originalRequest) {
        sharedPresenter.requestRun(force, originalRequest);
    }

    @Override
    public void resetConditions() {
        sharedPresenter.resetConditions();
    }

    @Override
    public Dialog createDialog() {
        return sharedPresenter.createDialog();
    }

}
