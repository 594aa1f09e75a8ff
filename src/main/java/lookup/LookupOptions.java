package lookup;

/**
 * How a name is looked up in the settings.
 */
public enum LookupOptions {
    DEFAULT
}
