package atws.shared.activity.detail;

import atws.shared.activity.base.BaseActivityCallbacks;
import atws.shared.activity.base.BaseActivityContent;
import atws.shared.activity.base.MarketDataAvailabilityStorage;

/**
 * Hooks StudySubscriptionLogic uses to gate, register and report study market data subscriptions.
 */
public interface ContractDetailsHost extends BaseActivityCallbacks, BaseActivityContent.Listener {

    MarketDataAvailabilityStorage getMarketDataStorage();

    void onSubscriptionSent();

    boolean canSubscribe();

    /** The market data availability as the screen tells it (its storage's status text). */
    String getMktDataStatusText();

    /** The price panel was expanded or collapsed by the user. */
    void onExpandedChanged(boolean expanded);

    /** The contract's news were loaded again. */
    default void onNewsRefresh() {
    }

}
