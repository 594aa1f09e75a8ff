/*
 * Supplies the subscription behind the column chooser screen and points it at the layout named in
 * the fragment arguments.
 */
package atws.activity.columnchooser;

import android.os.Bundle;

import utils.Logger;

import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.app.SubscriptionManager;

public class WebAppColumnsChooserFragment<T extends WebAppColumnsChooserSubscription> extends WebDrivenFragment<T> {
    @Override
    protected WebDrivenSubscription createSubscription(Bundle savedInstanceState) {
        WebDrivenSubscription vExisting = (WebDrivenSubscription) locateSubscription(SubscriptionManager.COLUMNS_CHOOSER_KEY);
        // A subscription already registered under COLUMNS_CHOOSER_KEY is reused after a cast to
        // the chooser type; otherwise a new one is made with the same key.
        WebAppColumnsChooserSubscription regSub = vExisting != null ? (WebAppColumnsChooserSubscription) vExisting : new WebAppColumnsChooserSubscription(SubscriptionManager.COLUMNS_CHOOSER_KEY);
        Bundle arguments = getArguments();
        // If the arguments are missing, the id and type become null and are still passed on.
        String layoutId = arguments != null ? arguments.getString("atws.layout_id") : null;
        String layoutType = arguments != null ? arguments.getString("atws.layout_type") : null;
        Logger.log(String.format("WebAppColumnsChooserFragment.locateOrCreateSubscription: layoutId=%s, layoutType=%s)", layoutId, layoutType), true);
        // This runs on both the reuse and the new path, so a reused subscription always takes the
        // current layout before its handshake reads these fields.
        regSub.setLayout(layoutId, layoutType);
        return regSub;
    }
}
