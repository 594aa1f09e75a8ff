package atws.shared.ui.table;

import android.view.View;

/**
 * A row holder that binds nothing (spacers, headers).
 */
public class BasicViewHolder extends TableViewHolder {
    public BasicViewHolder(View view) {
        super(view);
    }
}
