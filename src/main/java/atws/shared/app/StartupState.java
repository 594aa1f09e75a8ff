package atws.shared.app;

import atws.shared.persistent.AppPersistentSettings;

/**
 * What the app's start has shown once per session (the startup dialogs: the pending account notice); reset when
 * the login screen shows, so that the next session shows them again.
 */
public enum StartupState {
    INSTANCE;

    public void reset() {
        if (AppPersistentSettings.instance != null) {
            AppPersistentSettings.instance.setPendingAccountShown(false);
        }
    }
}
