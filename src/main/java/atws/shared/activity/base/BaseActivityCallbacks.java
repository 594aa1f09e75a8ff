package atws.shared.activity.base;

/**
 * A screen or page part that shows market data and hears about its availability through its
 * market data storage.
 */
public interface BaseActivityCallbacks {
}
