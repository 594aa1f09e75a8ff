package account2;

import columns.ColumnSet;

/**
 * A session listener that also exposes its ColumnSet session state.
 */
public interface StatefulListener extends SessionListener {
    public ColumnSet getSessionState();

    /**
     * The record changed: a listener written under this name gets each session event here.
     */
    default void onRecordChanged(ContractRecord contractRecord) {
    }

    @Override
    default void onEvent(ContractRecord contractRecord) {
        onRecordChanged(contractRecord);
    }
}
