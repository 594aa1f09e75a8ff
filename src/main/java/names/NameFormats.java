package names;

/**
 * Defaults of NameFormatter.format: DEFAULT shows an unnamed code as itself.
 */
public class NameFormats {
    public static final String DEFAULT = null;
}
