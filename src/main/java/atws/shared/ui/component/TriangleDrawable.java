package atws.shared.ui.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A solid triangle pointing one way (an expander's marker: east while closed, south while open).
 */
public class TriangleDrawable extends Drawable {

    public enum Direction { NORTH, EAST, SOUTH, WEST }

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Direction m_direction = Direction.EAST;

    public TriangleDrawable(int color) {
        m_paint.setColor(color);
        m_paint.setStyle(Paint.Style.FILL);
    }

    public void setDirection(Direction direction) {
        m_direction = direction;
        invalidateSelf();
    }

    public Direction getDirection() {
        return m_direction;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        Path path = new Path();
        switch (m_direction) {
            case NORTH:
                path.moveTo(b.left, b.bottom);
                path.lineTo(b.right, b.bottom);
                path.lineTo(b.centerX(), b.top);
                break;
            case SOUTH:
                path.moveTo(b.left, b.top);
                path.lineTo(b.right, b.top);
                path.lineTo(b.centerX(), b.bottom);
                break;
            case WEST:
                path.moveTo(b.right, b.top);
                path.lineTo(b.right, b.bottom);
                path.lineTo(b.left, b.centerY());
                break;
            default:
                path.moveTo(b.left, b.top);
                path.lineTo(b.left, b.bottom);
                path.lineTo(b.right, b.centerY());
                break;
        }
        path.close();
        canvas.drawPath(path, m_paint);
    }

    @Override
    public void setAlpha(int alpha) {
        m_paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        m_paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
