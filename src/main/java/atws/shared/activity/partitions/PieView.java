package atws.shared.activity.partitions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a pie: each slice an arc of its share, clockwise from the top.
 */
public class PieView extends View {
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_oval = new RectF();
    private PieData m_data;

    public PieView(Context context) {
        super(context);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        m_data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_data == null) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        m_oval.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + size, getPaddingTop() + size);
        float start = -90;
        for (PieSlice slice : m_data.getSlices()) {
            float sweep = (float) (slice.getFraction() * 360);
            m_paint.setColor(slice.getColor());
            canvas.drawArc(m_oval, start, sweep, true, m_paint);
            start += sweep;
        }
    }
}
