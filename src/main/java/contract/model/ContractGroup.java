/*
 * Holds one contract group: its rule list, a label and an expiry, which is a boxed Long and may be
 * null. The fields are final, but the rule list is kept as passed, not copied.
 */
package contract.model;

import java.util.List;

public class ContractGroup {

    private final List<ContractRule> rules;
    private final String label;
    private final Long expiry;

    public List<ContractRule> getRules() {
        return rules;
    }

    public String getLabel() {
        return label;
    }

    public Long getExpiry() {
        return expiry;
    }

    public ContractGroup(
            List<ContractRule> rules,
            String label,
            Long expiry
    ) {
        this.rules = rules;
        this.label = label;
        this.expiry = expiry;
    }
}
