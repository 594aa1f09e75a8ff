package atws.shared.ui.table;

/**
 * The row of a table, as its cells see it.
 */
public interface TableRowSource {
    int getPriority();

    /**
     * What the row stands for, handed on when the row is opened; null when nothing.
     */
    default Object getData() {
        return null;
    }
}
