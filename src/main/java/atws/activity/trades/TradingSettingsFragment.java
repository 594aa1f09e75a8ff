/*
 * Fragment for the trading settings web page that supplies its subscription.
 */
package atws.activity.trades;

import android.os.Bundle;

import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.app.SubscriptionManager;

public class TradingSettingsFragment<T extends WebDrivenSubscription<?>> extends WebDrivenFragment<T> {

    @Override
    protected WebDrivenSubscription createSubscription(Bundle aState) {
        // Reuses the subscription already registered under the trading settings key. Any
        // subscription found there is cast to TradingSettingsSubscription, so one of another type
        // would throw ClassCastException.
        WebDrivenSubscription s = (WebDrivenSubscription) findSubscription(SubscriptionManager.TRADING_SETTINGS_KEY);
        return s != null ? (TradingSettingsSubscription) s : new TradingSettingsSubscription(SubscriptionManager.TRADING_SETTINGS_KEY);
    }
}
