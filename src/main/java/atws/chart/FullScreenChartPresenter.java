/*
 * Holds the full-screen chart's subscription state across activity instances, passing the quote
 * subscription and the attach, detach, start and stop calls to a ChartSubscriptionHolder. The base
 * presenter's step runs before the holder's on the way in and after it on the way out. The
 * presenter registers with SubscriptionManager when created and on each start, and unregisters
 * only when its activity detaches while finishing.
 */
package atws.chart;

import android.app.Activity;

import account2.ContractRecord;

import atws.app.SubscriptionManager;
import atws.shared.activity.base.ActivitySubscriptionImpl;
import atws.shared.activity.base.BasePresenter;
import atws.shared.activity.base.KeyedSubscription;
import atws.shared.activity.base.PageType;
import atws.shared.chart.ChartHolder;
import atws.shared.chart.ChartSubscriptionHolder;
import atws.shared.quotes.QuoteListener;

import contract.ContractId;

public class FullScreenChartPresenter extends BasePresenter implements ChartHolder {

    private final ChartSubscriptionHolder controller;

    public FullScreenChartPresenter(ContractRecord record, PageType.BaseActivityType type) {
        super(type);
        // The holder receives this presenter, the contract record and the page type, and keeps the
        // chart subscription that getSubscription and setSubscription read and write.
        controller = new ChartSubscriptionHolder(this, record, type);
        SubscriptionManager.register(this);
    }

    @Override
    protected KeyedSubscription<FullScreenChartActivity, ContractId, ContractRecord> createSubscription() {
        return new ActivitySubscriptionImpl<>(this, true);
    }


    @Override
    public QuoteListener getSubscription() {
        return controller.getChartSubscription();
    }

    @Override
    public void setSubscription(QuoteListener subscription) {
        controller.setChartSubscription(subscription);
    }

    @Override
    protected void onAttach(Activity activity) { attach((FullScreenChartActivity) activity); }

    protected void attach(FullScreenChartActivity activity) {
        super.onAttach(activity);
        controller.attach(activity);
    }

    @Override
    protected void onDetach(Activity activity) { detach((FullScreenChartActivity) activity); }

    protected void detach(FullScreenChartActivity activity) {
        controller.detach(activity);
        super.onDetach(activity);
        // The page charts its screen's contract: a closed screen's page is not reused for the next chart.
        if (activity.isFinishing()) {
            SubscriptionManager.unregister(this);
        }
    }

    @Override
    protected void onStart() {
        SubscriptionManager.register(this);
        super.onStart();
        controller.start();
    }

    @Override
    protected void onStop() {
        controller.stop();
        super.onStop();
    }

    @Override
    public ActivitySubscriptionImpl<?> getBaseActivityContent() {
        // The cast holds because createSubscription here always builds an
        // ActivitySubscriptionImpl.
        return (ActivitySubscriptionImpl) currentSubscription();
    }

    @Override
    public BasePresenter getBaseHost() {
        return this;
    }
}
