package atws.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar on which the user picks a range between a least and a most value, in steps: two thumbs, the one nearer
 * the touch follows the finger; the range between them is drawn in the accent colour.
 */
public class RangeSeekBar<T extends Number> extends View {
    private final double m_min;
    private final double m_max;
    private final double m_step;
    private double m_selectedMin;
    private double m_selectedMax;
    private boolean m_draggingMin;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float m_thumbRadius;

    public RangeSeekBar(T min, T max, T step, Context context) {
        this(min, max, step, context, null);
    }

    public RangeSeekBar(T min, T max, T step, Context context, AttributeSet attrs) {
        super(context, attrs);
        m_min = min.doubleValue();
        m_max = max.doubleValue();
        m_step = step.doubleValue();
        m_selectedMin = m_min;
        m_selectedMax = m_max;
        m_thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public double getSelectedMinValue() {
        return m_selectedMin;
    }

    public double getSelectedMaxValue() {
        return m_selectedMax;
    }

    public void setSelectedMinValue(float value) {
        m_selectedMin = Math.max(m_min, Math.min(snap(value), m_selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(float value) {
        m_selectedMax = Math.min(m_max, Math.max(snap(value), m_selectedMin));
        invalidate();
    }

    private double snap(double value) {
        return m_step > 0 ? m_min + Math.round((value - m_min) / m_step) * m_step : value;
    }

    private float toX(double value) {
        float width = getWidth() - 2 * m_thumbRadius;
        return m_thumbRadius + (float) ((value - m_min) / (m_max - m_min)) * width;
    }

    private double toValue(float x) {
        float width = getWidth() - 2 * m_thumbRadius;
        return m_min + (x - m_thumbRadius) / Math.max(1f, width) * (m_max - m_min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        m_paint.setStrokeWidth(m_thumbRadius / 3);
        m_paint.setColor(Color.LTGRAY);
        canvas.drawLine(m_thumbRadius, y, getWidth() - m_thumbRadius, y, m_paint);
        m_paint.setColor(0xFF1F6FD0);
        canvas.drawLine(toX(m_selectedMin), y, toX(m_selectedMax), y, m_paint);
        canvas.drawCircle(toX(m_selectedMin), y, m_thumbRadius, m_paint);
        canvas.drawCircle(toX(m_selectedMax), y, m_thumbRadius, m_paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                m_draggingMin = Math.abs(x - toX(m_selectedMin)) <= Math.abs(x - toX(m_selectedMax));
                // fall through: the thumb moves to the touch at once
            case MotionEvent.ACTION_MOVE:
                if (m_draggingMin) {
                    setSelectedMinValue((float) toValue(x));
                } else {
                    setSelectedMaxValue((float) toValue(x));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
