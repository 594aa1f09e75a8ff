package settings;

import settings.intro.BaseIntroManager;

/**
 * The stores of the user's settings the controller keeps.
 */
public interface SettingsStore {

    /**
     * The FYI intros of the logged in user.
     */
    BaseIntroManager getFyiStore();
}
