package atws.shared.ui.table;

import android.view.View;

/**
 * The base of a holder of a whole row.
 */
public abstract class BaseRowHolder extends TableViewHolder {
    public BaseRowHolder(View view) {
        super(view);
    }
}
