package atws.shared.ui.table;

/**
 * The order rows of a table.
 */
public class OrderRowsView {
    private OrderRowsView() {
    }

    /** The screen that shows the order rows: whether it shows them compact (symbol and status only). */
    public interface Listener {
        boolean isCompactMode();
    }
}
