package atws.shared.ui.table;

/**
 * What a table screen's page does for its table.
 */
public interface TableController {
}
