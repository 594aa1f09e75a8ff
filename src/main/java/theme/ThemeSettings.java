package theme;

import atws.shared.util.ViewUtils;

/**
 * The app's theme as the screens ask for it.
 */
public final class ThemeSettings {

    private ThemeSettings() {
    }

    /** True while the dark theme is chosen (theme type 1). */
    public static boolean isDarkTheme() {
        return ViewUtils.getThemeType() == 1;
    }
}
