package atws.shared.ui.table;

/**
 * A row that keeps its position in a list the user orders.
 */
public interface OrderedRow {
    int getSortKey();

    int getPosition();

    void setPosition(int index);
}
