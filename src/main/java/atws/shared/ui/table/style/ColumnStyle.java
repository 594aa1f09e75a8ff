package atws.shared.ui.table.style;

/**
 * How a column shows its values: text or numbers.
 */
public enum ColumnStyle {
    TEXT, NUMERIC
}
