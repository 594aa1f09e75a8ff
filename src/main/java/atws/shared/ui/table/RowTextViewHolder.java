package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import data.table.TableRow;

/**
 * A row holder showing one text of its row.
 */
public class RowTextViewHolder extends TableViewHolder {
    private final TextView m_text;

    public RowTextViewHolder(View view, int textId) {
        super(view);
        m_text = (TextView) view.findViewById(textId);
    }

    public TextView getTextView() {
        return m_text;
    }

    /**
     * The row's text shown; none by default (the text stays as set).
     */
    protected String getText(TableRow row) {
        return null;
    }

    @Override
    public void bindRow(TableRow row) {
        String text = getText(row);
        if (text != null && m_text != null) {
            m_text.setText(text);
        }
    }
}
