package atws.shared.activity.orders;

/**
 * A screen that places or changes orders: the order screens, the presets and close-all-positions
 * screens.
 */
public interface OrdersListener {
}
