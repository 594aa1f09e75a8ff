package atws.activity.contractdetails2;

import account2.ContractRecord;

import contract.SecType;

/**
 * What the bond details section of a screen asks about its contract.
 */
public final class BondDetailsHelper {

    private BondDetailsHelper() {
    }

    /**
     * The contract is a bond (its record's sec type); false without a record.
     */
    public static boolean isBondContract(ContractRecord record) {
        return record != null && SecType.BOND.getCode().equals(record.getSecType());
    }
}
