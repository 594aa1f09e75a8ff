package atws.shared.ui.editor;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The values an editor's spinner offers: from min to max by step, written with the given decimals; a typed value
 * is read back as a number.
 */
public class NumericEditModel extends ArrayAdapter<String> {

    private final int m_decimals;

    public NumericEditModel(Context context, double min, double max, double step, int decimals) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        m_decimals = decimals;
        if (step > 0) {
            BigDecimal s = BigDecimal.valueOf(step);
            for (BigDecimal v = BigDecimal.valueOf(min); v.compareTo(BigDecimal.valueOf(max)) <= 0; v = v.add(s)) {
                add(format(v.doubleValue()));
            }
        }
    }

    public int getDecimals() {
        return m_decimals;
    }

    public String format(double value) {
        return BigDecimal.valueOf(value).setScale(m_decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** The value a text stands for (null when it is no number). */
    public Object valueOf(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The place of the text among the values, -1 when absent. */
    public int indexOf(String text) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).equals(text)) {
                return i;
            }
        }
        return -1;
    }
}
