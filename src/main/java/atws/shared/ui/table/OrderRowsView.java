package atws.shared.ui.table;

/**
 * The order rows of a table.
 */
public class OrderRowsView {
    private OrderRowsView() {
    }

    /** Told when the user acts on an order row. */
    public interface Listener {
        void onOrderRowClicked(Object row);
    }
}
