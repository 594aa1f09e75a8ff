package atws.shared.ui.table;

import android.view.View;

/**
 * The column showing a row symbol (its label).
 */
public class SymbolColumn extends TableColumn {

    public SymbolColumn() {
        super("symbol", 100, 0, 0, new String[0]);
    }

    public SymbolColumn(String key, int weight, int minWidth, int cellId, String[] headerTexts) {
        super(key, weight, minWidth, cellId, headerTexts);
    }

    @Override
    public TableViewHolder createViewHolder(View view) {
        return createRowHolder(view);
    }

    /** The holder of the row's symbol cell. */
    public TableViewHolder createRowHolder(View rowView) {
        return new SymbolRowHolder(rowView, 100, false);
    }
}
