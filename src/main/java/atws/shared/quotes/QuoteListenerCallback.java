package atws.shared.quotes;

import account2.ContractRecord;

/**
 * Told by a QuoteListener when its contract record has new data. The screens name this call
 * differently; the listener calls onContractUpdate and each name hands on to the next, so a
 * screen overrides the one it names.
 */
public interface QuoteListenerCallback {

    default void onContractUpdate(ContractRecord record) {
        onContractUpdated(record);
    }

    default void onContractUpdated(ContractRecord record) {
        onQuoteUpdate(record);
    }

    default void onQuoteUpdate(ContractRecord record) {
        onQuoteUpdated(record);
    }

    default void onQuoteUpdated(ContractRecord record) {
        onContractRecord(record);
    }

    default void onContractRecord(ContractRecord record) {
        onMessage(record);
    }

    default void onMessage(ContractRecord record) {
    }
}
