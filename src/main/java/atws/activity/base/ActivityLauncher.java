package atws.activity.base;

import utils.Logger;

import atws.shared.services.DialogFactory;

/**
 * Screen starts, for the debug log.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static final class StartActivityInfo {

        private StartActivityInfo() {
        }

        /**
         * Logs the screen started last.
         */
        public static void dumpHistory() {
            Logger.log("Last started activity: " + DialogFactory.getCurrentActivityClass(), true);
        }
    }
}
