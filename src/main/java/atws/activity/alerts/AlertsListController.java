/*
 * Drives the alerts list page. Show, hide and pause of the activity are mapped to showing the
 * list, opening the editor and closing the activity. Subscription calls go to the
 * AlertsListPresenter owner, and subscribing also registers this page with SubscriptionManager.
 */
package atws.activity.alerts;

import android.app.Activity;

import utils.Logger;

import atws.app.SubscriptionManager;
import atws.shared.activity.alerts.AlertsListPresenter;
import atws.shared.activity.alerts.AlertsPresenter;
import atws.shared.activity.alerts.ConditionRowHost;
import atws.shared.activity.base.PageController;
import atws.shared.activity.base.PageType;

public class AlertsListController extends AlertsBase implements ConditionRowHost {

    private AlertsListPresenter presenterOwner;

    @Override
    protected void onShowAlerts(Activity act) {
        onShowAlertsList((AlertsListActivity) act);
    }

    @Override
    protected void onHideAlerts(Activity act) {
        // Hiding the alerts opens the editor instead of closing anything.
        onOpenEditor((AlertsListActivity) act);
    }

    @Override
    protected void onPauseAlerts(Activity act) {
        onCloseAlerts((AlertsListActivity) act);
    }

    public AlertsListPresenter getPresenterOwner() {
        return presenterOwner;
    }

    public AlertsListController(AlertsListPresenter owner, PageType.BaseActivityType activityKey) {
        super(activityKey);
        // Set only after super() returns, so anything AlertsBase triggers during construction,
        // such as createPresenter, runs while this is still null.
        presenterOwner = owner;
    }

    @Override
    protected AlertsPresenter createPresenter(PageController baseActivity) {
        return new AlertsPresenter(baseActivity);
    }

    @Override
    protected void onSubscribe() {
        presenterOwner.subscribe();
        SubscriptionManager.register(this);
        Logger.log("Alerts subscribed", true);
    }

    @Override
    protected void onUnsubscribe() {
        presenterOwner.unsubscribe();
        Logger.log("Alerts unsubscribed", true);
    }

    protected void onShowAlertsList(AlertsListActivity alertsListActivity) {
        // The owner is shown before the base class's own show handling runs.
        presenterOwner.show();
        super.onShowAlerts(alertsListActivity);
    }

    protected void onCloseAlerts(AlertsListActivity alertsListActivity) {
        alertsListActivity.close();
    }

    protected void onOpenEditor(AlertsListActivity alertsListActivity) {
        alertsListActivity.showEditor();
    }


}
