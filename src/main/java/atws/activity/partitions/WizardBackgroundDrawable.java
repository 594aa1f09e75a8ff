package atws.activity.partitions;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The background of the portfolio's investment wizard row: a light rounded card of the row's
 * size, so that the wizard stands apart from the position rows.
 */
public class WizardBackgroundDrawable extends Drawable {

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int m_width;
    private final int m_height;

    public WizardBackgroundDrawable(int width, int height) {
        m_width = width;
        m_height = height;
        m_paint.setColor(Color.rgb(0xE3, 0xEE, 0xFA));
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = Math.min(m_width, m_height) / 10f;
        canvas.drawRoundRect(new RectF(getBounds()), radius, radius, m_paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return m_width;
    }

    @Override
    public int getIntrinsicHeight() {
        return m_height;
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
