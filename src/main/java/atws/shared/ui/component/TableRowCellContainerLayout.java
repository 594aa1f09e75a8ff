package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of a table's cells: its measures are timed for the render timings log, which also counts how often a measure
 * gave the size the row already had.
 */
public class TableRowCellContainerLayout extends LinearLayout {

    public static final RenderProfiler measure = new RenderProfiler();
    public static final RenderProfiler superMeasure = new RenderProfiler();
    public static int sameMeasuredDim;
    public static int diffMeasuredDim;
    public static int measureSkipped;

    private int m_lastWidthSpec = -1;
    private int m_lastHeightSpec = -1;

    public TableRowCellContainerLayout(Context context) {
        super(context);
    }

    public TableRowCellContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isLayoutRequested() && widthMeasureSpec == m_lastWidthSpec && heightMeasureSpec == m_lastHeightSpec) {
            measureSkipped++;
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            return;
        }
        measure.start();
        int oldWidth = getMeasuredWidth();
        int oldHeight = getMeasuredHeight();
        superMeasure.start();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        superMeasure.stop();
        if (oldWidth == getMeasuredWidth() && oldHeight == getMeasuredHeight()) {
            sameMeasuredDim++;
        } else {
            diffMeasuredDim++;
        }
        m_lastWidthSpec = widthMeasureSpec;
        m_lastHeightSpec = heightMeasureSpec;
        measure.stop();
    }

    public static void reset() {
        measure.reset();
        superMeasure.reset();
        sameMeasuredDim = 0;
        diffMeasuredDim = 0;
        measureSkipped = 0;
    }
}
