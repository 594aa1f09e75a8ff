package account2;

/**
 * Default type-safe primatives
 */
public class Defaults {
    /**
     * A boxed Integer zero for callers that need an object, not an int.
     */
    public static final Integer ZERO = 0;

    /**
     * The bit of a login reply's flags that holds the login back.
     */
    public static final Integer LOGIN_FLAG = 1;
}
