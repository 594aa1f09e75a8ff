package domain.trading.orders;

/**
 * Which orders an orders model lists.
 */
public enum OrdersType {
    /** The orders of one contract. */
    CONTRACT
}
