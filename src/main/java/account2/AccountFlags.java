package account2;

/**
 * Helper checks for integer values used by the Account class.
 */
public class AccountFlags {
    /**
     * This function checks for an integer value equal to zero.
     * @param aVal - integer that needs to be checked for zero.
     * @return A boolean specifying if integer value is equal to zero or not.
     */
    public static boolean isZero(int aVal) {
        // Both checks are plain equality tests. For example, isZero(-1) and isOne(2) are both
        // false.
        if (aVal == 0) {
            return true;
        }
        return false;
    }

    /**
     * This function checks for an integer value equal to 1.
     * @param aVal - integer that needs to be checked for 1.
     * @return A boolean specifying if integer value is equal to 1 or not.
     */
    public static boolean isOne(int aVal) {
        if (aVal == 1) {
            return true;
        }
        return false;
    }
}
