package atws.shared.fyi;

/**
 * The subscription of the FYI screen (its page in the subscription manager).
 */
public interface FyiSubscription extends FyiActivityHost {
}
