package atws.activity.base;

import atws.app.TwsPlatform;

/**
 * Callbacks for the switch to read-write access and for the platform configuration.
 */
public interface LoginActions {

        void onReadWriteAccess();

        TwsPlatform getAppConfig();
    }
