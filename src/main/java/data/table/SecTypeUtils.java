package data.table;

import contract.SecType;

/**
 * Checks of a row's security type code.
 */
public final class SecTypeUtils {

    private SecTypeUtils() {
    }

    /**
     * The code is a cash (forex) contract's: its symbol is shown with its currency.
     */
    public static boolean isCash(String secType) {
        return SecType.FOREX.matchesCode(secType);
    }
}
