package atws.shared.activity.base;

/**
 * A screen or page part that shows market data and hears about its availability through its
 * market data storage.
 */
public interface BaseActivityCallbacks {

    /** Real-time market data became available (true) or not: the part shows its data again. */
    default void onMarketDataAvailabilityChanged(boolean availableNow) {
        refresh();
    }

    /** Shows the data again. */
    default void refresh() {
    }

    /** The label of the market data's availability; none by default. */
    default String getAvailabilityLabel() {
        return null;
    }
}
