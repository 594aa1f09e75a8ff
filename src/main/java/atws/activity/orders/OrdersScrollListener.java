/*
 * Toggles the header's app bar scroll flag on each global layout, so the header scrolls away only
 * when the content is taller than the space left for it. It then runs a pending action once.
 */
package atws.activity.orders;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import utils.Logger;

public class OrdersScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {

  private final View view;
  private final ViewGroup scrollView;
  private Runnable pendingAction;

  OrdersScrollListener(View view, ViewGroup scrollView) {
    this.view = view;
    this.scrollView = scrollView;
  }

  @Override
  public void onGlobalLayout() {
    View composite = scrollView.getChildAt(0);
    if (composite != null) {
      // The content height includes the scroll view's top and bottom padding.
      int contentHeight = composite.getHeight() + scrollView.getPaddingTop();
      int height = contentHeight + scrollView.getPaddingBottom();
      AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) view.getLayoutParams();

      if ((params.getScrollFlags() & AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL) > 0) {
        if ((params.getScrollFlags() & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) > 0) {
          // With exit-until-collapsed, the header keeps its minimum height, so that much space is
          // given back. For example, a scroll view of 1000 with a header of 300 and a minimum of
          // 100 leaves room of 800; content of 750 fits, so scrolling is turned off.
          if (height <= scrollView.getHeight() - view.getHeight() + view.getMinimumHeight()) {
            // remove scroll flag -> we don't need more scroll
            params.setScrollFlags(params.getScrollFlags() & ~AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            view.requestLayout();
          }
        } else {
          if (height <= scrollView.getHeight() - view.getHeight()) {
            // remove scroll flag -> we don't need more scroll
            params.setScrollFlags(params.getScrollFlags() & ~AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            view.requestLayout();
          }
        }
      } else {
        // Scrolling is turned back on once the content is taller than the whole scroll view.
        if (height > scrollView.getHeight()) {
          // add scroll flag -> we need more scroll
          params.setScrollFlags(params.getScrollFlags() | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
          view.requestLayout();
        }
      }

    } else {
      Logger.warning("ScrollView doesn't have a child in Order Edit screen. It is strange.");
    }

    if (pendingAction != null) {
      pendingAction.run();
      pendingAction = null;
    }
  }
}
