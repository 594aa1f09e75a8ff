package atws.shared.chart;

import android.graphics.Paint;

/**
 * Paint set-up shared by the chart's painters.
 */
public final class ChartPaintUtils {

    private ChartPaintUtils() {
    }

    /** An anti-aliased text paint of the font size. */
    public static void initTextPaint(Paint paint, float fontSize) {
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
    }
}
