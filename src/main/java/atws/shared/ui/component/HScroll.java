/*
 * Detects horizontal swipes on a horizontal scroller and tells a SwipeListener which way they
 * went. Each touch event, whether it reaches onInterceptTouchEvent or onTouchEvent, goes through
 * handleTouch. At the start of a gesture, handleTouch records the finger X and the scroll offset.
 * On UP it checks how far the finger moved beyond what the content scrolled. A swipe is reported
 * only when that amount passes the tolerance and the scroll began near the matching edge. The same
 * events also push fixed scroll values into an optional table scroller.
 */
package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import account2.Control;
import utils.Logger;
import atws.shared.util.ViewUtils;

/**
 * Horizontal Scroller with detection of  swipes.
 */
public class HScroll extends HorizontalScrollView  {
    private SwipeListener swipeListener;
    /**
     * A quarter of the shared swipe base distance, in pixels. It is computed once, when the class
     * loads.
     */
    private static final float swipeTolerance =   (float)  (ViewUtils.getSwipeBaseDistance() *  0.25);

    /**
     * Float.MAX_VALUE means no gesture start has been recorded since the last UP.
     */
    private float touchStartX = Float.MAX_VALUE;
    private int scrollStartX;
    private atws.shared.ui.table.TableScroller<?> tableScroller;
    private long upScrollValue;
    private long downScrollValue;

    public interface SwipeListener {
        void onSwipe(boolean right);
    }

    public HScroll(Context context) {
        super(context);
    }

    public HScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHScrollListener(SwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The result stays true if the superclass throws IllegalArgumentException, which is
        // swallowed here, so the event still counts as handled.
        boolean result = true;
        try {
            handleTouch(ev);
            result = super.onTouchEvent(ev);
        } catch(IllegalArgumentException e) {
        }
        return result;
    }

    private void handleTouch(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // A MOVE with no recorded start (no DOWN seen since the last UP) starts the gesture. This
        // way a swipe is still measured when the DOWN never reached this view.
        if ((action == MotionEvent.ACTION_DOWN) ||
                ((action == MotionEvent.ACTION_MOVE) && (touchStartX == Float.MAX_VALUE))) {
            recordTouchStart(ev);
        }
        if (action == MotionEvent.ACTION_UP) {
            handleTouchUp(ev);
        }
        notifyTableScroll(ev);
    }

    protected void recordTouchStart(MotionEvent ev) {
        touchStartX = ev.getX();
        scrollStartX = getScrollX();
        if (Control.isRelaxedMode()) {
            logDebug("Start delta: txS:" + touchStartX + " scrlxS:" + scrollStartX);
        }
    }

    private void handleTouchUp(MotionEvent ev) {
        float touchX = ev.getX();
        int scrollX = getScrollX();
        // This is the finger travel that the scroll did not absorb. For example, the finger moves
        // +120 px while scrollX goes from 300 to 200, so deltaX = 120 - 100 = 20.
        float deltaX = touchX - touchStartX - (scrollStartX - scrollX);
        int max = getScrollMax();
        int childWidth = getChildWidth();
        if (Control.isRelaxedMode()) {
            logDebug("UP delta:" + deltaX +
                      " tolerance:" + swipeTolerance +
                      " max:" + max +
                      " chld:" + childWidth +
                      " tx:" + touchX +
                      " txS:" + touchStartX +
                      " scrlx:" +
                      scrollX + " scrlxS:" + scrollStartX);
        }
        // a swipe only counts when the scroll started close to the matching edge
        if (deltaX > swipeTolerance) {
            // A rightward finger move reports right=false. It counts only if there is nothing to
            // scroll (max < 1) or the scroll began within 10% of the child width of the left edge.
            // With a child 1000 px wide, scrollStartX must be under 100.
            if (max < 1 || (Math.abs(scrollStartX) < (childWidth * 0.1))) {
                notifySwipe(false);
            }
        } else if (deltaX < (-swipeTolerance)) {
            // A leftward move reports right=true. It counts only if there is nothing to scroll or
            // the start offset was within 10% of the child width of max. With a child 1000 px wide
            // and max 400, scrollStartX must be between 301 and 499.
            if (max < 1 || Math.abs(scrollStartX -  max) < (childWidth * 0.1)) {
                notifySwipe(true);
            }
        }
        // This resets the sentinel, so the next gesture records a fresh start.
        touchStartX = Float.MAX_VALUE;
    }

    private void notifySwipe(boolean right) {
        SwipeListener listener = swipeListener;
        if (listener != null)  {
            listener.onSwipe(right);
        }
        if (Control.isRelaxedMode()) { logDebug("Swipe right:" + right);    }
    }

    private void notifyTableScroll(MotionEvent ev) {
        if (tableScroller != null) {
            // A zero upScrollValue turns the whole feature off. While it is nonzero, DOWN and MOVE
            // apply downScrollValue, and UP and OUTSIDE apply upScrollValue.
            if (upScrollValue != 0) {
                final int act = ev.getAction() & MotionEvent.ACTION_MASK;
                if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE) {
                    tableScroller.applyScroll(downScrollValue);
                }
                else if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_OUTSIDE) {
                    tableScroller.applyScroll(upScrollValue);
                }
            }
        }
    }

    /**
     * The largest scrollX is the child width minus the inner width of the view. The result is -1
     * when there is no child or its width is 0. It is zero or negative when the child fits, and
     * handleTouchUp treats both cases as "no scroll".
     */
    protected int getScrollMax() {
        int childWidth = getChildWidth();
        if (childWidth > 0) {
            int max = childWidth -
                             (getWidth() - getPaddingLeft() - getPaddingRight());
             return max;
        }
        return   -1;
    }

    private int getChildWidth() {
        View child = getChildAt(0);
        return child != null ? child.getWidth() : -1 ;
    }

    private void logDebug(String msg) {
        if (Control.isRelaxedMode()) {
            Logger.log("HScroll:" + msg, true);
        }
    }
}
