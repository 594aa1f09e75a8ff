package atws.shared.ui.table;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.TextView;

/**
 * The marks a table cell draws over its text: the frame of a highlighted (just changed) value, and the small
 * triangles in its corners that show the direction of the last change.
 */
public final class CellDecorations {

    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /** The text size (pixels) of a highlighted value; its frame takes that much room as well. */
    public static final int highlightSize = Math.round(14 * DENSITY);

    /** The side (pixels) of a change marker. */
    public static final int markerSize = Math.round(5 * DENSITY);

    private static final Paint s_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CellDecorations() {
    }

    /**
     * Frames the cell's text with a rounded outline of the stroke width, in the text's colour.
     */
    public static void drawHighlight(TextView view, Canvas canvas, int size, int strokeWidth) {
        float stroke = Math.max(1, strokeWidth);
        s_paint.setStyle(Paint.Style.STROKE);
        s_paint.setStrokeWidth(stroke);
        s_paint.setColor(view.getCurrentTextColor());
        float half = stroke / 2;
        float radius = size / 4f;
        canvas.drawRoundRect(half, half, view.getWidth() - half, view.getHeight() - half, radius, radius, s_paint);
    }

    /**
     * Draws the change markers: filled triangles of the size in the top left and bottom right corners, inset by
     * the padding, in the colour of the change.
     */
    public static void drawMarkers(TextView view, Canvas canvas, int size, int color, int padding) {
        s_paint.setStyle(Paint.Style.FILL);
        s_paint.setColor(color);
        int width = view.getWidth();
        int height = view.getHeight();
        Path path = new Path();
        path.moveTo(padding, padding);
        path.lineTo(padding + size, padding);
        path.lineTo(padding, padding + size);
        path.close();
        path.moveTo(width - padding, height - padding);
        path.lineTo(width - padding - size, height - padding);
        path.lineTo(width - padding, height - padding - size);
        path.close();
        canvas.drawPath(path, s_paint);
    }
}
