package atws.shared.activity.liveorders;

/**
 * The live orders a table shows (its data model): a live orders model of the screen. The table
 * subscribes it while active and shows its orders.
 */
public interface LiveOrdersSource {
}
