package atws.activity.base;

import atws.app.TwsPlatform;

/**
 * Callbacks for read-only login and for the platform configuration.
 */
public interface LoginActions {

        void onReadOnlyLogin();

        TwsPlatform getAppConfig();
    }
