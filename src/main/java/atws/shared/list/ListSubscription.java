package atws.shared.list;

/**
 * Brings the rows of a list (news, reports) while the list is shown.
 */
public interface ListSubscription extends RowSource {
    void subscribe();

    void unsubscribe();
}
