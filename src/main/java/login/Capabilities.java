package login;

/**
 * The ids of what the client tells the server it can do at login.
 */
public final class Capabilities {

    private Capabilities() {
    }

    public static final Integer STANDARD = 1;
    public static final Integer SSL = 2;
    public static final Integer SSO_FEATURES = 3;
    public static final Integer BULLETINS = 4;
    public static final Integer DSA = 5;
    public static final Integer COMPLEX_STUDIES = 6;
    public static final Integer DSA_SMS = 7;
    public static final Integer RW_SWITCH = 8;
    public static final Integer ACCOUNT_ON_DEMAND = 9;
    public static final Integer BOND_TRADING = 10;
}
