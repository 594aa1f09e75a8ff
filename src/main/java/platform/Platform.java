package platform;

/**
 * The platform the core runs on; the app sets its own at the start.
 */
public abstract class Platform {

    private static Platform s_implementation;

    public static void setImplementation(Platform implementation) {
        s_implementation = implementation;
    }

    public static Platform getImplementation() {
        return s_implementation;
    }
}
