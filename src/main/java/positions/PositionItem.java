package positions;

import app.position.PositionData;

import contract.ContractId;

/**
 * A position of the portfolio as its rows hold it: the position entry with its contract id.
 */
public class PositionItem extends PositionData {

    /**
     * Null for a position whose contract has no symbol (a section or placeholder row).
     */
    public ContractId getContractId() {
        return getConid();
    }
}
