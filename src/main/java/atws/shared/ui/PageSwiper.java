/*
 * Keeps one page view per quote page inside a ViewFlipper and slides between them; each page view
 * is a recycler list bound to a table that the host builds. runPrevious and runNext ask the
 * subclass whether the move is allowed, pick the left or right slide pair and call switchPage.
 * switchPage notifies onPageSelected, asks the host for the target index and flips to it.
 * finishSwitch then clears the animations and calls onPageShown, the caller's callback and
 * onAfterChange. In single-page mode only one page is built and each switch replaces it, and
 * animationRunning blocks a second switch until the first has finished.
 */
package atws.shared.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewFlipper;

import atws.shared.app.AppState;
import utils.Logger;

import atws.shared.AppResources.AnimRes;
import atws.shared.AppResources.IdRes;
import atws.shared.AppResources.ResourceIds;
import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.quotes.QuotesPageTracker;
import atws.shared.activity.quotes.QuotesTable;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.util.Clearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PageSwiper<T extends QuotesTable> implements Clearable {

    private final ViewFlipper flipper;
    private final Animation slideLeftIn;
    private final Animation slideLeftOut;
    private final Animation slideRightIn;
    private final Animation slideRightOut;
    private final PageSwipeListener<T> host;
    /**
     * Kept in the same order as the flipper's children, so an index means the same page in both;
     * addPage, removePage and clear change them together.
     */
    private final List<Page<T>> pages = new ArrayList<>();
    /**
     * When set, only the tracker's current page is built, and a switch rebuilds the page instead
     * of flipping between prebuilt ones.
     */
    private final boolean singlePage;
    /**
     * Static, so when finishSwitch turns it off after a slow switch, every swiper in the process
     * is affected.
     */
    private static boolean animationsEnabled = true;
    private static boolean swipeEnabled = true;
    /**
     * Set at the start of a switch only while animations are enabled; finishSwitch measures the
     * switch duration from it.
     */
    private long animationStartTime;
    /**
     * True from the start of an animated switch until finishSwitch clears it, or in single-page
     * mode until the delayed removal of the old view.
     */
    private boolean animationRunning;

    public static void setAnimationsEnabled(boolean enabled) {
        animationsEnabled = enabled;
    }

    public static boolean getAnimationsEnabled() {
        return animationsEnabled;
    }

    public static void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public static boolean getSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * Whether a swiper builds the pages beside the shown one ahead of a swipe.
     */
    public static boolean isPreloadEnabled() {
        return swipeEnabled;
    }

    /**
     * The host must already supply its activity, page tracker and page views, because initPages
     * builds every page here; the flipper is looked up by id in the host's activity.
     */
    public PageSwiper(final PageSwipeListener<T> host, int viewFlipperId, boolean singlePageOnly) {
        this.host = host;
        final Activity activity = this.host.getActivity();
        flipper = (ViewFlipper) activity.findViewById(viewFlipperId);
        slideLeftIn = AnimationUtils.loadAnimation(activity, AnimRes.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(activity, AnimRes.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(activity, AnimRes.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(activity, AnimRes.slide_right_out);
        singlePage = singlePageOnly;
        initPages();
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }

    protected abstract void onPageSelected(PageTarget newPage);

    protected abstract boolean canGoPrevious();

    protected abstract boolean canGoNext();

    protected void onViewRemoved(View view) {
    }

    /**
     * In single-page mode only the current page gets a view; otherwise every tracker page does.
     */
    private void initPages() {
        final QuotesPageTracker tracker = this.host.getPageTracker();
        final QuotePage current = tracker.getCurrentPage();
        final List<QuotePage> quotePages = (singlePage) ? Arrays.asList(current) : tracker.getPages();
        addPages(quotePages, current);
    }

    private void addPages(List<QuotePage> quotePages, QuotePage current) {
        for (QuotePage quotePage : quotePages) {
            addPage(quotePage, current);
        }
        // The tracker's current index is shown only after all the views exist.
        final int index = host.getPageTracker().getCurrentIndex();
        flipper.setDisplayedChild(index);
    }

    /**
     * The flipper child is added first and the Page entry last, so both lists keep the same
     * length; the table is marked as current only when newPage is the same object as current.
     */
    private void addPage(QuotePage newPage, QuotePage current) {
        final View view = this.host.createPageView();
        flipper.addView(view);
        final T table = this.host.createTable(newPage, newPage == current);
        final OneWayScrollPaceableRecyclerView quotesList = (OneWayScrollPaceableRecyclerView) view.findViewById(IdRes.quotes_list);
        // The layout manager gets the table's model and the max_scroll integer resource, and
        // forwards its horizontal scrolls to the list's own listener.
        final FixedColumnTableLayoutManager layoutManager = new FixedColumnTableLayoutManager(table.getModel(), StringResources.getInt(ResourceIds.max_scroll));
        layoutManager.setScrollListener(quotesList.getHScrollListener());
        quotesList.setLayoutManager(layoutManager);
        quotesList.setHasFixedSize(true);
        quotesList.setDrawingCacheEnabled(true);
        quotesList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        quotesList.setAdapter(table);
        final Page<T> page = new Page<T>(table, quotesList);
        this.pages.add(page);
    }

    /**
     * The removal runs 200 ms later and drops the child and the Page at the same index, so the two
     * lists stay aligned; the index is the one passed at call time. Single-page mode builds no
     * other pages, so it ignores removals.
     */
    public void removePage(final int index) {
        if (singlePage) {
            return;
        }
        flipper.postDelayed(new Runnable() {
            public void run() {
                flipper.removeViewAt(index);
                pages.remove(index);
            }
        }, 200);
    }

    public void focusPages() {
        flipper.requestFocus();
    }

    public void navigate(boolean forward) {
        if (forward) {
            goPrevious();
        } else {
            goNext();
        }
    }

    public void goPrevious() {
        runPrevious(null);
    }

    public void runPrevious(final Runnable callback) {
        if (canGoPrevious()) {
            this.showPage(PageTarget.PREVIOUS, callback);
        }
    }

    public void runNext(final Runnable callback) {
        if (canGoNext()) {
            showPageReverse(PageTarget.NEXT, callback);
        }
    }

    public void goNext() {
        runNext(null);
    }

    /**
     * Returns null when no page exists at the wanted index, for example when the tracker index is
     * 4 but only 3 pages are built, or after clear.
     */
    public Page<T> getCurrentPage() {
        Page<T> page = null;
        if (singlePage) {
            if (pages.size() > 0) {
                page = pages.get(0);
            }
        } else {
            final int currentIndex = this.host.getPageTracker().getCurrentIndex();
            if (pages.size() > currentIndex) {
                page = pages.get(currentIndex);
            }
        }
        return page;
    }

    protected void showPage(PageTarget page, Runnable callback) {
        switchPage(page, slideLeftIn, slideLeftOut, callback);
    }

    protected void showPageReverse(PageTarget page, Runnable callback) {
        switchPage(page, slideRightIn, slideRightOut, callback);
    }

    protected void showPageWithoutAnimation(final PageTarget page, final Runnable callback) {
        switchPage(page, null, null, callback);
    }

    /**
     * Only one switch runs at a time: a request made while an animation is still running is
     * dropped, not queued.
     */
    private void switchPage(final PageTarget page, Animation slideIn, Animation slideOut, final Runnable callback) {
        if (animationRunning) {
            Logger.debug("PageSwiper.showOtherPage() pageIndex=" + page.getOffset() + "; do not change page if one change is still running");
            return;
        }
        if (!animationsEnabled) {
            slideIn = null;
            slideOut = null;
        } else {
            animationStartTime = System.currentTimeMillis();
        }
        // Only an animated switch marks itself as running, because a switch without animation
        // completes before this method returns.
        animationRunning = slideIn != null;
        // The subclass is told about the target before the host maps that target to a child index.
        onPageSelected(page);
        final int index = this.host.getPageIndex(page);
        // Single-page mode drops the old Page, appends a view for the target page next to the old
        // view and flips to the new view with showNext; finishSwitch removes the old view.
        if (singlePage) {
            this.pages.clear();
            this.addPage(this.host.getPageTracker().getPages().get(index), this.host.getPageTracker().getCurrentPage());
            flipper.setInAnimation(slideIn);
            flipper.setOutAnimation(slideOut);
            final View view = this.flipper.getCurrentView();
            this.flipper.showNext();
            setupAnimationEnd(slideIn, view, callback, page);
        } else if (index < flipper.getChildCount()) {
            flipper.setInAnimation(slideIn);
            flipper.setOutAnimation(slideOut);
            final View view = flipper.getCurrentView();
            flipper.setDisplayedChild(index);
            setupAnimationEnd(slideIn, view, callback, page);
        } else {
            Logger.error("PageSwiper.showOtherPage() no new page to switch: we had " + flipper.getChildCount() + " children and attempted to switch to " + index, true);
            finishSwitch(null, callback, page);
        }
    }

    /**
     * The listener goes on the in-animation only: onSwitchStart fires when it starts and
     * finishSwitch when it ends.
     */
    private void setupAnimationEnd(Animation anim, final View view, final Runnable callback, final PageTarget page) {
        if (anim != null) {
            anim.setAnimationListener(new AnimationAdapter() {
                public void onAnimationStart(Animation animation) {
                    onSwitchStart();
                }

                public void onAnimationEnd(Animation animation) {
                    // Detached because later switches reuse the same Animation objects and would
                    // otherwise call this listener again.
                    animation.setAnimationListener(null);
                    finishSwitch(view, callback, page);
                }
            });
        } else {
            Logger.debug("PageSwiper.setupAnimationEnd() no animation requested");
            // Without an animation both hooks run at once, in the same order as on the animated
            // path.
            onSwitchStart();
            finishSwitch(view, callback, page);
        }
    }

    protected void onSwitchStart() {
    }

    /**
     * The switch is done: the page shown now (its view).
     */
    protected void onAfterChange(View page) {
    }

    /**
     * Animations are cleared first so that later setDisplayedChild calls, such as the one in
     * addPages, do not slide.
     */
    private void finishSwitch(final View view, final Runnable callback, final PageTarget page) {
        flipper.setInAnimation(null);
        flipper.setOutAnimation(null);
        flipper.requestFocus();
        onPageShown(page);
        if (callback != null) {
            callback.run();
        }
        onAfterChange(flipper.getCurrentView());
        if (view == null) {
            animationRunning = false;
        } else {
            // In single-page mode the outgoing view is removed 200 ms later, and animationRunning
            // stays true until then, so no new switch can start while the flipper still holds two
            // children.
            if (singlePage) {
                this.flipper.postDelayed(new Runnable() {
                    public void run() {
                        flipper.removeView(view);
                        onViewRemoved(view);
                        animationRunning = false;
                    }
                }, 200);
            } else {
                animationRunning = false;
            }
        }
        // a switch that took too long turns the animations off for good
        if (animationsEnabled) {
            final long currentTimeMillis = System.currentTimeMillis();
            // Example: a switch that started at 1000 ms and finished at 3500 ms took 2500 ms,
            // which is more than 2000, so animations are disabled for every swiper; in debug
            // builds a toast reports this too.
            if (currentTimeMillis - this.animationStartTime > 2000L) {
                animationsEnabled = false;
                final String msg = String.format("Watchlist animation was switched off since spent %s ms > %s ms.", (currentTimeMillis - this.animationStartTime), 2000L);
                Logger.error(msg, true);
                if (AppState.current().isDebug()) {
                    Toast.makeText(this.host.getActivity(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    protected abstract void onPageShown(PageTarget page);

    public void refresh() {
        clear();
        initPages();
    }

    /**
     * Only appends: with 3 children and 5 tracker pages it builds pages 3 and 4; pages removed
     * from the tracker are not dropped here.
     */
    public void syncPages() {
        if (singlePage) {
            return;
        }
        final QuotesPageTracker tracker = this.host.getPageTracker();
        final List<QuotePage> quotePages = tracker.getPages();
        final int size = quotePages.size();
        final int childCount = this.flipper.getChildCount();
        if (size > childCount) {
            for (int i = childCount; i < size; ++i) {
                this.addPage(quotePages.get(i), tracker.getCurrentPage());
            }
        }
    }

    /**
     * Empties the flipper and the page list together, and cancels any slide animation that has
     * already started.
     */
    @Override
    public void clear() {
        flipper.removeAllViews();
        pages.clear();
        if (slideRightIn != null && slideRightIn.hasStarted()) {
            slideRightIn.cancel();
        }
        if (slideRightOut != null && slideRightOut.hasStarted()) {
            slideRightOut.cancel();
        }
        if (slideLeftIn != null && slideLeftIn.hasStarted()) {
            slideLeftIn.cancel();
        }
        if (slideLeftOut != null && slideLeftOut.hasStarted()) {
            slideLeftOut.cancel();
        }
    }

    /**
     * The offset travels to onPageSelected and to the host's getPageIndex; NEXT and PREVIOUS use
     * the fixed offsets -1 and -2, and other targets can carry any offset.
     */
    public static class PageTarget {
        private final int offset;
        public static PageTarget NEXT = new PageTarget(-1);
        public static PageTarget PREVIOUS = new PageTarget(-2);

        public int getOffset() {
            return offset;
        }

        public PageTarget(int offset) {
            this.offset = offset;
        }
    }

    public static class Page<T> {
        private final T content;
        private final OneWayScrollPaceableRecyclerView recyclerView;

        public T getContent() {
            return content;
        }

        public OneWayScrollPaceableRecyclerView getRecyclerView() {
            return recyclerView;
        }

        Page(T content, OneWayScrollPaceableRecyclerView recyclerView) {
            this.content = content;
            this.recyclerView = recyclerView;
        }
    }
}
