package atws.shared.ui.table;

/**
 * A cell told the width its column has.
 */
public interface WidthAware {
    void setWidth(int width);
}
