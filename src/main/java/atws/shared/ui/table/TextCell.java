package atws.shared.ui.table;

import android.view.View;

/**
 * A cell showing a text.
 */
public class TextCell extends TextCellHolder {
    public TextCell(View view) {
        super(view);
    }
}
