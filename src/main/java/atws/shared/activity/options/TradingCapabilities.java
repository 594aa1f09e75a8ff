package atws.shared.activity.options;

import android.content.Context;
import android.content.Intent;

import account2.Control;

import atws.shared.services.ServiceLocator;

/**
 * What the option screens may offer: the web app's options page, and the way back to the
 * contract search to pick another underlying.
 */
public class TradingCapabilities {

    public static boolean isWebappOptionsEnabled() {
        return Control.getInstance().getReadOnlyState().isWebAppComboEnabled();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ServiceLocator.getActivityClassProvider().getQueryContractClass());
    }
}
