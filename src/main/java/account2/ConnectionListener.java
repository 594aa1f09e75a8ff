package account2;

/**
 * Hears that a record got a new listener and its current data.
 */
public interface ConnectionListener {
    void onRecordChanged(String subName);
}
