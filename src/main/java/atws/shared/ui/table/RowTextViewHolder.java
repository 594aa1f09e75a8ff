package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;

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
}
