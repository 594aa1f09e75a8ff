package atws.shared.persistent;

import settings.SettingsMap;

/**
 * Settings of the combo (multi-leg) web app screen, kept with the user's settings.
 */
public class ComboWebAppSettings extends SettingsMap {

    @Override
    protected Mode getMode() {
        return DEFAULT_MODE;
    }
}
