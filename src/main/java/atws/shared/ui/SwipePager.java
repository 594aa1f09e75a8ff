package atws.shared.ui;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the views of a view flipper by a swipe (a fling left shows the next, right the previous), sliding
 * them in; its listener is told of each swipe and of the slide's start and end.
 */
public class SwipePager {

    public interface Listener {
        void onSwipe();

        void onAnimationStart();

        void onAnimationEnd();
    }

    private static final long DURATION = 300;

    private final ViewFlipper m_flipper;
    private final Listener m_listener;
    private final GestureDetector m_detector;
    private boolean m_inAnimation;

    public SwipePager(Activity activity, int flipperId, Listener listener) {
        m_flipper = (ViewFlipper) activity.findViewById(flipperId);
        m_listener = listener;
        m_detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                m_listener.onSwipe();
                if (velocityX < 0) {
                    next();
                } else {
                    previous();
                }
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return m_detector.onTouchEvent(event);
    }

    public void next() {
        if (currentIndex() < viewsCount() - 1) {
            slide(1f, -1f);
            m_flipper.showNext();
        }
    }

    public void previous() {
        if (currentIndex() > 0) {
            slide(-1f, 1f);
            m_flipper.showPrevious();
        }
    }

    /**
     * Shows the view of the index: slides to it (from the side it lies on) unless it is the one shown.
     */
    public void moveTo(int index) {
        if (index >= 0 && index < viewsCount() && index != currentIndex()) {
            if (index > currentIndex()) {
                slide(1f, -1f);
            } else {
                slide(-1f, 1f);
            }
            m_flipper.setDisplayedChild(index);
        }
    }

    /**
     * Shows the view of the index, slid to (moveTo) or at once.
     */
    public void setCurrentIndex(int index, boolean animate) {
        if (animate) {
            moveTo(index);
        } else if (index >= 0 && index < viewsCount()) {
            m_flipper.setInAnimation(null);
            m_flipper.setOutAnimation(null);
            m_flipper.setDisplayedChild(index);
        }
    }

    public boolean canMoveNext() {
        return currentIndex() < viewsCount() - 1;
    }

    public boolean canMovePrevious() {
        return currentIndex() > 0;
    }

    public boolean hasNext() {
        return canMoveNext();
    }

    public boolean hasPrevious() {
        return canMovePrevious();
    }

    /**
     * The arrow keys page as swipes do: right the next, left the previous; true when the key was one of them.
     */
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            next();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            previous();
            return true;
        }
        return false;
    }

    public View currentView() {
        return m_flipper.getCurrentView();
    }

    public List<View> views() {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < viewsCount(); i++) {
            views.add(viewAt(i));
        }
        return views;
    }

    public boolean inAnimation() {
        return m_inAnimation;
    }

    public int currentIndex() {
        return m_flipper.getDisplayedChild();
    }

    public int viewsCount() {
        return m_flipper.getChildCount();
    }

    public View viewAt(int index) {
        return m_flipper.getChildAt(index);
    }

    public void addView(View view) {
        m_flipper.addView(view);
    }

    public void removeAllViews() {
        m_flipper.removeAllViews();
    }

    private void slide(float from, float to) {
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        in.setDuration(DURATION);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, to,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        out.setDuration(DURATION);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                m_inAnimation = true;
                m_listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_inAnimation = false;
                m_listener.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        m_flipper.setInAnimation(in);
        m_flipper.setOutAnimation(out);
    }
}
