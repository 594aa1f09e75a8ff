package callbacks;

/**
 * Callbacks of the logo download.
 */
public class LogoCallbacks {

    /**
     * Gets the logo's bytes (null or empty when none came) and its address.
     */
    public interface LogoListener {
        void onLogoLoaded(byte[] data, String url);
    }
}
