package atws.shared.ui.table;

/**
 * A table whose rows can be sorted.
 */
public interface SortableTable<T> {
    java.util.List<T> getRows();
}
