package atws.shared.services;

import atws.shared.activity.alerts.ConditionRowHost;
import atws.shared.activity.base.PageType;
import atws.shared.activity.optionchain.OptionChainHost;
import atws.shared.activity.quotes.QuotePagesState;
import atws.shared.activity.scanners.ScannerPresenter;
import atws.shared.activity.scanners.ScannersList;
import atws.shared.activity.selectcontract.ContractSelectionListener;
import atws.shared.fyi.FyiActivityHost;

/**
 * The screens' pages (their subscriptions) as the app keeps them (atws.app.SubscriptionManager); the defaults join
 * the names some callers use to these.
 */
public interface ActivityServices {

    void unsubscribeAll();

    PageType<?> getSubscription(PageType.BaseActivityType type);

    void clearSubscription(PageType.BaseActivityType type);

    void unregisterPage(PageType<?> page);

    void registerPage(PageType<?> page);

    OptionChainHost getOptionChainHost();

    QuotePagesState getQuotePages();

    ContractSelectionListener getContractSelectionListener();

    ConditionRowHost getConditionRowHost();

    PageType.BaseActivityType getImageActivityType();

    ScannersList getScannersList();

    ScannerPresenter getScannerPresenter();

    void unsubscribeInactive();

    FyiActivityHost getFyiActivity();

    /**
     * A setting that changes how market data shows changed (the FX precision): the records are asked for again.
     */
    default void refresh() {
        account2.Control.getInstance().refreshSubscriptions();
    }

    default void register(PageType<?> page) {
        registerPage(page);
    }

    default QuotePagesState getQuotesSubscription() {
        return getQuotePages();
    }
}
