package atws.shared.ui.table;

import android.view.View;

/**
 * The holder of a position row.
 */
public class PositionTableViewHolder extends TableViewHolder {
    public PositionTableViewHolder(View view) {
        super(view);
    }
}
