package atws.activity.trades;

import atws.activity.base.BaseFragment;
import atws.activity.webdrv.WebDrivenActivity;
import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.WebDrivenSubscription;

/**
 * Both fragment factories return a TradingSettingsFragment that carries the intent's extras as
 * arguments.
 */
public class TradingSettingsActivity<T extends WebDrivenSubscription<?>> extends WebDrivenActivity<T> {
    @Override
    protected BaseFragment createFragment() {
        return createWebDrivenFragment();
    }

    @Override
    protected WebDrivenFragment createWebDrivenFragment() {
        TradingSettingsFragment res = new TradingSettingsFragment();
        res.setArguments(getIntent().getExtras());
        return res;
    }
}
