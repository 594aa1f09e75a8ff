package atws.shared.activity.detail;

import android.view.View;
import android.widget.TextView;

/**
 * A row of a contract's details that shows one value: the row's view and the text view of its
 * value, with the value's colours.
 */
public class ValueRow {

    private final View m_view;
    private final TextView m_valueView;

    /**
     * The row's view and the id of its value's text view in it.
     */
    public ValueRow(View view, int valueId) {
        m_view = view;
        m_valueView = (TextView) view.findViewById(valueId);
    }

    public View getView() {
        return m_view;
    }

    public TextView getValueView() {
        return m_valueView;
    }

    public void setValue(String value) {
        m_valueView.setText(value);
    }

    /**
     * The value in its colour.
     */
    public void setText(String value, int color) {
        m_valueView.setText(value);
        m_valueView.setTextColor(color);
    }

    public void setTextColor(int color) {
        m_valueView.setTextColor(color);
    }

    public void setBackgroundColor(int color) {
        m_view.setBackgroundColor(color);
    }

    /**
     * The value's text and background colours.
     */
    public void setColors(int textColor, int backgroundColor) {
        m_valueView.setTextColor(textColor);
        m_valueView.setBackgroundColor(backgroundColor);
    }
}
