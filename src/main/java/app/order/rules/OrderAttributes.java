package app.order.rules;

/**
 * The text form of an attached order's type in an order row.
 */
public class OrderAttributes {
    public static String of(OrderType type) {
        return type != null ? type.getCode() : null;
    }
}
