package atws.shared.ui.table;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import atws.shared.ui.component.RenderProfiler;

/**
 * The text view of a table cell: setting the text it already shows does nothing, and its text settings and measures are
 * timed for the render timings log.
 */
public class TableCellTextView extends TextView {

    public static final RenderProfiler setTextStat = new RenderProfiler();
    public static final RenderProfiler measure = new RenderProfiler();
    public static int measureSkipped;
    public static int setTextSkipped;

    public TableCellTextView(Context context) {
        super(context);
    }

    public TableCellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (getText() != null && TextUtils.equals(getText(), text)) {
            setTextSkipped++;
            return;
        }
        setTextStat.start();
        super.setText(text, type);
        setTextStat.stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isLayoutRequested() && widthMeasureSpec == m_lastWidthSpec && heightMeasureSpec == m_lastHeightSpec) {
            measureSkipped++;
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            return;
        }
        measure.start();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measure.stop();
        m_lastWidthSpec = widthMeasureSpec;
        m_lastHeightSpec = heightMeasureSpec;
    }

    private int m_lastWidthSpec = -1;
    private int m_lastHeightSpec = -1;

    public static void reset() {
        setTextStat.reset();
        measure.reset();
        measureSkipped = 0;
        setTextSkipped = 0;
    }
}
