package contract.model;

/**
 * One contract of a group in a contract payload: its conid, the descriptions of its right and
 * left side, whether it is a regular contract, and its strategy.
 */
public class ContractRule {
    private final String conid;
    private final String rightDescription;
    private final String leftDescription;
    private final boolean regular;
    private final String strategy;

    public ContractRule(String conid, String rightDescription, String leftDescription, boolean regular, String strategy) {
        this.conid = conid;
        this.rightDescription = rightDescription;
        this.leftDescription = leftDescription;
        this.regular = regular;
        this.strategy = strategy;
    }

    public String getConid() {
        return conid;
    }

    public String getRightDescription() {
        return rightDescription;
    }

    public String getLeftDescription() {
        return leftDescription;
    }

    public boolean isRegular() {
        return regular;
    }

    public String getStrategy() {
        return strategy;
    }
}
