package atws.shared.app;

import atws.shared.resources.StringResources;

/**
 * The app's resources for the platform: the string resources, from the app's context, while the platform runs.
 */
public class AppResources {

    private static volatile boolean s_loaded;

    public static void init() {
        StringResources.init(AppUtils.getContext());
        s_loaded = true;
    }

    public static void release() {
        s_loaded = false;
    }

    public static boolean isLoaded() {
        return s_loaded;
    }
}
