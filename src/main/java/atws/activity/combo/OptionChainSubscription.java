package atws.activity.combo;

import atws.app.SubscriptionManager;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.optionchain.OptionChainHost;

/**
 * The page of the option chain screen, kept under OPTION_CHAIN_KEY.
 */
public class OptionChainSubscription extends BaseSubscription<OptionChainActivity> implements OptionChainHost {

    public OptionChainSubscription() {
        super(SubscriptionManager.OPTION_CHAIN_KEY);
    }
}
