package atws.shared.activity.config;

/**
 * Keys of the Configuration screen, named only by letters in the code: a, the key its state is saved under;
 * b, the key of the express login (read-only key) row. Each key is its own name.
 */
public final class ConfigKeys {

    public static final String a = "a";
    public static final String b = "b";

    private ConfigKeys() {
    }
}
