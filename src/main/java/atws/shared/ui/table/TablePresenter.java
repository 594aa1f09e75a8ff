package atws.shared.ui.table;

/**
 * Presents a table model's data.
 */
public interface TablePresenter {
}
