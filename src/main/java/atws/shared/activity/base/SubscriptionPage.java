package atws.shared.activity.base;

/**
 * A page that a screen's subscription keeps beside its own data (a contract's news or reports list); its kind names
 * the screen it belongs to.
 */
public interface SubscriptionPage {
    enum Kind {
        CONTRACT_DETAILS
    }

    Kind getKind();
}
