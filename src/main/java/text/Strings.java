package text;

/**
 * The core's access to the app's string resources, through the provider the app sets at its start.
 */
public class Strings {

    /**
     * Gives the text of a string resource.
     */
    public interface Provider {
        String getString(int id);
    }

    private static Provider s_provider;

    public static void setProvider(Provider provider) {
        s_provider = provider;
    }

    public static String getString(int id) {
        return s_provider != null ? s_provider.getString(id) : null;
    }
}
