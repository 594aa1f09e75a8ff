package atws.shared.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A spinner over the values of its adapter; a value set that the adapter does not offer is added to it. The selection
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
            m_adapter.add(text);
            index = m_adapter.getCount() - 1;
        }
        setSelection(index);
    }

    public Object getSelection() {
        Object item = getSelectedItem();
        return m_adapter != null && item != null ? m_adapter.valueOf(item.toString()) : null;
    }
}
