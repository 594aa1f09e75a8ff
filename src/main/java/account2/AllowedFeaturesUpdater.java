/*
 * Copies the allowed-features field of a features message into the read-only state that Control
 * holds. When features were already loaded and the read-only bit flips, it notifies Control.
 */
package account2;

import utils.Logger;
import messages.FeaturesMessage;
import messages.fix.FixTags;

public class AllowedFeaturesUpdater {
    public static void applyFeaturesMessage(FeaturesMessage message) {
        final String features = FixTags.ALLOWED_FEATURES.extract(message.getData());
        FeatureFlags flags = Control.getInstance().getReadOnlyState();
        // Both values are read before loadFeatures, because the load overwrites them. A first load
        // never triggers the notice.
        boolean loaded = flags.isLoaded();
        boolean wasReadOnly = flags.isReadOnly();
        flags.loadFeatures(features);
        if (loaded && wasReadOnly != flags.isReadOnly()) {
            Control.getInstance().onReadOnlyChanged(flags.isReadOnly());
        }
        Logger.log("AllowedFeaturesUpdated:" + features, true);
    }

}
