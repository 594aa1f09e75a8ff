/*
 * Shows a chart bitmap in an ImageView and draws the paint data's overlay and a long-press
 * crosshair on top of it, turning one-finger drags and pinches into pan and zoom. New data arrives
 * through setChartPaintData. The inner NavigationHandler then updates its tick bookkeeping and
 * pushes the committed pan plus the live drag, and the committed zoom times the live pinch, into a
 * ChartDragState that is set as the paint data's overlay. onDraw prepares and draws that data,
 * then the crosshair. Touch events reach the scale detector first, then the down, move and up
 * handling, which shares lastTouchPoint, touchX/touchY and longPressed with the handler. Zoom is
 * kept in user storage, and the pan position goes into a Bundle as a fraction of the plot width.
 */
package atws.shared.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import utils.Logger;

import account2.Control;

import charting.ChartData;
import charting.ChartDragState;
import charting.ChartDrawContext;
import charting.ChartType;
import charting.TickSeries;

import chartcontrol.ChartFeatures;
import chartcontrol.ChartRequest;

import atws.shared.R;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.RenderProfiler;
import atws.shared.ui.component.RenderTimingLog;
import atws.shared.util.ViewUtils;

public class ChartView extends ImageView {

    /**
     * Fixed at construction and passed to the crosshair draw context through setInline. Views
     * inflated from XML always get false.
     */
    private final boolean inlineMode;

    /**
     * Bounds in pixels for the on-screen width of one bar; PinchZoomListener turns them into zoom
     * factor limits relative to the current bar width. Both scale with density, so they stay 50 dp
     * and 3 dp on any screen.
     */
    private static final float MAX_ZOOM_PX = 50 * ViewUtils.dp();
    private static final float MIN_ZOOM_PX = 3 * ViewUtils.dp();

    /**
     * Passed to prepare, draw and paintCrosshair; setFontSize replaces it for the following
     * frames.
     */
    private float fontSize = StringResources.getDimension(R.dimen.chart_font_size);

    /**
     * The bitmap from the last setChartPaintData call, kept so it can be recycled when replaced,
     * when the view goes GONE or on destroy; null when that paint data had none.
     */
    private Bitmap bitmap;
    /**
     * When false, the view never recycles a bitmap itself, neither in setChartPaintData nor in
     * recycleBitmap.
     */
    private boolean recycleOnReplace = true;

    /**
     * Finger-down position. processMove2 measures drag distance from it and hitTest gets it on
     * release; null (after a pinch starts or a touch ends) stops drag measuring.
     */
    private PointF lastTouchPoint;

    /**
     * Draws the chart body; secondaryStyle, built from the dark theme, draws only the crosshair.
     */
    private ChartStyle primaryStyle;
    private ChartStyle secondaryStyle;

    /**
     * Non-null only while the 300 ms long-press timer is pending. cancelPendingLongPress relies on
     * this to tell a quick tap from a finished long press.
     */
    private Runnable longPressRunnable;

    private ChartPaintData chartPaintData;

    /**
     * Crosshair offset handed to the draw context. -1, set on each finger down, means not yet
     * known, so the first crosshair frame takes the target offset without animating.
     */
    private int scrollOffset;
    private Animation offsetAnimation;
    /**
     * Runs from 0 to 1 while CrosshairAnimation plays; beginDrag sets it back to 0.
     */
    private float crosshairProgress;
    private CrosshairAnimation crosshairAnimation;
    private boolean longPressed;

    /**
     * Float.MAX_VALUE in either coordinate means no finger position is known, and drawChartData
     * then skips the crosshair.
     */
    private float touchX = Float.MAX_VALUE;
    private float touchY = Float.MAX_VALUE;
    private boolean interactive;
    private long subscriptionFlags;
    private ChartActions requestListener;
    private ChartCallback chartCallback;

    /**
     * Field initializers run after the superclass constructor, so the handler's constructor can
     * already read the view's context.
     */
    private NavigationHandler m_nav = new NavigationHandler();
    /**
     * Set after the first draw failure so that only that first failure is logged rather than one
     * entry per frame.
     */
    private boolean drawErrorLogged;

    /**
     * Set when a tap on a hit-tested element asks the listener for a selection, and cleared when
     * the next paint data arrives; while set, onDraw skips its pan-back reset.
     */
    private boolean waitingForSnapshot;
    private boolean zoomChanged;                                // set when the zoom was restored from storage; zoom is saved only then

