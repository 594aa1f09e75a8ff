package atws.shared.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A spinner over the values of its adapter; a value set that the adapter does not offer is added to it, in its place. The selection
 * is read back as the adapter's value (a number).
 */
public class TwsSpinnerEditor<A extends NumericEditModel> extends Spinner {

    private A m_adapter;

    public TwsSpinnerEditor(Context context) {
        super(context);
    }

    public TwsSpinnerEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(A adapter) {
        m_adapter = adapter;
        super.setAdapter(adapter);
    }

    public A getEditorAdapter() {
        return m_adapter;
    }

    public void setSelection(String text) {
        if (m_adapter == null || text == null) {
            return;
        }
        int index = m_adapter.indexOf(text);
        if (index < 0) {
            // goes in its place among the values, so that the list opens around it
            Object value = m_adapter.valueOf(text);
            index = 0;
            while (index < m_adapter.getCount() && !(value instanceof Number
                    && ((Number) value).doubleValue() < ((Number) m_adapter.valueOf(m_adapter.getItem(index))).doubleValue())) {
                index++;
            }
            m_adapter.insert(text, index);
        }
        setSelection(index);
    }

    public Object getSelection() {
        Object item = getSelectedItem();
        return m_adapter != null && item != null ? m_adapter.valueOf(item.toString()) : null;
    }
}
