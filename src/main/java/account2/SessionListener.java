/*
 * A callback for session events, each delivered with its contract record.
 */
package account2;

public interface SessionListener {

    public void onEvent(ContractRecord contractRecord);
}
