package atws.shared.format;

/**
 * Formats the value of a row's field for a table cell.
 */
public interface FieldFormatter {
}
