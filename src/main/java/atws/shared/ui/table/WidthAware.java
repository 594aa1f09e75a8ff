package atws.shared.ui.table;

/**
 * A cell told how much wider (or narrower) than its column's width it is laid out.
 */
public interface WidthAware {
    void applyWidthOffset(int offset);
}
