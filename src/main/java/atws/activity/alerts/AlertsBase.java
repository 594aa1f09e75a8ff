/*
 * Base for alert pages: it creates the page's presenter once and forwards callbacks, list items,
 * row results and messages to it.
 */
package atws.activity.alerts;

import atws.activity.base.BaseActivity;
import atws.shared.activity.alerts.AlertsPresenter;
import atws.shared.activity.base.ActivityPageType;
import atws.shared.activity.base.PageController;
import atws.shared.activity.base.PageType;

abstract public class AlertsBase<T extends BaseActivity> extends PageController<T> {

    /**
     * Runs during construction before any subclass field is set, so an overriding createPresenter
     * must not read subclass state.
     */
    private final AlertsPresenter presenter = createPresenter(this);

    protected AlertsPresenter createPresenter(PageController<?> baseActivity) {
        // Unless overridden, the page is cast to ActivityPageType and handed to the other
        // overload, which returns null here.
        return createPresenter((ActivityPageType<?>) baseActivity);
    }

    /**
     * The presenter of the page as an activity page type (the trading assistant's page makes its own).
     */
    protected AlertsPresenter createPresenter(ActivityPageType<?> page) {
        return null;
    }

    public PageController<T>.Callback getCallback() {
        return presenter.getCallback();
    }

    public AlertsPresenter.ConditionListAdapter getItem() {
        return presenter.getItem();
    }

    protected AlertsPresenter getPresenter() {
        return presenter;
    }

    protected AlertsBase(PageType.BaseActivityType activityKey) {
        super(activityKey);
    }

    public void setRowResult(Long id, boolean active, boolean lastActionMeaningful) {
        presenter.setRowResult(id, active, lastActionMeaningful);
    }

    public void showMessage(String text) {
        // The second argument is always null from here.
        presenter.showMessage(text, null);
    }
}
