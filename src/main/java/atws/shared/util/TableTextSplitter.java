package atws.shared.util;

import atws.shared.ui.table.TableRowSource;

/**
 * Splits a price as a quote side shows it: the big figure, the two digits after it and the last digit (the pip)
 * of a price with four or more decimals; a shorter price is all big figure.
 */
public final class TableTextSplitter {

    private TableTextSplitter() {
    }

    public static String[] split(String price, TableRowSource source) {
        String text = price == null ? "" : price;
        int dot = text.indexOf('.');
        int decimals = dot < 0 ? 0 : text.length() - dot - 1;
        if (decimals < 4) {
            return new String[] {text, "", ""};
        }
        int pip = text.length() - 1;
        return new String[] {text.substring(0, pip - 2), text.substring(pip - 2, pip), text.substring(pip)};
    }
}
