package atws.shared.app;

/**
 * Holds the app's platform (its AppState), published when the platform starts.
 */
public class PlatformProvider {

    private static volatile AppState s_platform;

    public static void setPlatform(AppState platform) {
        s_platform = platform;
    }

    public static AppState getPlatform() {
        return s_platform;
    }
}
