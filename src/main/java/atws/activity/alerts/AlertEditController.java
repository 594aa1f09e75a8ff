/*
 * An alert edit page controller: it reuses the condition handling of AlertsActivityBase, supplies
 * an AlertEditPresenter as the page's presenter, and stores a Runnable that callers set and read
 * back.
 */
package atws.activity.alerts;

import atws.shared.activity.alerts.AlertConditionView;
import atws.shared.activity.alerts.AlertEditPresenter;
import atws.shared.activity.alerts.AlertsPresenter;
import atws.shared.activity.base.PageController;
import atws.shared.activity.base.PageType;

public class AlertEditController extends AlertsActivityBase<AlertEditActivity> implements AlertConditionView {

    private Runnable callback;

    public Runnable getCallbackRunnable() {
        return callback;
    }

    public void setCallback(Runnable callback1) {
        this.callback = callback1;
    }

    protected AlertEditController(PageType.BaseActivityType alerts_edit_key) {
        super(alerts_edit_key);
    }

    @Override
    protected AlertsPresenter createPresenter(PageController<?> baseActivity) {
        return new AlertEditPresenter(baseActivity);
    }

}
