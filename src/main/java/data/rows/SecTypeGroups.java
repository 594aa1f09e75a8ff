package data.rows;

import contract.SecType;

/**
 * Groups of security types as the tables show them.
 */
public class SecTypeGroups {

    /**
     * A combined contract (a combo of legs), whose name is its symbol and its legs' subtitle.
     */
    public static boolean isCombined(String secTypeCode) {
        return SecType.BAG.getCode().equals(secTypeCode) || SecType.INT_BAG.getCode().equals(secTypeCode);
    }
}
