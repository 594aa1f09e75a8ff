package atws.shared.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with a text over it (the login's progress on its screen).
 */
public class TextProgressBar extends ProgressBar {
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String m_text = "";

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        m_paint.setTextAlign(Paint.Align.CENTER);
        m_paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        m_text = text != null ? text : "";
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(m_text, getWidth() / 2f, (getHeight() - m_paint.ascent() - m_paint.descent()) / 2f, m_paint);
    }
}
