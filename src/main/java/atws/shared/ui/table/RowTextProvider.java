package atws.shared.ui.table;

/**
 * A row that gives the text of its cells by column.
 */
public interface RowTextProvider {
    String getRowText(int columnId);
}
