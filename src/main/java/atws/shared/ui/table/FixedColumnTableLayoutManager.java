package atws.shared.ui.table;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import utils.Logger;
import account2.Control;
import atws.shared.AppResources;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.ExpandListener;
import atws.shared.ui.component.RenderProfiler;
import atws.shared.util.ViewUtils;

/**
 * Layout Manager implementation that supports both vertical & horizontal scrolling and fixed first column.
 */

public class FixedColumnTableLayoutManager extends RecyclerView.LayoutManager {

    private boolean m_horizontalRestorePending;
    private final boolean m_hasFixedColumn;
    private int m_horizontalOffset = 0;
    private int m_headerHeight = 0;
    private EdgeListener m_scrollListener;
    private int m_accumulateScrollValue = 0;
    /**
     * These statics are evaluated once, when the class loads, and are shared by all instances.
     */
    private static final float m_scrollThreshold = (float) (ViewUtils.getEdgeScrollDistance() * 0.33);
    private static final int m_fixedShadowWidth = StringResources.getDimension(AppResources.ResourceIds.fixed_column_shadow_width);
    private static final int m_shadowThreshold = (int) (3.0F * ViewUtils.getDensity());
    private final int m_headersRows;
    private int m_firstVisibleRow;
    private boolean m_scrollToRowPending = false;
    private boolean m_remeasureOnLayout = true;
    private boolean m_needsMeasure;
    private int m_fixedWidth;
    private OrientationHelper m_orientationHelper;
    private boolean m_horizontalScrollEnabled = false;
    private boolean m_verticalScrollEnabled = false;
    private final int m_maxVerticalScroll;
    private int m_screenWidthRowWidth = ViewUtils.getScreenWidth();

    /**
     * This is static, so it is shared by every instance. It is only used when non-null.
     */
    public static RenderProfiler m_renderProfiler;

    public int getFirstVisibleRow() {
        return m_firstVisibleRow;
    }

    public interface EdgeListener {
        void onEdgeReached(boolean firstVisible);
    }

    public void setScrollListener(EdgeListener listener) {
        m_scrollListener = listener;
    }

    public void setHorizontalScrollEnabled(boolean value) {
        m_horizontalScrollEnabled = value;
    }

    public void setVerticalScrollEnabled(boolean value) {
        m_verticalScrollEnabled = value;
    }

    public void resetAccumulatedScroll() {
        m_accumulateScrollValue = 0;
    }

    /**
     * Constructor
     *
     * @param haveFixedColumn - true if table has fixed (first) column.
     * @param maxVerticalScroll - maximum amount that can be scrolled vertically at once
     */
    public FixedColumnTableLayoutManager(final boolean haveFixedColumn, int maxVerticalScroll) {
        m_hasFixedColumn = haveFixedColumn;
        m_headersRows = haveFixedColumn ? 1 : 0;
        // With a fixed column, position 0 is the header, so data starts at 1.
        m_firstVisibleRow = haveFixedColumn ? 1 : 0;
        m_maxVerticalScroll = maxVerticalScroll;
        // enable row measurement cache and turn off default measurement behaviors
        setMeasurementCacheEnabled(true);
        setAutoMeasureEnabled(false);
    }

    /**
     * The layout of a table whose helper tells whether its first column is fixed.
     */
    public FixedColumnTableLayoutManager(atws.shared.ui.table.support.TableHelper<?> table, int maxVerticalScroll) {
        this(table != null && table.isFixedColumn(), maxVerticalScroll);
    }

    /**
     * Constructor
     *
     * @param haveFixedColumn - true if table has fixed (first) column.
     * @param maxVerticalScroll - maximum amount that can be scrolled vertically at once
     * @param rowWidthReductionValue - reduce amount of row width
     */
    public FixedColumnTableLayoutManager(final boolean haveFixedColumn, int maxVerticalScroll, int rowWidthReductionValue) {
        this(haveFixedColumn, maxVerticalScroll);
        // For example, a 1080px screen with a reduction of 80 gives rows 1000px wide.
        m_screenWidthRowWidth -= rowWidthReductionValue;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Subclasses can return true to keep the bottom gap instead of moving rows down.
     */
    protected boolean isGapFillBlocked() {
        return false;
    }

    /**
     * canScrollHorizontally and canScrollVertically functions inform the RecyclerView
     * that we do support scrolling in both axes
     */
    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State unused) {
        fillRows(recycler, m_remeasureOnLayout);

        // The helper is created after the first layout. The vertical scroll computations return 0
        // until children exist.
        if (m_orientationHelper == null) {
            m_orientationHelper = OrientationHelper.createOrientationHelper(this, OrientationHelper.VERTICAL);
        }
    }

