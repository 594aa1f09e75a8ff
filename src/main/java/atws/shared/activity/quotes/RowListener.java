/*
 * Told by a quotes row after updateFromRecord has copied new contract data.
 */
package atws.shared.activity.quotes;

public interface RowListener {
    public void onRowChanged(QuotesTableRow row);
}
