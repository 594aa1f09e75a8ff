package atws.shared.ui.table;

import android.graphics.Paint;

/**
 * Measures how wide a number is shown.
 */
public final class TextWidthCalculator {

    private static final Paint PAINT = new Paint();

    private TextWidthCalculator() {
    }

    /** The width in pixels of the value, written with at least the given decimals. */
    public static int calculate(String value, int decimals) {
        String text = value == null ? "" : value;
        int dot = text.indexOf('.');
        int shown = dot < 0 ? 0 : text.length() - dot - 1;
        StringBuilder sb = new StringBuilder(text);
        if (decimals > shown) {
            if (dot < 0) {
                sb.append('.');
            }
            for (int i = shown; i < decimals; i++) {
                sb.append('0');
            }
        }
        return (int) Math.ceil(PAINT.measureText(sb.toString()));
    }
}
