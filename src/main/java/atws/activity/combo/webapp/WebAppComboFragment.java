/*
 * Creates the combo subscription from the fragment's arguments, which are the activity's intent
 * extras, and tears it down again. createSubscription reads five contract fields, using null for
 * any that is missing, and passes them to setComboData. releaseSubscription first lets the base
 * class release, then cleans up and unregisters the subscription.
 */
package atws.activity.combo.webapp;

import android.os.Bundle;

import utils.Logger;

import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.app.SubscriptionManager;

/**
 * WebApp "Combo Builder" fragment
 */
public class WebAppComboFragment<T extends WebAppComboSubscription> extends WebDrivenFragment<T> {

    /**
     * Create Combo Builder subscription with Contract's conid and exchange
     */
    @Override
    protected WebDrivenSubscription createSubscription(Bundle currentSubscriptionParams) {
        // A missing bundle or key leaves that field null; the values still reach setComboData and
        // the handshake.
        WebAppComboSubscription s = new WebAppComboSubscription(getActivity());
        Bundle b = getArguments();
        String conid = b != null ? b.getString("atws.activity.conid") : null;
        String symbol = b != null ? b.getString("atws.activity.symbol") : null;
        String undSecType = b != null ? b.getString("atws.activity.underlying.secType") : null;
        String exch = b != null ? b.getString("atws.activity.exchange") : null;
        String secType = b != null ? b.getString("atws.activity.secType") : null;
        Logger.log(String.format("WebAppComboFragment: conid=%s, symbol=%s, undSecType=%s, exch=%s, secType=%s)", conid, symbol, undSecType, exch, secType),
                true);
        s.setComboData(conid, symbol, undSecType, exch, secType);
        return s;
    }

    /**
     * Unregister subscription
     */
    @Override
    protected void releaseSubscription() {
        // Base release runs first; the null check covers the case where no subscription was ever
        // created.
        super.releaseSubscription();
        WebDrivenSubscription s = getSubscription();
        if (s != null) {
            s.cleanup();
            SubscriptionManager.unregister(s);
        }
    }
}
