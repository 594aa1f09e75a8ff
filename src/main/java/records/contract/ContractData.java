package records.contract;

/**
 * The contract a page's subscription is keyed by.
 */
public interface ContractData {
    String getSecType();
}
