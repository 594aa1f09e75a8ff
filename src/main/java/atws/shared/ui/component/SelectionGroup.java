package atws.shared.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of buttons, one for each value of an enum, of which one is selected: a tap selects its value and tells
 * the callbacks. The selected button shows bold on a tinted background.
 */
public class SelectionGroup<T extends Enum<T>> {

    private final Callbacks<T> m_callbacks;
    private final Map<T, TextView> m_buttons = new LinkedHashMap<>();
    private final boolean m_dark;
    private T m_selected;

    /**
     * The buttons of every value of the selected value's enum, their text of the size (sp), added to the holder.
     */
    public SelectionGroup(Callbacks<T> callbacks, int textSizeSp, ViewGroup holder, boolean dark, T selected) {
        m_callbacks = callbacks;
        m_dark = dark;
        Context context = callbacks.getContext();
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        for (final T value : selected.getDeclaringClass().getEnumConstants()) {
            TextView button = new TextView(context);
            button.setText(value.toString());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (value != m_selected) {
                        setSelected(value);
                        m_callbacks.onModeChanged(value);
                    }
                }
            });
            holder.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            m_buttons.put(value, button);
        }
        setSelected(selected);
    }

    public T getSelected() {
        return m_selected;
    }

    /** Marks the value's button selected (the callbacks are not told). */
    public void setSelected(T value) {
        m_selected = value;
        int tint = m_dark ? 0x33FFFFFF : 0x22000000;
        for (Map.Entry<T, TextView> entry : m_buttons.entrySet()) {
            boolean selected = entry.getKey() == value;
            TextView button = entry.getValue();
            button.setSelected(selected);
            button.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            button.setBackgroundColor(selected ? tint : Color.TRANSPARENT);
        }
    }

    /** Who gives the group its context and hears of a new selection. */
    public interface Callbacks<T> {
        Context getContext();

        void onModeChanged(T item);
    }
}
