package utils;

/**
 * A named switch of the program. A flag made with a value holds it; one made without follows the
 * fallback that its caller gives.
 */
public class ConfigFlag {
    private final String name;
    private final Boolean value;

    public ConfigFlag(String name) {
        this(name, (Boolean) null);
    }

    public ConfigFlag(String name, Boolean value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return isEnabled(false);
    }

    public boolean isEnabled(boolean fallback) {
        return valueOr(fallback);
    }

    public boolean valueOr(boolean fallback) {
        return value != null ? value : fallback;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }

    /** A flag without a value of its own. */
    public static class NamedFlag extends ConfigFlag {
        public NamedFlag(String name) {
            super(name);
        }
    }

    public static class Simple extends ConfigFlag {
        public Simple(String name) {
            super(name);
        }
    }
}
