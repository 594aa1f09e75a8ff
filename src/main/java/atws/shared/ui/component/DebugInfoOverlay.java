package atws.shared.ui.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The render timings of a view written over it (draw, measure, layout and invalidate), while the debug overlay is on.
 */
public class DebugInfoOverlay {

    /** Whether views draw their timings over themselves (off in the app). */
    public static boolean DEBUG_ENABLED = false;

    public final RenderProfiler drawTimer = new RenderProfiler();
    public final RenderProfiler measureTimer = new RenderProfiler();
    public final RenderProfiler layoutTimer = new RenderProfiler();
    public final RenderProfiler invalidateTimer = new RenderProfiler();
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DebugInfoOverlay(int color) {
        m_paint.setColor(color);
        m_paint.setTextSize(20);
    }

    public String describe() {
        return "d" + drawTimer.describe() + " m" + measureTimer.describe() + " l" + layoutTimer.describe()
                + " i" + invalidateTimer.describe();
    }

    /** Writes the timings at the view's top (or its bottom). */
    public void drawInfo(Canvas canvas, View view, boolean bottom) {
        float y = bottom ? view.getHeight() - m_paint.descent() : -m_paint.ascent();
        canvas.drawText(describe(), 0, y, m_paint);
    }
}
