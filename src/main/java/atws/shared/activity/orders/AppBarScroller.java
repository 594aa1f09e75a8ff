package atws.shared.activity.orders;

import android.graphics.Rect;
import android.support.design.widget.AppBarLayout;
import android.view.View;

/**
 * Scrolls an editor into view while keeping the collapsing app bar collapsed.
 */
public class AppBarScroller {

	private final AppBarLayout appBarLayout;
	private final View anchorView;

	public AppBarScroller(final AppBarLayout appBar, final View anchorView) {
		this.appBarLayout = appBar;
		this.anchorView = anchorView;
	}

	/**
	 * Collapses the app bar and requests the child's area, extended by the anchor view's height, on screen.
	 */
	public boolean scrollTo(final View child) {
		final Rect rect = new Rect();
		child.getDrawingRect(rect);
		// The anchor height is added below the child, e.g. a 100 px child and a 48 px anchor
		// request 148 px.
		rect.bottom += anchorView.getHeight();

		// The bar is collapsed before the scroll request.
		appBarLayout.setExpanded(false);

		return child.requestRectangleOnScreen(rect, false);
	}
}
