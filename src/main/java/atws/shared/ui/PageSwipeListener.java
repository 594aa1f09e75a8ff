package atws.shared.ui;

import android.app.Activity;
import android.view.View;

import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.quotes.QuotesPageTracker;

/**
 * The owner of a page swiper: its screen, its pages, and the view and table it makes for a page.
 */
public interface PageSwipeListener<T> {
    Activity getActivity();

    QuotesPageTracker getPageTracker();

    View createPageView();

    T createTable(QuotePage page, boolean current);

    /** The index in the tracker of the page a swipe goes to. */
    int getTargetPageIndex(PageSwiper.PageTarget target);

    default int getPageIndex(PageSwiper.PageTarget target) {
        return getTargetPageIndex(target);
    }

    /** A row of a page's table changed; the owner shows it again. */
    default void onRowUpdated(atws.shared.ui.table.TableRow row) {
    }
}
