package atws.shared.ui.table;

/**
 * The view a table model shows its rows in.
 */
public interface TableView {
    void notifyDataSetChanged();

    void updateRow(Object row);
}
