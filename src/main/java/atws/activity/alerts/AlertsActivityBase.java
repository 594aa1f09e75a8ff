/*
 * Answers the condition-list view's queries and forwards the page's lifecycle calls to the
 * presenter, viewed as an AlertEditorBase. Subscribing requests the alert's details and
 * unsubscribing cancels that request.
 */
package atws.activity.alerts;

import atws.activity.base.BaseActivity;
import atws.shared.activity.alerts.AlertEditorBase;
import atws.shared.activity.alerts.AlertPanel;
import atws.shared.activity.alerts.ConditionListView;
import atws.shared.activity.base.PageType;
import conditions.ConditionData;

import java.util.List;

abstract public class AlertsActivityBase<T extends BaseActivity> extends AlertsBase<T> implements ConditionListView {

    /**
     * Initialized after AlertsBase has built its presenter, so it holds that same object; the cast
     * requires createPresenter to return an AlertEditorBase, or construction fails with a
     * ClassCastException.
     */
    private AlertEditorBase controller = (AlertEditorBase) getPresenter();

    @Override
    public ConditionData getCondition() {
        return controller.getDetails();
    }

    @Override
    public boolean[] getCheckedState() {
        return controller.getConditionFlags();
    }

    @Override
    public List<Integer> getIndices() {
        return controller.getConditionIds();
    }

    /**
     * Takes a boxed Long, so a null id is passed on to the presenter as is.
     */
    void setAlertId(Long alertId) {
        controller.setAlertId(alertId);
    }

    @Override
    public ConditionData getOriginal() {
        return controller.getAlert();
    }

    @Override
    protected boolean isDialogSupported() {
        return false;
    }

    protected AlertsActivityBase(PageType.BaseActivityType alerts_edit_key) {
        super(alerts_edit_key);
    }

    @Override
    public void refreshList() {
        controller.clearDetails();
    }

    @Override
    public void setListener(AlertPanel listener) {
        controller.loadFromPanel(listener);
    }

    @Override
    protected void onSubscribe() {
        controller.requestDetails();
    }

    @Override
    protected void onUnsubscribe() {
        controller.cancelRequest();
    }


    /**
     * All five arguments go unchanged to changeAlert; backOnClose is passed through, not run here.
     */
    public void showCondition(boolean initialize, ConditionData details, boolean isPriceType, Boolean canAdd, Runnable backOnClose) {
        controller.changeAlert(initialize, details, isPriceType, canAdd, backOnClose);
    }

    public void setStatus(String status) {
        controller.showConditionTypeDialog(status);
    }
}
