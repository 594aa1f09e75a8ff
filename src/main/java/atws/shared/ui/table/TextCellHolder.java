package atws.shared.ui.table;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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

    /** The cell's text view: the cell, or the first text view of a cell's layout. */
    public TextView getTextView() {
        View view = getView();
        while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return (TextView) view;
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
