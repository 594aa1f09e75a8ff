package atws.activity.trades;

import atws.activity.base.BaseFragment;
import atws.activity.webdrv.WebDrivenActivity;
import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.shared.activity.base.PageType;

/**
 * Both fragment factories return a TradingSettingsFragment that carries the intent's extras as
 * arguments.
 */
public class TradingSettingsActivity<T extends WebDrivenSubscription<?>> extends WebDrivenActivity<T> {
    @Override
    protected BaseFragment createFragment() {
        return createWebDrivenFragment();
    }

    /**
     * The screen's page is its fragment's trading settings subscription (subscribed as the screen shows, which opens
     * the web app channel), once the fragment has made it.
     */
    @Override
    protected PageType<?> getDefaultController() {
        PageType<?> page = getFragment() != null ? getFragment().getPageType() : null;
        return page != null ? page : super.getDefaultController();
    }

    @Override
    protected WebDrivenFragment createWebDrivenFragment() {
        TradingSettingsFragment res = new TradingSettingsFragment();
        res.setArguments(getIntent().getExtras());
        return res;
    }
}
