package atws.shared.column;

/**
 * A table column the user can sort a portfolio by: the field it sorts by and its default order (1
 * ascending, -1 descending), as a sort key takes them.
 */
public interface SortableColumn {

    String getSortId();

    int getSortOrder();
}
