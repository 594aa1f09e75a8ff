package atws.shared.activity.orders;

/**
 * Which orders are attached to an order: none, a profit taker, a stop loss, or both (a bracket).
 */
public enum AttachedOrderKind {
    NONE,
    PROFIT_TAKER,
    STOP_LOSS,
    BRACKET
}