    /**
     * Static, so every chart view shares one profiler and one zoom switch. zoomEnabled gates
     * pinch, drag moves, zoom restore and save, and the Bundle state.
     */
    public static RenderProfiler renderProfiler = new RenderProfiler();
    public static boolean zoomEnabled = true;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inlineMode = false;
        initStyles(context);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inlineMode = false;
        initStyles(context);
    }

    public ChartView(Context context, boolean inline) {
        super(context);
        setClickable(true);
        setFocusable(true);
        inlineMode = inline;
        initStyles(context);
    }

    public void setRecycleOnReplace(boolean recycleOnReplace) {
        this.recycleOnReplace = recycleOnReplace;
    }

    /**
     * Turns on or off one reason (a bit: 4 while the chart settings sheet shows) for which the chart keeps its
     * subscription; the chart is subscribed while any is on.
     */
    public void enableSubscription(long flag, boolean enable) {
        // Only the given bits change. For example, flags 5 with enable false for 4 gives 1, and
        // enabling 4 again gives 5.
        subscriptionFlags = enable ? subscriptionFlags | flag : subscriptionFlags & ~flag;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setRequestListener(ChartActions l) {
        requestListener = l;
    }
    
    public void setChartCallback(ChartCallback chartCallback) {
        this.chartCallback = chartCallback;
    }
    
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    private void initStyles(Context context) {
        // CENTER shows the bitmap at its own size, centred, without scaling it to the view.
        setScaleType(ScaleType.CENTER);

        primaryStyle = ChartStyle.fromContext(context);
        secondaryStyle = ChartStyle.fromDarkTheme(context);
    }

    /**
     * Picks the navigation path. First data calls initForChart, a different ChartData calls
     * resetForNewChart, which also drops any pan, and equal ChartData calls updateForNewData,
     * which keeps the pan and adjusts for ticks added at either end.
     */
    public void setChartPaintData(ChartPaintData chartPaintData) {
        if (Control.isRelaxedMode()) Logger.log("setChartPaintData() waitingForSnapshot=" + waitingForSnapshot, true);
        waitingForSnapshot = false;
        boolean mergedWithPrevious = false;
        if (this.chartPaintData == null) {
            m_nav.initForChart(chartPaintData);
        } else {
            ChartData oldData = this.chartPaintData.getPainter().getChartData();
            ChartData newData = chartPaintData.getPainter().getChartData();
            if (!oldData.equals(newData)) {
                m_nav.resetForNewChart(chartPaintData);
            } else {
                m_nav.updateForNewData(chartPaintData);
            }
        }

        ChartPaintData old = this.chartPaintData;
        this.chartPaintData = chartPaintData;

        // Pushes the current pan and zoom into the new data's overlay before it is first drawn.
        m_nav.applyNavigationState(chartPaintData);

        Bitmap b = chartPaintData.getBitmap();
        // With no bitmap, the drawable is cleared and the old data is offered to merge. A true
        // result means the old bitmap is still in use, so it is not recycled below.
        if (b == null) {
            setImageDrawable(null);
            if (old != null) {
                mergedWithPrevious = this.chartPaintData.merge(old);
            }
        } else {
            setImageBitmap(b);
        }

        // The previous bitmap is recycled only after setImageBitmap has swapped it out, so the
        // ImageView no longer draws it.
        Bitmap prev = bitmap;
        bitmap = b;
        requestLayout();
        invalidate();

        if (Control.isRelaxedMode()) Logger.log("New bitmap set " + b, true);

        // Recycling is skipped when the data was merged, recycling is off, there was no previous
        // bitmap, or the previous bitmap equals the new one.
        if (mergedWithPrevious || !recycleOnReplace || prev == null || prev.equals(b)) {
            return;
        }

        if (Control.isRelaxedMode()) Logger.log("Old bitmap recycled " + prev, true);
        prev.recycle();
    }

    /**
     * Returns true when the painter still has snapshot ticks, so there is data to keep showing; a
     * missing painter counts as 0 and gives false. If a pan load is running, auto-scroll stops and
     * the paint data is cleared first.
     */
    public boolean showErrorMessage(String errMsg) {
        if (Control.isRelaxedMode()) Logger.debug("ErrorMessage: " + errMsg);

        ChartPainter painter = chartPaintData == null ? null : chartPaintData.getPainter();
        int snapshotTicksCount = painter == null ? 0 : painter.getSnapshotTicksCount();

        boolean moreLoading = m_nav.isPanning();

        if (Control.isRelaxedMode()) Logger.debug(" snapshotTicksCount: " + snapshotTicksCount + "; moreLoading=" + moreLoading);
        
        if (moreLoading) {
            m_nav.setAutoScrollEnabled(false);

            if (chartPaintData != null) {
                chartPaintData.clear();
            }
        }

        invalidate();
        return snapshotTicksCount > 0;
    }

    /**
     * Prepare runs before super.onDraw so the paint data is laid out for the current size. Nothing
     * is drawn over a recycled bitmap, since a Canvas cannot draw one. Any Throwable is caught so
     * a failing frame cannot crash the UI thread.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (RenderTimingLog.enabled) {
                renderProfiler.start();
            }

            final int w = getWidth();
            final int h = getHeight();

            ChartPaintData paintData = chartPaintData;
            if (paintData != null && paintData.hasBitmap()) {
                paintData.prepare(this, w, h, primaryStyle, fontSize);
            }

            if (bitmap != null && bitmap.isRecycled()) {
                Logger.debug("can not paint - recycled bitmap");
            } else {
                super.onDraw(canvas);

                if (paintData == null) {
                    Logger.debug("m_chartPaintData==null");
                } else if (!paintData.hasBitmap()) {
                    Logger.debug("can not paint: " + paintData.describe());
                } else {
                    paintData.draw(canvas, w, h, primaryStyle, fontSize);

                    drawChartData(canvas, w, h, paintData);

                    // Once the data is ready and renderable, no pan load is running and a listener
                    // exists, the listener is reset, auto-scroll is turned back on and another
                    // frame is posted; skipped while a tapped selection awaits its snapshot.
                    if (ChartFeatures.panEnabled && paintData.isReady() && paintData.canRender() && !m_nav.isPanning() && requestListener != null) {
                        if (Control.isRelaxedMode()) Logger.log("pan back: " + m_nav.describeState(), true);

                        if (waitingForSnapshot) {
                            Logger.warning("pan back ignored - waitingForSnapshot");
                        } else {
                            requestListener.reset();
                            m_nav.setAutoScrollEnabled(true);
                            postInvalidate();
                        }
                    }

                    // After each fully drawn frame, the zoom-pan fix read from dragState is
                    // subtracted from the committed pan and a positive initial drag is added, so
                    // the next applyNavigationState publishes them.
                    m_nav.applyZoomCorrection();
                    m_nav.applyInitDragOffset();

                    if (RenderTimingLog.enabled) {
                        renderProfiler.stop();
                    }
                }
            }
        } catch (Throwable t) {
            if (!drawErrorLogged && !isInEditMode()) {
                Logger.err("Failed to draw chart: " + t, t);
            }
            drawErrorLogged = true;
        }
    }

    /**
     * Builds a fresh full-view draw context for each frame, puts the crosshair 90 dp above the
     * finger (touchY 400 at density 2 gives y 220) and reports the painter model's selection to
     * the callback.
     */
    private void drawChartData(Canvas canvas, int w, int h, ChartPaintData paintData) {
        if (interactive && longPressed && touchX != Float.MAX_VALUE && touchY != Float.MAX_VALUE) {
            ChartPainter painter = paintData.getPainter();
            ChartDrawContext hitTestCtx = new ChartDrawContext(0, 0, w, h, false, painter.getDrawSettings());
            paintData.applyOverlay(hitTestCtx);

            hitTestCtx.setCrosshair(true);
            hitTestCtx.setInline(inlineMode);
            hitTestCtx.setX((int) touchX);
            hitTestCtx.setY((int) (touchY - 90 * ViewUtils.dp()));
            int offset = scrollOffset;
            hitTestCtx.setAnimationOffset(scrollOffset);
            hitTestCtx.setProgress(crosshairProgress);
            painter.paintCrosshair(canvas, hitTestCtx, fontSize, secondaryStyle, true);
            
            if (chartCallback != null) {
                ChartSelectionModel.ChartSelection selection = painter.getModel().getSelection();
                chartCallback.onCrosshairData(selection);
            }

            // With offset -1 the target is adopted at once. Otherwise a 500 ms OffsetAnimation
            // runs toward it, but only when no view animation is running, so a change seen during
            // the crosshair fade-in waits until a later frame.
            int newOffset = hitTestCtx.getTargetOffset();
            if (offset == -1) {
                scrollOffset = newOffset;
            } else if (offset != newOffset) {
                if (getAnimation() == null) {
                    offsetAnimation = new OffsetAnimation(offset, newOffset);
                    startAnimation(offsetAnimation);
                }
            }
        }
    }

    public static void resetRenderProfiler() {
        renderProfiler.reset();
    }

    /**
     * Only GONE releases the bitmap; INVISIBLE keeps it for when the view is shown again.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE && bitmap != null) {
            if (Control.isRelaxedMode()) Logger.log("Chart view GONE recycle:" + recycleOnReplace, true);
            recycleBitmap();
            setImageBitmap(null);
        }
    }

    /**
     * Stops animations and the long-press timer and drops the paint data. Later touches then fall
     * through to the ImageView, and onDraw only logs.
     */
    void destroy() {
        if (bitmap != null) {
            if (Control.isRelaxedMode()) Logger.log("Chart view destroy recycle:" + recycleOnReplace, true);
            recycleBitmap();
        }
        
        clearAnimations();
        cancelPendingLongPress();
        chartPaintData = null;
        setImageBitmap(null);
    }

    /**
     * Callers check that bitmap is non-null first. The reference is dropped even when recycling is
     * off, so a later GONE or destroy does not touch it again.
     */
    private void recycleBitmap() {
        if (recycleOnReplace) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Control.isRelaxedMode()) Logger.debug("onTouchEvent() event=" + event);

        // Without a handler the view is detached; the event is consumed unprocessed because
        // posting and cancelling the long-press timer need that handler.
        if (getHandler() == null) {
            return true;
        }

        // We only care about it if it's interactive
        if (!interactive || chartPaintData == null) {
            return super.onTouchEvent(event);
        }

        // The scale detector sees every event first; while it reports a pinch in progress, the
        // down, move and up handling below is skipped.
        if (zoomEnabled && m_nav.handleScaleTouch(event)) {
            return true;
        }

        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // null means keep going and end with invalidate and true; any other value is returned
            // as it is.
            Boolean res = onTouchDown(event);
            if (res != null)
                return res;
        } else if (action == MotionEvent.ACTION_MOVE) {
            onTouchMove(event);
        } else {
            // A release over a hit-tested element selects it and returns at once, without
            // finishTouch. Any other release, or a cancel, ends the gesture. Other actions, such
            // as extra pointers, do neither.
            boolean click = action == MotionEvent.ACTION_UP;
            if (click) {
                String id = chartPaintData.hitTest(event, lastTouchPoint);
                if (id != null) {
                    if (requestListener != null) {
                        requestListener.setSelection(id);
                        waitingForSnapshot = true;
                    }
                    lastTouchPoint = null;
                    return true;
                }
            }
            if (action == MotionEvent.ACTION_CANCEL || click) {
                finishTouch(click);
            }
        }

        invalidate();
        return true;
    }

    /**
     * A long press still pending means it never fired, so a release is a tap and performClick
     * runs; a cancel never clicks. finishDrag(click) commits the drag only on release and throws
     * it away on cancel.
     */
    private void finishTouch(boolean click) {
        lockParentScroll(false);

        longPressed = false;
        clearAnimations();
        if (cancelPendingLongPress() && click) {
            performClick();
        }

        touchX = Float.MAX_VALUE;
        touchY = Float.MAX_VALUE;
        notifyCrosshairVisibility();
        lastTouchPoint = null;

        if (zoomEnabled) {
            m_nav.resetDragFlags();
            m_nav.finishDrag(click);
        }
    }

    /**
     * A down on a hit-tested element is consumed without arming the long press. Otherwise the drag
     * limits are captured, and a touch above the legend arms the long press. For example, with
     * height 600 and legend 100, y up to 500 arms it, and lower touches go to the ImageView;
     * legend height -1 means no legend.
     */
    private Boolean onTouchDown(MotionEvent event) {
        Boolean result = null;
        float x = event.getX();
        float y = event.getY();
        lastTouchPoint = new PointF(x, y);

        if (chartPaintData.hitTest(event, null) == null) {
            if (ChartFeatures.panEnabled && !longPressed) {
                m_nav.processDown2();
            }

            int leg = chartPaintData.getPainter().getLegendHeight();
            final int height = getHeight();
            if (leg == -1 || y <= height - leg) {
                lockParentScroll(false);
                scrollOffset = -1;
                longPressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        longPressRunnable = null;
                        // The crosshair appears only if no drag or pinch began during the 300 ms
                        // wait; it then locks parent scrolling and starts its fade-in.
                        if (!m_nav.isTouchActive()) {
                            longPressed = true;
                            lockParentScroll(true);
                            crosshairProgress = 0;
                            crosshairAnimation = new CrosshairAnimation();
                            startAnimation(crosshairAnimation);
                            if (chartCallback != null) {
                                chartCallback.onCrosshairVisibilityChanged(true);
                            }
                        }
                    }
                };
                postDelayed(longPressRunnable, 300);

                touchX = x;
                touchY = y;
            } else {
                result = super.onTouchEvent(event);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Moves feed the drag only until the long press fires; after that they just move the
     * crosshair, through touchX and touchY.
     */
    private void onTouchMove(MotionEvent event) {
        if (!longPressed && zoomEnabled) {
            m_nav.processMove2(event);
        }

        touchX = event.getX();
        touchY = event.getY();
    }

    /**
     * Called when a drag or a pinch starts. It hides the crosshair, locks the parent's scrolling
     * so the parent does not take the gesture, and cancels the pending long press so it cannot
     * fire mid-gesture.
     */
    private void beginDrag() {
        longPressed = false;
        lockParentScroll(true);
        clearAnimations();
        crosshairProgress = 0;
        notifyCrosshairVisibility();

        cancelPendingLongPress();
    }

    /**
     * Always reports false; the true report comes only from the long-press runnable.
     */
    private void notifyCrosshairVisibility() {
        if (chartCallback != null) {
            chartCallback.onCrosshairVisibilityChanged(false);
        }
    }

    /**
     * Setting duration 0 ends each animation at its next step, and clearAnimation detaches
     * whichever animation the view holds.
     */
    private void clearAnimations() {
        if (offsetAnimation != null) {
            offsetAnimation.setDuration(0);
            offsetAnimation = null;
        }

        if (crosshairAnimation != null) {
            crosshairAnimation.setDuration(0);
            crosshairAnimation = null;
        }
        
        clearAnimation();
    }

    /**
     * Returns true only if a long press was still pending, that is, it had not fired yet.
     */
    private boolean cancelPendingLongPress() {
        boolean available = false;
        if (longPressRunnable != null) {
            getHandler().removeCallbacks(longPressRunnable);
            longPressRunnable = null;
            available = true;
        }
        return available;
    }

    /**
     * This view's own touches always use key 1, so setParentScrollLock callers using other keys
     * keep separate locks.
     */
    private void lockParentScroll(boolean lock) {
        long key = 1;
        setParentScrollLock(key, lock);
    }

    /**
     * Locks or unlocks only the nearest XScroll ancestor and stops there; with no such ancestor,
     * nothing happens.
     */
    public void setParentScrollLock(long key, boolean lock) {
        ViewParent parent = getParent();

        while (parent != null) {
            if (parent instanceof XScroll) {
                XScroll sl = (XScroll) parent;
                if (lock) {
                    sl.lock(key);
                } else {
                    sl.unlock(key);
                }
                break;
            }
            parent = parent.getParent();
        }
    }

    /**
     * onCrosshairData is called on every frame that draws the crosshair.
     * onCrosshairVisibilityChanged gets true when the long press fires and false when a drag or
     * pinch begins or the touch ends.
     */
    public interface ChartCallback {

        void onCrosshairData(ChartSelectionModel.ChartSelection selection);

        void onCrosshairVisibilityChanged(boolean visible);
    }

    /**
     * Runs crosshairProgress linearly from 0 to 1 over one second and redraws at each step; it
     * neither moves nor resizes the view.
     */
    class CrosshairAnimation extends Animation implements Animation.AnimationListener {

        CrosshairAnimation() {
            setDuration(1000);
            setInterpolator(new LinearInterpolator());
            setAnimationListener(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            crosshairProgress = interpolatedTime;
            invalidate();
        }

        public boolean willChangeBounds() {
            return false;
        }

        public boolean willChangeTransformationMatrix() {
            return false;
        }

        public void onAnimationEnd(Animation animation) {
            crosshairAnimation = null;
        }

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationStart(Animation animation) {}
    }

    /**
     * Steps scrollOffset linearly over 500 ms. For start 10 and end 50 the delta is 40, so at time
     * 0.25 the offset is 10 + 10 = 20. It redraws only when the integer value changes.
     */
    class OffsetAnimation extends Animation implements Animation.AnimationListener {
        private final int startOffset;
        private final int offsetDelta;

        OffsetAnimation(int _startOffset, int _endOffset) {
            startOffset = _startOffset;
            offsetDelta = _endOffset - _startOffset;

            setDuration(500);
            setInterpolator(new LinearInterpolator());
            setAnimationListener(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            int newOffset = startOffset + (int) (offsetDelta * interpolatedTime);

            if (newOffset != scrollOffset) {
                scrollOffset = newOffset;
                invalidate();
            }
        }

        public boolean willChangeBounds() {
            return false;
        }

        public boolean willChangeTransformationMatrix() {
            return false;
        }

        public void onAnimationEnd(Animation animation) {
            offsetAnimation = null;
        }

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationStart(Animation animation) {}
    }

    // ------------------------------------------------------ Drag/Zoom Navigation -------------------------------------------------------------
    private class NavigationHandler {
        /**
         * Fed by handleScaleTouch only while no one-finger drag is active; its PinchZoomListener
         * changes the handler's scale and offset fields.
         */
        private ScaleGestureDetector scaleDetector;
        /**
         * Committed pan, in pixels divided by the zoom at the time each part was added; dragOffset
         * holds the uncommitted part of the current gesture.
         */
        private float totalDragDx;
        private ChartDragState dragState;

        /**
         * The system distance a finger must move, on either axis, before a drag begins.
         */
        private int touchSlop;
        /**
         * Once set, it blocks any pinch until resetDragFlags on touch end.
         */
        private boolean dragging;
        /**
         * Read from dragState at finger down, so the whole gesture clamps to the same range.
         */
        private float minDrag;
        private float maxDrag;
        /**
         * Live pinch factor relative to the gesture start, 1 outside a pinch; totalScaleFactor is
         * the committed zoom, and the published scale is their product.
         */
        private float pinchScaleFactor = 1f;
        private float totalScaleFactor = 1f;
        private float scaleFocusX;      // x coord of pinch zoom center
        /**
         * True from onScaleBegin to onScaleEnd; it blocks drag moves and keeps a pending long
         * press from showing the crosshair.
         */
        private boolean scaling;

        private int initDataOffset;     // index of the first tick not older than the snapshot start
        private int initDataSize;       // snapshot ticks count on first loading
        private int lastDataSize;       // data size seen at the last update

        private long firstTickTime;     // time of the tick where data collection started
        private float dragOffset;       // current drag value

        NavigationHandler() {
            dragState = new ChartDragState();
            Context context = ChartView.this.getContext();
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener());
        }

        /**
         * Unlike initForChart alone, this also throws away the committed pan and the live drag.
         */
        void resetForNewChart(ChartPaintData paintData) {
            totalDragDx = 0;
            dragOffset = 0;
            initForChart(paintData);
        }

        /**
         * Zoom goes back to 1 and is restored from storage only for a non-inline, non-LINE chart
         * with no time period while zoom is enabled. The first tick at or after the snapshot start
         * time sets initDataOffset and firstTickTime. For times [100,200,300] and start 200 that
         * gives offset 1 and time 200; for start 400 there is no match, so the offset stays 0 and
         * firstTickTime falls back to tick 0's time, 100.
         */
        void initForChart(ChartPaintData paintData) {
            pinchScaleFactor = 1f;
            totalScaleFactor = 1f;
            initDataOffset = 0;
            initDataSize = 0;
            lastDataSize = 0;
            firstTickTime = 0L;
            zoomChanged = false;
            
            ChartPainter painter = paintData.getPainter();
            boolean relaxed = Control.isRelaxedMode();

            if (painter != null) {
                if (!painter.isInline()) {
                    ChartData chartData = painter.getChartData();
                    ChartType chartType = chartData.getChartType();
                    String barSize = chartData.getBarSize();
                    String timePeriod = chartData.getTimePeriod();

                    if (relaxed) Logger.debug("reset(): chartType=" + chartType + "; barSize=" + barSize + "; timePeriod=" + timePeriod);

                    if (chartType != ChartType.LINE) {
                        if (timePeriod == null) {
                            if (zoomEnabled) {
                                ActivityTracker persistentStorage = UserPersistentStorage.getInstance();
                                if( persistentStorage != null ) {
                                    float chartZoom = persistentStorage.getChartZoom();

                                    if (relaxed) Logger.debug(" chartZoom=" + chartZoom);
                                    totalScaleFactor = chartZoom;
                                    zoomChanged = true;
                                } else {
                                    Logger.log(" saveZoom ignored - userPersistentStorage is null", true);
                                }
                            } else if (relaxed) {
                                Logger.debug(" zoom ignored - zoomEnabled=false");
                            }
                        } else if (relaxed) {
                            Logger.debug(" zoom ignored - timePeriod=" + timePeriod);
                        }
                    } else if (relaxed) {
                        Logger.debug(" zoom ignored - ChartType.LINE");
                    }
                } else if (relaxed) {
                    Logger.debug(" zoom ignored - inlineChart");
                }

                int dataSize;
                int snapshotTicksCount = painter.getSnapshotTicksCount();
                initDataSize = snapshotTicksCount;
                long snapshotStartTime = painter.getSnapshotStartTime();

                TickSeries ts = painter.getModel().getTicks();
                dataSize = ts.size();
                lastDataSize = dataSize;

                if (relaxed) Logger.debug("NavigationHandler.reset() dataSize=" + dataSize + "; snapshotTicksCount=" + snapshotTicksCount + "; snapshotStartTime=" + snapshotStartTime);

                for (int i = 0; i < dataSize; i++) {
                    long snapshotTickTime = ts.get(i).getTime();

                    if (snapshotStartTime <= snapshotTickTime) {
                        if (relaxed) {
                            if (snapshotStartTime < snapshotTickTime) {
                                Logger.warning(" got tick with time=" + snapshotTickTime + " bigger than initial start tick=" + snapshotStartTime + " at index=" + i);
                            } else {
                                Logger.warning(" got initial start tick at index=" + i);
                            }
                        }
                        firstTickTime = snapshotTickTime;
                        initDataOffset = i;
                        break;
                    }
                }

                if (dataSize > 0) {
                    long firstTickTime = ts.get(0).getTime();
                    if (relaxed) Logger.debug(" firstTickTime=" + firstTickTime);

                    if (this.firstTickTime == 0) {
                        this.firstTickTime = firstTickTime;
                    }
                }
            } else {
                if (relaxed) Logger.debug(" zoom ignored - painter==null");
            }

            // Any pan load and any auto-scroll distance are cleared for the new chart.
            dragState.setMoreLoading(false);
            dragState.setAutoScrollDistance(0f);
        }

        /**
         * Runs only once an anchor tick time is known. It finds the anchor again in the new
         * series; its index shift is the count of ticks prepended. For example, the anchor moving
         * from 5 to 25 gives panBackTicks 20: loading stops, initDataOffset becomes 25 and
         * lastDataSize grows by 20.
         */
        public void updateForNewData(ChartPaintData paintData) {
            if (firstTickTime > 0) {
                ChartPainter painter = paintData.getPainter();
                TickSeries ts = painter.getModel().getTicks();
                int dataSize = ts.size();
                String errorText = paintData.getErrorText();
                boolean relaxed = Control.isRelaxedMode();

                if (relaxed) Logger.debug("NavigationHandler.update() dataSize=" + dataSize + "; errorText=" + errorText + "; m_initDataSize=" + initDataSize + "; initDataOffset=" + initDataOffset + "; lastDataSize=" + lastDataSize);

                boolean snapshotStartTick = false;
                for (int i = 0; i < dataSize; i++) {
                    long snapshotTickTime = ts.get(i).getTime();

                    if (firstTickTime <= snapshotTickTime) {
                        if (firstTickTime < snapshotTickTime) {
                            Logger.warning("ERROR: exact initial start tick not found for firstTickTime=" + firstTickTime + "; using next possible=" + snapshotTickTime);
                        }
                        int panBackTicks = i - initDataOffset;
                        if (relaxed)
                            Logger.debug(" got initial start tick at index=" + i + "; m_firstTickTime=" + firstTickTime + "; tickTime=" + snapshotTickTime + "; panBackTicks=" + panBackTicks);

                        if (panBackTicks > 0) {
                            if (initDataOffset != i) {
                                dragState.setMoreLoading(false);
                            }
                        } else {
                            // stop pan on zero panBackTicks in pan-back mode
                            if (painter.getPanMode() == ChartRequest.PanMode.PAN_BACK && !painter.hasMoreData()) {
                                dragState.setMoreLoading(false);
                            }
                        }
                        initDataOffset = i;
                        // Counting the prepended ticks here keeps them from being taken for new
                        // real-time ticks in the size check below.
                        lastDataSize += panBackTicks;

                        snapshotStartTick = true;
                        break;
                    }
                }
                if (!snapshotStartTick) {
                    Logger.warning("ERROR: initial start tick not found for firstTickTime=" + firstTickTime);
                }

                if (relaxed) Logger.debug(" dataSize=" + dataSize + "; m_lastDataSize=" + lastDataSize);

                // Growth beyond the adjusted size is ticks appended at the end. A positive
                // auto-scroll distance then shifts the pan by that distance divided by the zoom,
                // truncated: distance 30 at zoom 1.5 moves totalDragDx from 100 to 80.
                if (dataSize > lastDataSize) {
                    float autoScrollDistance = dragState.getAutoScrollDistance();
                    if (relaxed) Logger.debug("  more ticks detected: new realtime ticks comes?  autoScrollDistance=" + autoScrollDistance);

                    if (autoScrollDistance > 0) {
                        autoScrollDistance /= totalScaleFactor;
                        totalDragDx = (int) (totalDragDx - autoScrollDistance);
                    }
                }

                lastDataSize = dataSize;
            }
        }

        void applyZoomCorrection() {
            float zoomPanFix = dragState.getZoomPanFix();
            if (Control.isRelaxedMode()) Logger.debug("checkZoomCorrect() zoomPanFix=" + zoomPanFix);
            totalDragDx -= zoomPanFix;
        }

        void applyInitDragOffset() {
            float initDragDx = dragState.getInitDragDx();
            if (initDragDx > 0) {
                if (Control.isRelaxedMode()) Logger.debug("checkInitDragDx() initDragDx=" + initDragDx);

                totalDragDx += initDragDx;
            }
        }

        /**
         * Publishes the offset as committed pan plus live drag and the scale as the product,
         * together with the snapshot size and anchor index. For example, pan 40, drag -10, zoom
         * 1.2 and pinch 1.5 give offset 30 and scale 1.8.
         */
        void applyNavigationState(ChartPaintData paintData) {
            dragState.setNavigation(totalDragDx + dragOffset, totalScaleFactor * pinchScaleFactor, initDataSize, initDataOffset);
            paintData.setOverlay(dragState);
        }

        /**
         * Returns true only while the detector reports a pinch in progress, so those events skip
         * the drag and long-press handling.
         */
        public boolean handleScaleTouch(MotionEvent event) {
            if (dragging) {
                if (Control.isRelaxedMode()) Logger.debug("do not start scale while already dragging");
                return false;
            }

            scaleDetector.onTouchEvent(event);
            return scaleDetector.isInProgress();
        }

        void resetDragFlags() {
            dragging = false;
            scaling = false;
        }

        public boolean isTouchActive() {
            return dragging || scaling;
        }

        void processDown2() {
            minDrag = dragState.getMinDrag();
            maxDrag = dragState.getMaxDrag();

            if (Control.isRelaxedMode()) Logger.debug("processDown() maybe drag started. totalScaleFactor=" + totalScaleFactor + "; minDrag=" + minDrag + "; maxDrag=" + maxDrag);
        }

        /**
         * dx is measured from the down point, so dragOffset is the total for the gesture, not a
         * per-event step. A drag starts only with one pointer and a move past the slop on either
         * axis; a vertical move past it starts a drag too, with the horizontal dx.
         */
        void processMove2(MotionEvent event) {
            if (lastTouchPoint != null && !scaling) {
                float dx = event.getX() - lastTouchPoint.x;
                float dy = event.getY() - lastTouchPoint.y;
                boolean relaxed = Control.isRelaxedMode();

                if (dragging) {
                    if (relaxed) Logger.debug("continue drag: dx=" + dx);

                    if (dragOffset != dx) {
                        applyDragOffset(dx);
                    }
                } else {
                    int pointerCount = event.getPointerCount();

                    if (relaxed) Logger.debug("  processMove() pointerCount=" + pointerCount + " start drag? dx=" + dx + "; TouchSlop=" + touchSlop);

                    if (pointerCount == 1 && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                        if (relaxed) Logger.debug("start drag: dx=" + dx);

                        beginDrag();
                        dragging = true;
                        applyDragOffset(dx);
                    }
                }
            }
        }

        /**
         * Clamps to the limits from the finger down, then divides by the committed zoom. For
         * limits [-200,300], dxIn 350 and zoom 2, dx becomes 300 and dragOffset 150.
         */
        private void applyDragOffset(float dxIn) {
            if (Control.isRelaxedMode()) Logger.debug("DragOffset limits: [" + minDrag + ";" + maxDrag + "]");

            float dx = Math.max(minDrag, dxIn);
            dx = Math.min(dx, maxDrag);

            if (dxIn != dx && Control.isRelaxedMode()) {
                Logger.debug(" DragOffset limited: dxIn=" + dxIn + "; dx=" + dx);
            }

            dragOffset = dx / totalScaleFactor;

            refreshChart();
        }

        /**
         * On release the live drag joins the committed pan; on cancel it is dropped. Either way
         * the live part goes back to 0.
         */
        void finishDrag(boolean apply) {
            float dx = apply ? dragOffset : 0;
            if (Control.isRelaxedMode()) Logger.debug("finish drag: dx=" + dx);

            totalDragDx += dx;
            dragOffset = 0;

            refreshChart();
        }

        /**
         * With no paint data, it only requests a redraw.
         */
        private void refreshChart() {
            ChartPaintData paintData = chartPaintData;
            if (paintData != null) {
                applyNavigationState(paintData);
            }
            invalidate();
        }

        /**
         * The dragState's more-loading flag is what marks a pan load or auto-scroll as running.
         */
        boolean isPanning() {
            return dragState.isMoreLoading();
        }

        void setAutoScrollEnabled(boolean enable) {
            dragState.setMoreLoading(enable);
        }

        String describeState() {
            return "totalDragDx=" + totalDragDx + "; dragDx" + dragOffset + "; dragging=" + dragging + "; scaling=" + scaling;
        }

        private class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
            private float startPinchScale; // pinch-n-zoom start value, for calc changes on each event step

            private float minZoom;         // max minification factor - based on MIN_ZOOM_PX or the minimal page size
            private float maxZoom;         // max magnification factor - based on MAX_ZOOM_PX or the maximal page size

            /**
             * Zoom limits come from the current bar width. With density 1 (bounds 3 and 50) and a
             * 10 px bar, minZoom is 0.3, which is above the 0.15 floor, and maxZoom is 5. A bar at
             * or below 3 px gives minZoom 1. A non-zero minimum page size can lower minZoom, and a
             * positive maximum page size can raise maxZoom.
             */
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                float screenBarSize = dragState.getScreenBarSize();
                if (screenBarSize > MIN_ZOOM_PX) {
                    minZoom = MIN_ZOOM_PX / screenBarSize;
                } else {
                    minZoom = 1;
                }
                minZoom = Math.max(minZoom, 0.15f);

                float minPageSize = dragState.getMinPageSize();
                if (minPageSize != 0) {
                    minZoom = Math.min(minZoom, minPageSize / screenBarSize);
                }

                if (screenBarSize < MAX_ZOOM_PX) {
                    maxZoom = MAX_ZOOM_PX / screenBarSize;
                } else {
                    maxZoom = 1;
                }

                float maxPageSize = dragState.getMaxPageSize();
                if (maxPageSize > 0) {
                    maxZoom = Math.max(maxZoom, maxPageSize / screenBarSize);
                }

                scaleFocusX = detector.getFocusX();
                // Stored as the base for onScale, which divides each new detector factor by it.
                startPinchScale = detector.getScaleFactor();
                pinchScaleFactor = clampZoom(1f);

                if (Control.isRelaxedMode()) Logger.debug("pinch-n-zoom started. startPinchScaleFactor=" + startPinchScale + "; pinchScaleFactor=" + pinchScaleFactor + "; totalScaleFactor=" + totalScaleFactor + "; scaleFocusX=" + scaleFocusX + "; screenBarSize=" + screenBarSize + "; minZoom=" + minZoom + "; maxZoom=" + maxZoom);

                // Clearing lastTouchPoint makes processMove2 ignore moves for the rest of the
                // gesture; beginDrag hides the crosshair and cancels the long press.
                scaling = true;
                lastTouchPoint = null;
                refreshChart();

                beginDrag();

                return true;
            }

            /**
             * Returning false leaves the detector's previous span in place, so getScaleFactor
             * stays measured from the gesture start rather than from the last event. dragOffset
             * carries the pinch correction while the pinch runs.
             */
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                final float pinchScaleFactor = scaleFactor / startPinchScale;

                ChartView.NavigationHandler.this.pinchScaleFactor = clampZoom(pinchScaleFactor);

                if (Control.isRelaxedMode()) {
                    float screenBarSize = dragState.getScreenBarSize();
                    Logger.debug("pinch-n-zoom continue. scaleFactor=" + scaleFactor + "; pinchScaleFactor=" + pinchScaleFactor + "; m_pinchScaleFactor=" + ChartView.NavigationHandler.this.pinchScaleFactor + "; m_totalScaleFactor=" + totalScaleFactor + "; screenBarSize=" + screenBarSize);
                }

                dragOffset = calcPinchCorrect2();

                refreshChart();

                return false;
            }

            /**
             * Folds the clamped pinch into the committed zoom and its correction into the
             * committed pan, sets the pinch back to 1 and saves the new zoom.
             */
            public void onScaleEnd(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                final float pinchScaleFactor = scaleFactor / startPinchScale;
                ChartView.NavigationHandler.this.pinchScaleFactor = clampZoom(pinchScaleFactor);


                float pinchCorrectScaled = calcPinchCorrect2();


                totalScaleFactor = totalScaleFactor * ChartView.NavigationHandler.this.pinchScaleFactor;
                totalDragDx += pinchCorrectScaled;
                dragOffset = 0;   // clear after move to totalDx

                if (Control.isRelaxedMode())  Logger.debug("pinch-n-zoom end. scaleFactor=" + scaleFactor + "; pinchScaleFactor=" + pinchScaleFactor + "; m_pinchScaleFactor=" + ChartView.NavigationHandler.this.pinchScaleFactor + "; m_totalScaleFactor=" + totalScaleFactor);

                ChartView.NavigationHandler.this.pinchScaleFactor = 1f;
                refreshChart();

                saveChartZoom(totalScaleFactor);

                scaling = false;
            }

            /**
             * Measures from the pinch focus to the right edge of the plot, scales that by the
             * pinch change and divides by the combined zoom. Plot 800 with focus 300 gives 500;
             * pinch 1.2 gives 100; zoom 1.5 gives a combined 1.8 and a result of about 55.6.
             */
            private float calcPinchCorrect2() {
                int plotWidth = dragState.getPlotWidth();
                float pinchOffset = (float) plotWidth - scaleFocusX;

                float pinchCorrect = pinchOffset * (pinchScaleFactor - 1);

                float cumScaleFactor = totalScaleFactor * pinchScaleFactor;
                float pinchCorrectScaled = pinchCorrect / cumScaleFactor;

                if (Control.isRelaxedMode()) {
                    Logger.debug(" calcPinchCorrect() plotWidth=" + plotWidth + "; scaleFocusX=" + scaleFocusX + " => pinchOffset=" + pinchOffset + "; pinchScaleFactor=" + pinchScaleFactor + " => pinchCorrect=" + pinchCorrect + "; cumScaleFactor=" + cumScaleFactor + " => pinchCorrectScaled=" + pinchCorrectScaled);
                }
                return pinchCorrectScaled;
            }

            /**
             * Bounds the value to [minZoom, maxZoom] from the latest onScaleBegin.
             */
            private float clampZoom(float zoomIn) {
                float zoom = Math.min(Math.max(minZoom, zoomIn), maxZoom);
                if (Control.isRelaxedMode() && zoomIn != zoom) {
                    Logger.debug(" zoom limited. in=" + zoomIn + "; out=" + zoom + "; [min=" + minZoom + ";max=" + maxZoom + "]");
                }
                return zoom;
            }
        }
    }

    /**
     * Also returns without saving when zoom is disabled or the painter is missing or inline,
     * matching the cases initForChart skips on restore.
     */
    private void saveChartZoom(float chartZoom) {
        if (!zoomChanged) {
            return;
        }

        if (!zoomEnabled) {
            return;
        }

        ChartPainter painter = chartPaintData.getPainter();
        if (painter == null || painter.isInline()) {
            return;
        }

        ActivityTracker persistentStorage = UserPersistentStorage.getInstance();
        if( persistentStorage != null ) {

            persistentStorage.setChartZoom(chartZoom);

            if (Control.isRelaxedMode()) Logger.debug("saved chartZoom=" + chartZoom);
        } else {
            Logger.log("save chartZoom ignored: userPersistentStorage is null", true);
        }
    }

    /**
     * Stores the pan as a fraction of the plot width so it can be restored at another width: a pan
     * of 200 on an 800 px plot is saved as 0.25.
     */
    public void saveState (Bundle outState) {
        if (zoomEnabled) {
            int plotWidth = m_nav.dragState.getPlotWidth();
            float dragRate = m_nav.totalDragDx / plotWidth;
            if (Control.isRelaxedMode()) Logger.debug("ChartView.saveState() plotWidth=" + plotWidth + "; totalDragDx=" + m_nav.totalDragDx + "; dragRate=" + dragRate);
            outState.putFloat("DRAG_RATE", dragRate);
        }
    }

    /**
     * A Bundle without the key yields 0. The rate goes to dragState only; the pan fields here are
     * left unchanged.
     */
    public void restoreState (Bundle savedInstanceState) {
        if (zoomEnabled) {
            float initDragRate = savedInstanceState.getFloat("DRAG_RATE");
            if (Control.isRelaxedMode()) Logger.debug("ChartView.restoreState() initDragRate=" + initDragRate);
            m_nav.dragState.setInitDragRate(initDragRate);
        }
    }
}
