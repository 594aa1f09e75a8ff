package atws.activity.partitions;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The background of a portfolio header: its colour, with a small triangle of the other colour
 * pointing down from the middle of its bottom edge.
 */
public class HeaderBackgroundDrawable extends Drawable {

    private final Paint m_background = new Paint();
    private final Paint m_triangle = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HeaderBackgroundDrawable(int backgroundColor, int triangleColor) {
        m_background.setColor(backgroundColor);
        m_triangle.setColor(triangleColor);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, m_background);
        float half = bounds.height() / 4f;
        float middle = bounds.exactCenterX();
        Path path = new Path();
        path.moveTo(middle - half, bounds.bottom - half);
        path.lineTo(middle + half, bounds.bottom - half);
        path.lineTo(middle, bounds.bottom);
        path.close();
        canvas.drawPath(path, m_triangle);
    }

    @Override
    public void setAlpha(int alpha) {
        m_background.setAlpha(alpha);
        m_triangle.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        m_background.setColorFilter(colorFilter);
        m_triangle.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
