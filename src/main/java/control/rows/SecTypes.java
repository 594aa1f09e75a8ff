package control.rows;

/**
 * What the security type of a row tells about how it is shown.
 */
public class SecTypes {
    /** A combination of legs: its contract is told by its description. */
    public static final String COMBO = "BAG";

    /**
     * True for the security types whose contract is told by the description rather than by
     * contract details (the combos, whose description names the legs).
     */
    public static boolean usesDescription(String secType) {
        return COMBO.equals(secType);
    }
}
