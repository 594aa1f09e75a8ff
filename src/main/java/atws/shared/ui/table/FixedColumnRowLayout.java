package atws.shared.ui.table;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of a fixed-column table: its first child is the fixed column, the others scroll sideways. The table's layout
 * manager moves the whole row by the horizontal scroll and the row moves its fixed column back by the same offset, so
 * the fixed column stays in place while the other cells pass under it.
 */
public class FixedColumnRowLayout extends LinearLayout {

    private int m_fixedWidth;
    private int m_horizontalOffset;
    private int m_tableWidth;
    private boolean m_screenWidthRow;
    private boolean m_fixedColumnEnabled = true;

    public FixedColumnRowLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FixedColumnRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** A row as wide as the screen (a section title) does not scroll. */
    public boolean isScreenWidthRow() {
        return m_screenWidthRow;
    }

    public void setScreenWidthRow(boolean screenWidthRow) {
        m_screenWidthRow = screenWidthRow;
    }

    /** The width of the fixed column: the one set, else the first child's. */
    public int getFixedWidth() {
        if (m_fixedWidth == 0 && getChildCount() > 0) {
            return getChildAt(0).getMeasuredWidth();
        }
        return m_fixedWidth;
    }

    public void setFixedWidth(int fixedWidth) {
        m_fixedWidth = fixedWidth;
        if (fixedWidth > 0 && getChildCount() > 0) {
            View fixed = getChildAt(0);
            if (fixed.getLayoutParams() != null && fixed.getLayoutParams().width != fixedWidth) {
                fixed.getLayoutParams().width = fixedWidth;
                fixed.requestLayout();
            }
        }
    }

    /** Whether the first cell stays in place while the row scrolls (on by default; off for a section title). */
    public void setFixedColumnEnabled(boolean enabled) {
        m_fixedColumnEnabled = enabled;
        if (!enabled && getChildCount() > 0) {
            getChildAt(0).setTranslationX(0);
        }
    }

    public int getHorizontalOffset() {
        return m_horizontalOffset;
    }

    /** The table's horizontal scroll (0 or less, as its layout manager keeps it): the fixed column is drawn back by it. */
    public void setHorizontalOffset(int offset) {
        m_horizontalOffset = offset;
        if (m_fixedColumnEnabled && getChildCount() > 0) {
            getChildAt(0).setTranslationX(-offset);
        }
    }

    /** The cells that scroll are drawn right of the fixed column only: they pass under it. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        View fixed = getChildCount() > 0 ? getChildAt(0) : null;
        if (!m_fixedColumnEnabled || fixed == null || child == fixed) {
            return super.drawChild(canvas, child, drawingTime);
        }
        canvas.save();
        canvas.clipRect(fixed.getRight() + fixed.getTranslationX(), 0, getScrollX() + getWidth(), getHeight());
        boolean invalidated = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return invalidated;
    }

    /** The table scrolled by delta pixels (to the left when positive). */
    public void scrollContentBy(int delta) {
        setHorizontalOffset(m_horizontalOffset - delta);
    }

    public int getTableWidth() {
        return m_tableWidth;
    }

    public void setTableWidth(int tableWidth) {
        m_tableWidth = tableWidth;
    }

    /** The width of all the row's cells. */
    public int getHorizontalScrollRange() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    /** The right edge of the last scrolling cell in the row; 0 when the row has none. */
    public int getScrollableRight() {
        for (int i = getChildCount() - 1; i > 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                return child.getRight();
            }
        }
        return 0;
    }
}
