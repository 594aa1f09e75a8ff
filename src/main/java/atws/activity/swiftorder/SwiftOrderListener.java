/*
 * Callbacks that SwiftOrderSubscription delivers to its attached view.
 */
package atws.activity.swiftorder;

public interface SwiftOrderListener {
    public void onConsolidatedReceived();
    public void onSnapshotReceived();
    public void setWorkingQty(final String workingQty);
}
