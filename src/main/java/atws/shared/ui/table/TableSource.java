package atws.shared.ui.table;

/**
 * What a table reads its rows from.
 */
public interface TableSource {
}