    // onSaveInstanceState, onRestoreInstanceState - keep as much table's state as possible (row and x offset).
    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putInt("first_visible_row", m_firstVisibleRow);
        bundle.putInt("horizontal_offset", m_horizontalOffset);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            m_firstVisibleRow = bundle.getInt("first_visible_row");
            m_horizontalOffset = bundle.getInt("horizontal_offset");
            // The next fillRows clamps the restored offset to the current content width.
            m_horizontalRestorePending = true;
            requestLayout();
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (m_horizontalScrollEnabled) {
            final View anchorView = findHorizontalAnchorView();
            int delta = 0;
            if (anchorView != null) {
                if (dx < 0) {
                    // Scrolling content to the right: choose the amount to scroll so the leftmost edge aligns with 0
                    final int left = getDecoratedLeft(anchorView);
                    // For example, left=-50 and dx=-80 give delta=-50, so the left edge stops at
                    // 0. left=-100 and dx=-30 give the full -30.
                    delta = left - Math.min(left - dx, 0);
                }
                else {
                    // Scrolling content to the left, choose the dx that moves the rightmost edge
                    // to align exactly with the width of the RecyclerView, not beyond and not less
                    final int right = getDecoratedRight(anchorView);
                    // For example, right=500, width=400 and dx=150 give delta=100, so the right
                    // edge stops at the width.
                    delta = right - Math.max(right - dx, getWidth());
                }
            }

            shiftHorizontalOffset(delta);
            for (int i = getChildCount() - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                updateShadow(child);
            }

            // Only the part of dx that was not consumed at an edge is accumulated. For example,
            // dx=30 with delta=10 adds 20. Any fully consumed scroll resets the total, so only
            // consecutive pushes past an edge add up.
            m_accumulateScrollValue = (delta != dx) ? m_accumulateScrollValue + dx - delta : 0;

            Boolean firstVisibleSideEvent = null;
            // The threshold is a third of the edge scroll distance. Pushing past the right edge
            // gives a positive total and reports true; pushing past the left edge reports false.
            if (m_accumulateScrollValue > m_scrollThreshold) {
                firstVisibleSideEvent = Boolean.TRUE;
            } else if (m_accumulateScrollValue < -m_scrollThreshold) {
                firstVisibleSideEvent = Boolean.FALSE;
            }

            if (firstVisibleSideEvent != null) {
                m_accumulateScrollValue = 0;
                final View child = getChildAt(0);
                if (child != null) {
                    final OneWayScrollPaceableRecyclerView recyclerView = (OneWayScrollPaceableRecyclerView) child.getParent();
                    // Horizontal scrolling stays disabled until the posted runnable has run, so
                    // one push fires a single edge event. Returning 0 means this gesture moves
                    // nothing.
                    if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {  // no edge reached reaction while settling
                        m_horizontalScrollEnabled = false;
                        final Boolean edgeValue = firstVisibleSideEvent;
                        recyclerView.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.stopScroll();
                                notifyEdgeReached(edgeValue.booleanValue());
                                m_horizontalScrollEnabled = true;
                            }
                        });

                        return 0;
                    }
                }
            }
            return delta;
        }
        return dx;
    }

    // offset visible children
    private void shiftHorizontalOffset(int delta) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            boolean shouldOffset = true;
            // Screen-width rows never move horizontally. Other FixedColumnRowLayout rows scroll
            // their content and also shift their own bounds.
            if (child instanceof FixedColumnScreenWidthRowLayout) {
                shouldOffset = false;
            }
            else if (child instanceof FixedColumnRowLayout) {
                final FixedColumnRowLayout row = (FixedColumnRowLayout) child;
                shouldOffset = !row.isScreenWidthRow();
                if (shouldOffset) {
                    row.scrollContentBy(delta);
                }
            }
            if (shouldOffset) {
                child.offsetLeftAndRight(-delta);
            }
        }
        // The offset is 0 at the start and becomes negative as content moves left.
        m_horizontalOffset -= delta;
    }

    @Override
    public int scrollVerticallyBy(final int dy, final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        int correctedDy = dy;
        if (m_verticalScrollEnabled) {
            // do not scroll beyond the bottom of the list
            if (correctedDy > 0) {
                final int childCount = getChildCount();
                // childCount includes the header row, and subtracting m_headersRows removes it. If
                // the result reaches itemCount, the last row is already on screen.
                final int lastVisibleRowIndex = childCount + m_firstVisibleRow - m_headersRows;
                final int itemCount = getItemCount();
                if (lastVisibleRowIndex >= itemCount) {
                    final View bottomView = findBottomView();
                    if (bottomView != null) {
                        final int adjustedDy = bottomView.getBottom() - getHeight();
                        if (adjustedDy <= 0) {
                            correctedDy = 0;
                        } else {
                            correctedDy = Math.min(adjustedDy, correctedDy);
                        }
                    } else {
                        correctedDy = 0;
                    }
                }
            } else if (m_firstVisibleRow <= m_headersRows) {
                final View topView = findTopView();
                if (topView != null) {
                    // dy is negative here, and it is limited so the top row stops at the header.
                    // For example, header=60, top=20 and dy=-100 give -40.
                    correctedDy = Math.max(topView.getTop() - m_headerHeight, correctedDy);
                } else {
                    correctedDy = 0;
                }
            }

            // If provided amount goes beyond the maximum allowed scroll then scroll by the max value
            // otherwise scroll by the provided amount
            int scrollDy = correctedDy;
            // For example, with m_maxVerticalScroll=100, a correctedDy of 250 moves the children
            // by 100.
            if (scrollDy > m_maxVerticalScroll) {
                scrollDy = m_maxVerticalScroll;
            } else if (scrollDy < -m_maxVerticalScroll) {
                scrollDy = -m_maxVerticalScroll;
            }

            if (scrollDy != 0) {
                // Now we move all of the views that are not included in the headersRows by dy
                // this keeps those rows in view.
                offsetChildrenVertically(-scrollDy, true);
                updateFirstVisibleRow();
                fillRows(recycler, false);
            }
        }
        else {
            // do not scroll if vertical scrolling is disabled
            correctedDy = 0;
        }
        return correctedDy;
    }

    private void offsetChildrenVertically(final int delta, boolean skipHeaders) {
        // When skipHeaders is true, the loop starts below the last m_headersRows children, which
        // are the header. The header therefore stays pinned while the data rows move.
        for (int i = getChildCount() - 1 - (skipHeaders ? m_headersRows : 0); i >= 0; i--) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
    }

    /***
     * The methods computeScroll*() are used to calculate how much to scroll the scroll
     * bars (aka a thumb) when we are vertically scrolling.
     * The values are estimated from the average height of the visible rows in pixels.
     **/
    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return getChildCount() == 0 ?
                0 : ScrollCalculator.computeScrollOffset(state, m_orientationHelper, findTopView(), findBottomView(), this, true, false);
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getChildCount() == 0 ?
                0 : ScrollCalculator.computeScrollExtent(state, m_orientationHelper, findTopView(), findBottomView(), this, true);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return getChildCount() == 0 ?
                0 : ScrollCalculator.computeScrollRange(state, m_orientationHelper, findTopView(), findBottomView(), this, true);
    }

    /***
     * The methods computeScroll*() are used to calculate how much to scroll the scroll
     * bars (aka a thumb) when we are horizontally scrolling.
     * @see #computeVerticalScrollOffset(RecyclerView.State)
     **/
    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        // The offset is negative when scrolled, so negating it gives a non-negative scrollbar
        // position.
        return -m_horizontalOffset;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        // The fixed column does not scroll, so it is left out of the extent.
        return getWidth() - m_fixedWidth;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        View view = findHorizontalAnchorView();
        if (view != null) {
            if (view instanceof FixedColumnRowLayout) {
                return ((FixedColumnRowLayout) view).getHorizontalScrollRange();
            } else {
                return view.getWidth();
            }
        }
        return 0;
    }

    public void scrollToRow(final int rowNumber) {
        // rowNumber counts data rows. With a fixed column, rowNumber 0 is adapter position 1.
        // Out-of-range numbers are ignored.
        if ((rowNumber < getItemCount() - m_headersRows) && (rowNumber >= 0)) {
            m_firstVisibleRow = rowNumber + m_headersRows;
            m_scrollToRowPending = true;
            requestLayout();
        }
    }

    @Override
    public void onAdapterChanged(final RecyclerView.Adapter oldAdapter, final RecyclerView.Adapter newAdapter) {
        removeAllViews();
        if ((newAdapter instanceof FixedColumnAdapter) && !m_hasFixedColumn) {
            // The fixed width comes from the adapter only when the table has neither a fixed
            // column nor a fixed row.
            final FixedColumnAdapter fcAdapter = (FixedColumnAdapter) newAdapter;
            if (!fcAdapter.hasFixedRow() && !m_hasFixedColumn) {  // we have fixed column inside the row layout for the case m_hasFixedColumn == false when
                // there is no row with fixed content on top
                final int fixedContentPos = fcAdapter.getFixedContentPosition();
                m_fixedWidth = fcAdapter.getFixedWidth(fixedContentPos);
            }
        }
    }

    /**
     * The first visible row is calculated based on the position of the topmost view;
     * if its top is below the header, the previous position is used as the first visible position.
     */
    private void updateFirstVisibleRow() {
        final View topView = findTopView();
        if (topView != null) {
            int topPosition = getPosition(topView);
            // A top view that starts below the header leaves a gap above it, so the row before it
            // counts as first visible. fillRows then places that row into the gap.
            m_firstVisibleRow = (topView.getTop() > m_headerHeight) ? (topPosition - 1) : topPosition;
        }
    }

    /**
     * The bottom-most view is the one visible that has a Top that is above the bottom of the RecyclerView.
     */
    private View findBottomView() {
        final int fudge = 0;
        final int biggest = getHeight() + fudge;
        View view = null;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if ((v.getTop() < biggest) && ((view == null) || (view.getBottom() < v.getBottom()))) {
                view = v;
            }
        }
        return view;
    }

    /**
     * This returns the child with the smallest top whose bottom lies below the header. On equal
     * tops the taller child wins.
     */
    private View findTopView() {
        View view = null;
        final int smallest = m_headerHeight;
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View v = getChildAt(i);
            // we do not use Math.abs(...) in the code below to prevent moving row idx == 0 to row idx == 1
            // top recycler row could have negative top (Top of idx 0 row is above than recycler top)
            if ((v.getBottom() > smallest) &&
                    ((view == null) || (view.getTop() > v.getTop()) ||
                            failsTieBreaker(view, v))) {
                view = v;
            }
        }
        return view;
    }

    private static boolean failsTieBreaker(View view, View v) {
        return (view.getTop() == v.getTop() && view.getBottom() < v.getBottom());
    }

    private View findHorizontalAnchorView() {
        View view = null;
        final int childCount = getChildCount();
        if (m_hasFixedColumn) {
            // With a fixed column, the last child is the header row, which spans every scrollable
            // column.
            view = getChildAt(childCount - 1);
        }
        else {
            // Without a fixed column, the widest visible child is the anchor. GONE children are
            // skipped.
            int biggest = 0;
            for (int i = 0; i < childCount; i++) {
                View v = getChildAt(i);
                if (v.getVisibility() == View.GONE) {
                    continue;
                }
                int w = v.getWidth();
                if (w > biggest) {
                    biggest = w;
                    view = v;
                }
            }
        }
        return view;
    }

    /**
     * One of the most complicated functions here; this is responsible for both displaying all of the rows as well as maintaining
     * the views across scrolling.
     *
     * @param doLayout - do layout or not. Vertical scrolling by touch can trigger fill rows with doLayout==false.
     */
    private void fillRows(RecyclerView.Recycler recycler, boolean doLayout) {
        View headerView = null;
        if (m_renderProfiler != null) {
            m_renderProfiler.start();
        }

        // The old top and bottom positions must be read before detachAndScrapAttachedViews,
        // because no children are attached after it.
        View topView = findTopView();
        View bottomView = findBottomView();

        int firstVisiblePosition = topView == null ? Integer.MAX_VALUE : getPosition(topView);
        int lastVisiblePosition = bottomView == null ? 0 : getPosition(bottomView);

        int topOffset = topView == null ? 0 : getDecoratedTop(topView);

        detachAndScrapAttachedViews(recycler);
        int hhh;
        boolean firstTime = false;

        if (m_hasFixedColumn) {
            // The header is fetched and measured before the data rows so that m_headerHeight is
            // current when the rows are placed. It is added only at the end.
            headerView = recycler.getViewForPosition(0);
            if (doLayout) {
                if (headerView instanceof FixedColumnRowLayout && m_fixedWidth > 0) {
                    FixedColumnRowLayout row = (FixedColumnRowLayout) headerView;
                    if (row.getFixedWidth() == 0) {
                        row.setFixedWidth(m_fixedWidth);
                    }
                }
                measureChildWithMargins(headerView, 0, 0);
            }

            // update headerHeight every time rows are rebuilt
            m_headerHeight = getDecoratedMeasuredHeight(headerView);
            if ((m_fixedWidth == 0) && (headerView instanceof FixedColumnRowLayout)) {
                FixedColumnRowLayout row = (FixedColumnRowLayout) headerView;
                // The shadow width is subtracted from the header's fixed width. This is only done
                // while m_fixedWidth is still 0.
                m_fixedWidth = row.getFixedWidth() - m_fixedShadowWidth;
                firstTime = true;
            }
        }

        hhh = m_headerHeight;
        if ((topView == null) || m_scrollToRowPending) {
            // if the screen is empty or when jumping to a new row, start drawing from the top header
            topOffset = hhh;
        }

        final int height = getHeight();
        int itemCount = getItemCount();

        // check case when first visible row > last available
        // e.g. when all visible rows were removed at once
        if (m_firstVisibleRow >= itemCount) {
            final boolean relaxedMode = Control.isRelaxedMode();
            if (relaxedMode) {
                Logger.log(" all visible rows removed at once: m_firstVisibleRow=" +
                        m_firstVisibleRow + "; itemCount=" + itemCount);
            }
            // With no data rows there is nothing to clamp to. Otherwise, the last row becomes the
            // first visible one, so at least one row stays on screen.
            if (itemCount > (m_hasFixedColumn ? 1 : 0)) {
                m_firstVisibleRow = itemCount - 1;
                if (relaxedMode) {
                    Logger.log("  make at least one last row visible on the screen: set m_firstVisibleRow to " +
                            m_firstVisibleRow);
                }
            }
        }

        // lay out the data rows starting from the first visible row
        int row = m_firstVisibleRow;

        while ((topOffset < height) && (row < itemCount)) {
            // Rows that were visible before this pass keep their current position when doLayout is
            // false. Rows at or above the old top, or past the old bottom, are always laid out.
            // When the screen was empty, firstVisiblePosition is MAX_VALUE, so every row is laid
            // out.
            topOffset = fillRow(recycler, row, topOffset,
                    doLayout || (row - 1 >= lastVisiblePosition) || (row <= firstVisiblePosition));
            row++;
        }

        //check the case when empty space is at the bottom
        bottomView = findBottomView();
        if (bottomView != null) {
            final int bottomViewBottom = getDecoratedBottom(bottomView);
            final int bottomViewPosition = getPosition(bottomView);
            // check if bottom of last visible row is above recycler bottom
            if (bottomViewBottom < height && bottomViewPosition >= itemCount - 1) {
                // we have empty area/gap at the bottom
                final boolean relaxMode = Control.isRelaxedMode();
                if (relaxMode && m_firstVisibleRow > 0) {
                    Logger.log(" bottom of last visible row is above recycler bottom = we have empty area/gap at the bottom");
                    Logger.log("  lastBottom=" + bottomViewBottom + "; height=" + height + "; m_firstVisibleRow=" +
                            m_firstVisibleRow + "; m_headersRowCount=" + m_headersRows);
                }
                // move all rows down
                if (m_firstVisibleRow > m_headersRows) {
                    // diff is positive, so all rows, the header included, move down to close the
                    // bottom gap. This only happens when rows are scrolled past the header rows.
                    int diff = -bottomViewBottom + height;
                    if (relaxMode) {
                        Logger.log("   move all rows down: dy=" + diff);
                    }
                    if (!isGapFillBlocked()) {
                        offsetChildrenVertically(diff, false);
                    }
                }
            }
        }
        m_scrollToRowPending = false;

        // check that top row is visible and we did not scroll before table beginning
        // it may occur after the rows were moved down above
        topView = findTopView();
        // While the top row starts below the header and earlier data rows exist, the previous row
        // is added so that it ends at the current top. The child just added is the last one, and
        // it becomes the new top.
        while (topView != null &&
                (getDecoratedTop(topView) > m_headerHeight && (m_firstVisibleRow > m_headersRows))) {
            // scrolling before table beginning detected
            m_firstVisibleRow = m_firstVisibleRow - 1;
            row = m_firstVisibleRow;
            topOffset = getDecoratedTop(topView);
            fillRow(recycler, row, topOffset, true);

            topView = getChildAt(getChildCount() - 1);
        }

        // if the table beginning is reached and the top row starts below the header, move the rows up to the header
        if (topView != null && getDecoratedTop(topView) > m_headerHeight &&
                (m_firstVisibleRow <= m_headersRows)) {
            // At the start of the table, the rows are pulled up so the first row sits directly
            // under the header. For example, top=90 with header=60 gives dy=-30.
            int dy = -getDecoratedTop(topView) + m_headerHeight;
            offsetChildrenVertically(dy, false);
        }

        // make sure we re-add child AFTER the drawn rows so it is "on top" of those rows
        // when we scroll horizontally
        if (m_hasFixedColumn) {
            // The header is added last, so it is always the last child. offsetChildrenVertically
            // and findHorizontalAnchorView rely on that.
            addView(headerView);
            updateShadow(headerView);
            if (firstTime) {
                headerView.measure(0, 0);
            }
            if (doLayout) {
                int l = m_horizontalOffset;
                int t = 0;
                int r = l + getDecoratedMeasuredWidth(headerView);
                int b = t + getDecoratedMeasuredHeight(headerView);
                layoutDecorated(headerView, l, t, r, b);
            }
        }
        m_needsMeasure = false;
        // A restored offset may exceed the new content width. It is corrected only after all rows
        // are attached.
        if (m_horizontalRestorePending) {
            correctHorizontalOffset();
        }

        // recycle the remaining scrap views
        List<RecyclerView.ViewHolder> scrapList = recycler.getScrapList();
        // Views left in scrap were not reused in this pass, so they go back to the pool.
        if (!scrapList.isEmpty()) {
            for (int i = scrapList.size() - 1; i >= 0; i--) {
                RecyclerView.ViewHolder holder = scrapList.get(i);
                recycler.recycleView(holder.itemView);
            }
        }

        if (m_renderProfiler != null) {
            Logger.log("fill in " + m_renderProfiler.elapsedNanos() / 1000000L + "ms");
        }
    }

    /**
     * Removes an empty horizontal gap at the right edge by shifting the rows back.
     */
    private void correctHorizontalOffset() {
        int childCount = getChildCount();
        if (childCount > 0) {
            int maxVisibleLimit = -1;
            for (int i = 0; i < childCount; i++) {
                int scrollVisibleRight;
                View child = getChildAt(i);
                if (child instanceof FixedColumnRowLayout) {
                    FixedColumnRowLayout row = (FixedColumnRowLayout) child;
                    scrollVisibleRight = row.getScrollableRight();
                    // A non-positive scrollable right is compared as is. Only a positive value is
                    // moved into parent coordinates.
                    if (scrollVisibleRight > 0) {
                        scrollVisibleRight += child.getLeft();
                    }
                } else {
                    scrollVisibleRight = child.getRight();
                }
                int temp = Math.max(maxVisibleLimit, scrollVisibleRight);
                maxVisibleLimit = temp;
            }
            if (maxVisibleLimit > 0) {
                // The gap is closed without moving the offset past 0. For example, width=400,
                // maxVisibleLimit=350 and offset=-30 shift by -30, leaving the offset at 0.
                int gap = getWidth() - maxVisibleLimit;
                if (gap > 0 && m_horizontalOffset < 0) {
                    shiftHorizontalOffset(-Math.min(gap, -m_horizontalOffset));
                }
            }
        }
        m_horizontalRestorePending = false;
    }

    /**
     * Given a Position and topOffset on the screen, place the row at that offset and add the view to the layout.
     *
     * @return Bottom of the row as decorated and measured
     */
    private int fillRow(RecyclerView.Recycler recycler, int position, int topOffset, boolean doLayout) {
        final View view = recycler.getViewForPosition(position);
        addView(view);
        if (doLayout || m_needsMeasure) {
            measureChildWithMargins(view, 0, 0);
        }
        updateShadow(view);
        // The fixed width is taken from the first row that is not view type 1 or 2. It stays until
        // resetLayoutState clears it.
        if (m_fixedWidth == 0) {
            final int itemViewType = getItemViewType(view);
            final boolean spaceOrEmptyRow = itemViewType == 1 || itemViewType == 2;
            if (view instanceof FixedColumnRowLayout && !spaceOrEmptyRow) {
                final FixedColumnRowLayout row = (FixedColumnRowLayout) view;
                m_fixedWidth = row.getFixedWidth();
            }
        }

        final int leftRow;
        final int rightRow;
        final int topRow;
        final int bottomRow;

        boolean screenWidthRow = view instanceof FixedColumnScreenWidthRowLayout;
        // measure fixed width row as full row
        if (!screenWidthRow) {
            if (view instanceof FixedColumnRowLayout) {
                screenWidthRow = ((FixedColumnRowLayout) view).isScreenWidthRow();
            }
        }

        leftRow = screenWidthRow ? 0 : m_horizontalOffset;
        // Screen-width rows start at 0 with a fixed width. Other rows start at the offset and
        // always reach at least m_screenWidthRowWidth. For example, offset=-100, width 1080 and
        // measured 900 give right=1080.
        rightRow = leftRow + (screenWidthRow ? m_screenWidthRowWidth :
                Math.max(getDecoratedMeasuredWidth(view), m_screenWidthRowWidth - leftRow));
        final int height = getDecoratedMeasuredHeight(view);

        //if the first visible row starts below the header, place it so that it ends at the given offset
        if ((position == m_firstVisibleRow) && (topOffset > m_headerHeight)) {
            topRow = topOffset - height;
            bottomRow = topOffset;
        } else {
            topRow = topOffset;
            bottomRow = topRow + height;
        }
        if (doLayout) {
            // draw the row
            layoutDecorated(view, leftRow, topRow, rightRow, bottomRow);
        }
        return bottomRow;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        if (child instanceof FixedColumnRowLayout) {
            FixedColumnRowLayout row = (FixedColumnRowLayout) child;
            // Every added row receives the current offset, fixed width and table width. A recycled
            // view therefore never keeps stale values.
            row.setHorizontalOffset(m_horizontalOffset);
            row.setFixedWidth(m_fixedWidth);
            row.setTableWidth(getWidth());
        }
        if (child instanceof FixedColumnScreenWidthRowLayout) {
            child.getLayoutParams().width = m_screenWidthRowWidth;
        }
    }

    private void notifyEdgeReached(boolean firstVisibleSide) {
        if (m_scrollListener != null) {
            m_scrollListener.onEdgeReached(firstVisibleSide);
        }
    }

    private void updateShadow(final View view) {
        if (view instanceof ExpandListener) {
            ((ExpandListener) view).onVisibilityChanged(m_horizontalOffset < -m_shadowThreshold);
        }
    }

    public void resetLayoutState(boolean resetHorizontal) {
        // The next fill remeasures every row and derives the fixed width again.
        m_needsMeasure = true;
        m_fixedWidth = 0;
        if (resetHorizontal) {
            m_horizontalOffset = 0;
        }
    }

    /**
     * controls whether rows are remeasured on layout change events
     */
    public void setRemeasureOnLayout(boolean remeasureOnLayout) {
        m_remeasureOnLayout = remeasureOnLayout;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return computeScrollVector(targetPosition);
            }
        };

        int fixedColumns = 0;
        if (m_hasFixedColumn) {
            fixedColumns++;
        }

        // The header position is skipped, so position counts data rows, as in scrollToRow.
        linearSmoothScroller.setTargetPosition(position + fixedColumns);
        startSmoothScroll(linearSmoothScroller);
    }

    /**
     * The vector is vertical only. It returns null when there are no children.
     */
    private PointF computeScrollVector(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        final int firstChildPos = m_firstVisibleRow;
        final int direction = targetPosition < firstChildPos ? -1 : 1;
        return new PointF(0, direction);
    }

    /**
     * Only removals starting before the first visible row shift it. For example, first=10,
     * lastVisibleRow=5 and count=3 give 7. With count=8 the overlap is 3, so first becomes 5. The
     * result never goes below 0.
     */
    public void onRowsRemoved(int lastVisibleRow, int count) {
        if (lastVisibleRow < m_firstVisibleRow) {
            int lastInserted = lastVisibleRow + count - 1;
            int delta = count;
            if (lastInserted >= m_firstVisibleRow) {
                delta = count - (lastInserted - m_firstVisibleRow + 1);
            }
            m_firstVisibleRow -= delta;
            m_firstVisibleRow = Math.max(m_firstVisibleRow, 0);
        }
    }

    private static class ScrollCalculator {

        /**
         * The offset is the number of rows before the top row times the average row height,
         * adjusted by how far the top row sits above the padding. For example, 3 rows before at
         * 100px each give 300 plus that adjustment.
         */
        static int computeScrollOffset(RecyclerView.State state, OrientationHelper orientationHelper, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
            if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null && endChild != null) {
                int minPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
                int maxPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
                int itemsBefore = reverseLayout ? Math.max(0, state.getItemCount() - maxPosition - 1) : Math.max(0, minPosition);
                if (!smoothScrollbarEnabled) {
                    return itemsBefore;
                } else {
                    int laidOutArea = Math.abs(orientationHelper.getDecoratedEnd(endChild) - orientationHelper.getDecoratedStart(startChild));
                    int itemRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
                    float avgSizePerRow = (float) laidOutArea / (float) itemRange;
                    return Math.round((float) itemsBefore * avgSizePerRow + (float) (orientationHelper.getStartAfterPadding() - orientationHelper.getDecoratedStart(startChild)));
                }
            } else {
                return 0;
            }
        }

        static int computeScrollExtent(RecyclerView.State state, OrientationHelper orientationHelper, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
            if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null && endChild != null) {
                if (!smoothScrollbarEnabled) {
                    return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
                } else {
                    int extend = orientationHelper.getDecoratedEnd(endChild) - orientationHelper.getDecoratedStart(startChild);
                    // The extent is capped at the visible space.
                    return Math.min(orientationHelper.getTotalSpace(), extend);
                }
            } else {
                return 0;
            }
        }

        /**
         * The range is the item count times the average height of the visible rows. For example, 5
         * rows spanning 500px and 20 items give 2000.
         */
        static int computeScrollRange(RecyclerView.State state, OrientationHelper orientationHelper, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
            if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null && endChild != null) {
                if (!smoothScrollbarEnabled) {
                    return state.getItemCount();
                } else {
                    int laidOutArea = orientationHelper.getDecoratedEnd(endChild) - orientationHelper.getDecoratedStart(startChild);
                    int itemRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1;
                    float avgSizePerRow = (float) laidOutArea / (float) itemRange;
                    return (int) ((float) state.getItemCount() * avgSizePerRow);
                }
            } else {
                return 0;
            }
        }
    }

}
