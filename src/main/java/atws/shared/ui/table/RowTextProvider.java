package atws.shared.ui.table;

import atws.shared.display.DisplayContext;

/**
 * A row that gives the texts of its cells: its security type, title and additional information, and
 * the text of a column (with the decimal digits of its prices).
 */
public interface RowTextProvider {

    String getSecTypeText();

    String getTitleText();

    String getAddInfoText();

    int getDecimalDigits();

    String getCellText(int columnId, DisplayContext context);
}
