/*
 * Identifies section marker rows by matching a contract's conid against the fixed codes of the
 * long and short position sections. fromCode returns null for a null contract id or for any other
 * conid.
 */
package atws.activity.exercise;

import contract.ContractId;

enum ExerciseSection {

    LONG_POSITIONS_SECTION(1, -123),
    SHORT_POSITIONS_SECTION(1, -234);

    private final int type;
    private final int code;

    public int getCode() {
        return code;
    }

    ExerciseSection(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public static ExerciseSection fromCode(ContractId contractId) {
        if (contractId != null) {
            int code = contractId.getConid();
            for (ExerciseSection type : ExerciseSection.values()) {
                if (type.getCode() == code)
                    return type;
            }
        }
        return null;
    }
}
