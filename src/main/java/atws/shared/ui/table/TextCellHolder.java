package atws.shared.ui.table;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import control.rows.RowItem;

/**
 * The holder of a cell that is one text view: the text a row gives it (getText), in the column's gravity and text
 * size.
 */
public class TextCellHolder extends TableViewHolder {

    public TextCellHolder(View view) {
        super(view);
    }

    /**
     * A cell whose text has the gravity and (when above 0) the size in pixels.
     */
    public TextCellHolder(View view, int gravity, int mainSize) {
        super(view);
        TextView textView = getTextView();
        if (textView != null) {
            textView.setGravity(gravity);
            if (mainSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainSize);
            }
        }
    }

    public TextView getTextView() {
        return (TextView) getView();
    }

    /** The text the row shows in this cell; none by default. */
    protected String getText(RowItem model) {
        return null;
    }

    @Override
    public void bind(RowItem model) {
        super.bind(model);
        TextView textView = getTextView();
        if (textView != null) {
            textView.setText(getText(model));
        }
    }

    /**
     * The row changed: its text is shown again.
     */
    public void update(data.table.TableRow row) {
        TextView textView = getTextView();
        if (textView != null) {
            textView.setText(getText(row));
        }
    }
}
