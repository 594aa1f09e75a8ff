package atws.shared.activity.orders;

/**
 * The page an order subscription works for (the order screen's subscription); the subscription of
 * an existing order's status runs on its behalf.
 */
public interface OrderBaseLogic {
}
