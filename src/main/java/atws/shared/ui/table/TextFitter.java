package atws.shared.ui.table;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Fits texts into a share of their container by their size.
 */
public final class TextFitter {

    private TextFitter() {
    }

    /**
     * Shrinks the text of the views from the given size until the widest fits the percentage of the container's
     * width.
     */
    public static void fit(View container, int percent, float textSize, TextView... views) {
        int available = container.getWidth() * percent / 100;
        if (available <= 0) {
            return;
        }
        float size = textSize;
        while (size > 1 && widest(views, size) > available) {
            size -= 1;
        }
        for (TextView v : views) {
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private static float widest(TextView[] views, float size) {
        float max = 0;
        for (TextView v : views) {
            Paint paint = new Paint(v.getPaint());
            paint.setTextSize(size);
            max = Math.max(max, paint.measureText(v.getText().toString()));
        }
        return max;
    }
}
