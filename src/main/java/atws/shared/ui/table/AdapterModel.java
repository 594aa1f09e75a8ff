package atws.shared.ui.table;

/**
 * The model behind a table screen's adapter.
 */
public interface AdapterModel {
}
