/*
 * Ties one chart quote listener to a contract record. Construction registers the record with the
 * host's activity content. attach points the listener's callback at the chart host and binds the
 * record, and detach clears the callback. start and stop add the listener to the record or remove
 * it. setChartSubscription must be called before attach, detach, start or stop, because they all
 * use the listener without a null check.
 */
package atws.shared.chart;

import android.app.Activity;

import utils.Logger;

import account2.ContractRecord;
import atws.shared.activity.base.BaseActivityContent;
import atws.shared.activity.base.BaseHost;
import atws.shared.activity.base.PageType;
import atws.shared.quotes.QuoteListener;
import atws.shared.quotes.QuoteListenerCallback;

/**
 * Holds the chart quote subscription and adds it to or removes it from the contract record.
 */
public class ChartSubscriptionHolder {

    private QuoteListener chartSubscription;
    private final ContractRecord contract;
    private final BaseHost activityHost;

    public QuoteListener getChartSubscription() {
        return chartSubscription;
    }

    public void setChartSubscription(QuoteListener chartSubscription) {
        this.chartSubscription = chartSubscription;
    }


    public ChartSubscriptionHolder(final BaseHost _activityHost, final ContractRecord _contract, final PageType.BaseActivityType type) {
        contract = _contract;
        activityHost = _activityHost;
        // Registers the contract under its own key in the host's content as soon as the holder
        // exists.
        getBaseContent().addRecord(_contract.getKey(), _contract);
    }

    public BaseActivityContent<?> getBaseContent() {
        return (BaseActivityContent) activityHost.getContent();
    }


    public void attach(ChartHost parent) {
        chartSubscription.setCallback(parent);
        chartSubscription.setRecord(contract);
    }

    public void detach(Activity activity) {
        chartSubscription.setCallback((QuoteListenerCallback) null);
    }

    public void start() {
        contract.add(chartSubscription);
        Logger.log("FullScreenChartSubscription subscribed", true);
    }

    public void stop() {
        contract.remove(chartSubscription);
        Logger.log("FullScreenChartSubscription unsubscribed", true);
    }
}
