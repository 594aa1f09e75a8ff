package atws.shared.activity.base;

/**
 * A keyed subscription whose key is a contract record (account2.ContractRecord).
 */
public interface ContractSubscription {
    Object getKey();
}
