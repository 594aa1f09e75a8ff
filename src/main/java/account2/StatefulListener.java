package account2;

import columns.ColumnSet;

/**
 * A session listener that also exposes its ColumnSet session state.
 */
public interface StatefulListener extends SessionListener {
    public ColumnSet getSessionState();
}
