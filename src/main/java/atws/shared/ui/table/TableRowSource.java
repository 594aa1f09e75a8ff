package atws.shared.ui.table;

/**
 * The row of a table, as its cells see it.
 */
public interface TableRowSource {
    int getPriority();
}
