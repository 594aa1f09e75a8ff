package uportfolio;

/**
 * The portfolio messages among the user-defined FIX message types (U...).
 */
public class UPortfolioMessages {

    public static boolean isUPortfolioType(String msgType) {
        return msgType != null && msgType.startsWith("U");
    }
}
