package messages;

/**
 * The texts of the core's messages, from the provider the app sets at its start.
 */
public class Messages {

    /**
     * Gives the text of a message key.
     */
    public interface Provider {
        String getText(String key);
    }

    private static Provider s_provider;

    public static void setProvider(Provider provider) {
        s_provider = provider;
    }

    public static String getText(String key) {
        return s_provider != null ? s_provider.getText(key) : key;
    }
}
