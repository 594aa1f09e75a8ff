package atws.shared.chart;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * A scroll view that a view inside it (a chart being dragged or zoomed) locks under a key: while any key holds it,
 * it neither scrolls nor takes the touches from its children.
 */
public class XScroll extends NestedScrollView {
    private final Set<Long> m_locks = new HashSet<>();
    private OnScrollListener m_scrollListener;

    /**
     * Told when the view scrolled.
     */
    public interface OnScrollListener {
        void onScrollChanged(XScroll view, int x, int y, int oldX, int oldY);
    }

    public XScroll(Context context) {
        super(context);
    }

    public XScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void lock(long key) {
        m_locks.add(key);
    }

    public void unlock(long key) {
        m_locks.remove(key);
    }

    public boolean isLocked(long key) {
        return m_locks.contains(key);
    }

    public boolean isLocked() {
        return !m_locks.isEmpty();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        m_scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (m_scrollListener != null) {
            m_scrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !isLocked() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !isLocked() && super.onTouchEvent(event);
    }
}
