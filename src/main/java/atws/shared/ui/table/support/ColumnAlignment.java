package atws.shared.ui.table.support;

/**
 * How a column aligns its cells text.
 */
public enum ColumnAlignment {
    DEFAULT, LEFT, CENTER, RIGHT;

    /** The alignment a column has unless it sets one. */
    public static final ColumnAlignment DEFAULT_ALIGN = DEFAULT;
}
