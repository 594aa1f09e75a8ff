package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import utils.Logger;

/**
 * ListView extension, it provides the following functionality:
 * <ul>
 * <li><b>scroll into position</b>: <code>{@link #setPendingScrollPosition}</code> </li>
 * </ul>
 *
 */
public class ScrollControlListView extends PaceableListView {

  /**
   * Used to hold the list item to be scrolled into visible area.
   */
  private Integer pendingScrollPosition;
  private Integer pendingSelection;


  public ScrollControlListView( Context context ) {
    super( context );
  }

  public ScrollControlListView( Context context, AttributeSet attrs ) {
    super( context, attrs );
  }

  public ScrollControlListView( Context context, AttributeSet attrs, int defStyle ) {
    super( context, attrs, defStyle );
  }

  public Integer getPendingScrollPosition() {
    return pendingScrollPosition;
  }

  /**
   * This position won't be scrolled into view, just the smallest scrolling will be performed to make this item at least partially visible.
   */
  public void setPendingScrollPosition( Integer pendingScrollableItem ) {
    pendingScrollPosition = pendingScrollableItem;
  }

  /**
   * Method sets selection to the provided position, but does it only if provided position li outside of current visible items range.
   */
  public void setPendingSelection( Integer pendingSelectedItem ) {
    pendingSelection = pendingSelectedItem;
  }

  @Override
  protected void layoutChildren() {
    // A count mismatch is only logged; the layout still goes ahead.
    int listItemCount = getCount();      
    int adapterItemCount = getAdapter() == null ? 0 : getAdapter().getCount();
    if( listItemCount != adapterItemCount ) {
      Logger.warn( "ScrollControlListView.layoutChildren() items mismatch: listItemCount(" + listItemCount + ") != adapterItemCount(" + adapterItemCount + ")");
    }
    
    super.layoutChildren();
    
    // Posted so the task runs after this layout pass, when child views are in place. A pending
    // scroll takes precedence, and a pending selection waits for a later layout.
    if( pendingScrollPosition != null ) {
      post( scrollToEdgeTask );
    } else if( pendingSelection != null ) {
      post( selectionTask );
    }
  }

  /**
   * Task to performs scrolling if needed
   */
  private final Runnable scrollToEdgeTask = new Runnable() {
    @Override
    public void run() {
      final Integer position = pendingScrollPosition;
      if( position != null ) {
        // The offset is the first child's top + height - the last child's bottom. Height 800, last
        // bottom 850 and first top -10 give -60, moving the content up 50.
        if( position == getLastVisiblePosition() ) {
          // scroll if pos at bottom yet
          smoothScrollToPositionFromTop( getFirstVisiblePosition(), ( -1 ) * getChildAt( getChildCount() - 1 ).getBottom() + getHeight()
                                                                    + getChildAt( 0 ).getTop() );
        }

        if( position == getFirstVisiblePosition() ) {
          // scroll if pos at top yet
          smoothScrollToPositionFromTop( getFirstVisiblePosition(), 0 );
        }
      }
      // Cleared even when no scroll was needed, so each request runs at most once.
      pendingScrollPosition = null;
    }
  };

  private final Runnable selectionTask = new Runnable() {
    @Override
    public void run() {
      final Integer position = pendingSelection;
      if( position != null ) {
        // Selection jumps only when the position lies outside the visible range.
        if( position < getFirstVisiblePosition() || position > getLastVisiblePosition() ) {
          setSelection( position );
        }
      }
      pendingSelection = null;
    }
  };
  
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
	// Anything thrown by super.onTouchEvent is logged, and the event is then reported as not
	// handled.
	boolean result = false;
    try {
    	result = super.onTouchEvent(ev);
    } catch (Throwable tr) {
    	Logger.err("onTouchEvent error caught!", tr);
    }
    return result;
  }  
}
