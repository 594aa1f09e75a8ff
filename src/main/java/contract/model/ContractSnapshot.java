/*
 * Pairs a timestamp with the contract groups taken at that time. Both are set once in the
 * constructor, and the group list is stored as passed, not copied.
 */
package contract.model;

import java.util.List;

public class ContractSnapshot {

    private final long timestamp;
    private final List<ContractGroup> groups;

    public long getTimestamp() {
        return timestamp;
    }

    public List<ContractGroup> getGroups() {
        return groups;
    }

    public ContractSnapshot(
            long timestamp,
            List<ContractGroup> groups
    ) {
        this.timestamp = timestamp;
        this.groups = groups;
    }
}
