package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

/**
 * The holder of a cell that is one text view.
 */
public class TextCellHolder extends TableViewHolder {
    public TextCellHolder(View view) {
        super(view);
    }

    public TextView getTextView() {
        return (TextView) getView();
    }
}
