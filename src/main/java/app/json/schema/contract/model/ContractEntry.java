package app.json.schema.contract.model;

import contract.model.ContractRule;

/**
 * A contract of a contract group as the JSON payload gives it; the group keeps it as its rule.
 */
public class ContractEntry extends ContractRule {
    public ContractEntry(String conid, String rightDescription, String leftDescription, boolean regular, String strategy) {
        super(conid, rightDescription, leftDescription, regular, strategy);
    }
}
