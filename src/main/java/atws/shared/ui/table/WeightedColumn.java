package atws.shared.ui.table;

import android.view.View;

/**
 * A column sized by its weight among the columns.
 */
public class WeightedColumn extends TableColumn {

    public WeightedColumn(String key, int weight) {
        super(key, weight, 0, -1, new String[] {""});
    }

    public WeightedColumn(String key, int weight, int minWidth, int cellId, String[] headerTexts) {
        super(key, weight, minWidth, cellId, headerTexts);
    }

    @Override
    public TableViewHolder createViewHolder(View view) {
        return new BasicViewHolder(view);
    }
}
