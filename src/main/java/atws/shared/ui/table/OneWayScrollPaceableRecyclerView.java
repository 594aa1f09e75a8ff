/*
 * A RecyclerView for the fixed-column table that locks each touch gesture to one scroll axis and
 * changes the adapter's refresh pace with the scroll state. handleTouch sees every touch event
 * first: on ACTION_DOWN it disables both axes on the FixedColumnTableLayoutManager, and the first
 * move past SCROLL_TOLERANCE enables only the dominant axis. A scroll listener gives a
 * FixedColumnAdapter the idle or active pace and forces a rebind when scrolling stops.
 * Programmatic scrolls turn the axes back on, and a debug overlay times draw, measure, layout and
 * invalidate when enabled.
 */
package atws.shared.ui.table;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import atws.shared.AppResources;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.DebugInfoOverlay;
import atws.shared.util.ViewUtils;

/**
 * {@link RecyclerView} that locks each touch gesture to a single scroll direction
 * (vertical or horizontal) and paces adapter updates while scrolling.
 */
public class OneWayScrollPaceableRecyclerView extends RecyclerView {

  /**
   * Min required delta between DOWN and CURRENT touch events coordinates before the scroll direction is chosen.
   */
  private static final int SCROLL_TOLERANCE = StringResources.getDimension( AppResources.ResourceIds.watchlist_scroll_tolerance );

  /**
   * Stays 1 until a move passes the tolerance and the axis is chosen, then stays 0 until the next
   * ACTION_DOWN.
   */
  private int touchState = 1; // 1 - touch , 0 - move
  private float downX;
  private float downY;
  private FixedColumnTableLayoutManager layoutManager;

  /**
   * Last state from scrollListener; handleTouch reads it to restore the idle pace after moves and
   * releases.
   */
  private int scrollState;

  private FixedColumnAdapter.OnRowClickListener rowClickListener;

  private FixedColumnTableLayoutManager.EdgeListener hScrollListener;

  // Pace settings

  private long idlePace = FixedColumnAdapter.DEFAULT_IDLE_PACE;
  /**
   * Used while scrolling and from the start of each touch; idlePace is used at rest.
   */
  private long activePace = FixedColumnAdapter.DEFAULT_ACTIVE_PACE;

  private FixedColumnAdapter<?> paceableAdapter;
  /**
   * On each state change the adapter gets the matching pace; on returning to idle it also gets
   * notifyDataSetChanged, so all rows rebind once scrolling stops.
   */
  private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged( RecyclerView recyclerView, int state ) {
      scrollState = state;

      boolean isIdle = state == RecyclerView.SCROLL_STATE_IDLE;
      long pace = isIdle ? idlePace : activePace;

      setPaceInAdapter( pace );
      if( isIdle ) {
        final FixedColumnAdapter<?> adapter = paceableAdapter;
        if( adapter != null ) {
          adapter.notifyDataSetChanged();
        }
      }
    }

    @Override
    public void onScrolled( RecyclerView recyclerView, int dx, int dy ) {
    }
  };

  // InfoOverlay
  private final DebugInfoOverlay infoOverlay = DebugInfoOverlay.DEBUG_ENABLED ? new InfoOverlay( 0xFF00FFFF ) : null;
  /**
   * The overlay exists only when DEBUG_ENABLED; infoEnabled guards every timer call.
   */
  private final boolean infoEnabled = infoOverlay != null;

  /**
   * Debug overlay that also shows adapter info.
   */
  private class InfoOverlay extends DebugInfoOverlay {
    public InfoOverlay( int color ) {
      super( color );
    }

    @Override
    public String describe() {
      // Appends the adapter's debugCounter to the base description.
      return super.describe() + " inf:" + FixedColumnAdapter.debugCounter;
    }
  }

  public OneWayScrollPaceableRecyclerView( Context context ) {
    super( context );
    // Registered through super in each constructor so pacing works however the view is inflated.
    super.addOnScrollListener( scrollListener );
  }

  public OneWayScrollPaceableRecyclerView( Context context, AttributeSet attrs ) {
    super( context, attrs );
    super.addOnScrollListener( scrollListener );
  }

  public OneWayScrollPaceableRecyclerView( Context context, AttributeSet attrs, int defStyle ) {
    super( context, attrs, defStyle );
    super.addOnScrollListener( scrollListener );
  }

  public FixedColumnTableLayoutManager.EdgeListener getHScrollListener() {
    return hScrollListener;
  }

  public void setHScrollListener( FixedColumnTableLayoutManager.EdgeListener hScrollListener ) {
    this.hScrollListener = hScrollListener;
  }

  @Override
  public boolean onInterceptTouchEvent( MotionEvent ev ) {
    // The event passes through handleTouch first so the axis lock is set before RecyclerView acts
    // on it; the same event object is returned.
    return super.onInterceptTouchEvent( handleTouch( ev ) );
  }

  @Override
  public boolean onTouchEvent( MotionEvent e ) {
    return super.onTouchEvent( handleTouch( e ) );
  }

  @Override
  public boolean fling( int velocityX, int velocityY ) {
    // Both velocities are scaled to 82 percent and truncated to int, so 1000 becomes 820.
    velocityY *= 0.82; // - this value is used just to have a slower scrolling
    velocityX *= 0.82; // - this value is used just to have a slower scrolling
    return super.fling( velocityX, velocityY );
  }

  private void setPaceInAdapter( long pace ) {
    final FixedColumnAdapter<?> adapter = paceableAdapter;
    // Pacing applies only when idlePace is positive, the same condition setAdapter uses.
    if( adapter != null && idlePace > 0 ) {
      adapter.setPace( pace );
    }
  }

  @Override
  public void setLayoutManager( LayoutManager layout ) {
    super.setLayoutManager( layout );

    // Set layoutManager
    if( layout instanceof FixedColumnTableLayoutManager ) {
      layoutManager = (FixedColumnTableLayoutManager)layout;
    }
  }

  private MotionEvent handleTouch( MotionEvent event ) {
    final MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
    // Only the first pointer's coordinates are used.
    event.getPointerCoords( 0, coords );

    switch( event.getAction() ) {
      case MotionEvent.ACTION_DOWN:
        // A new gesture locks both axes until a move passes the tolerance, clears the manager's
        // accumulated scroll and switches to the active pace.
        touchState = 1; // 1 - touch
        if( layoutManager != null ) {
          layoutManager.setHorizontalScrollEnabled( false );
          layoutManager.setVerticalScrollEnabled( false );
          layoutManager.resetAccumulatedScroll();
        }
        downX = coords.x;
        downY = coords.y;
        setPaceInAdapter( activePace );
        return event;

      case MotionEvent.ACTION_MOVE:
        if( touchState == 1 ) {
          final float dx = Math.abs( downX - coords.x );
          final float dy = Math.abs( downY - coords.y );
          // The axis is chosen once per gesture, with ties going vertical; for example, dx 40 and
          // dy 15, with 40 above the tolerance, enable only horizontal scrolling.
          if( dx > SCROLL_TOLERANCE || dy > SCROLL_TOLERANCE ) {
            final boolean v = dy >= dx;
            if( layoutManager != null ) {
              layoutManager.setHorizontalScrollEnabled( !v );
              layoutManager.setVerticalScrollEnabled( v );
            }
            touchState = 0; // 0 - move
          }
        }
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        break;

      // Other actions, such as extra pointers, return without touching the pace.
      default:
        return event;
    }
    // After a move, release or cancel with no scroll in progress, the pace returns to idle, so a
    // plain tap undoes the active pace set on ACTION_DOWN.
    if( scrollState == SCROLL_STATE_IDLE ) {
      setPaceInAdapter( idlePace );
    }
    return event;
  }

  @Override
  public void setAdapter( Adapter adapter ) {
    super.setAdapter( adapter );

    // Only a FixedColumnAdapter with a positive idlePace is paced; it starts at the idle pace and
    // gets any row click listener stored earlier, otherwise pacing is detached.
    if( adapter instanceof FixedColumnAdapter && idlePace > 0 ) {
      paceableAdapter = (FixedColumnAdapter<?>) adapter;
      paceableAdapter.setPace( idlePace );
      if( rowClickListener != null ) {
        paceableAdapter.setOnRowClickListener( rowClickListener );
      }
    } else {
      paceableAdapter = null;
    }
  }

  public void setOnRowClickListener( FixedColumnAdapter.OnRowClickListener rowClickListener ) {
    // Stored so that an adapter set later still receives it.
    this.rowClickListener = rowClickListener;
    if( paceableAdapter != null ) {
      paceableAdapter.setOnRowClickListener( rowClickListener );
    }
  }

  public void scrollToColumn( int position ) {
    final RecyclerView.LayoutManager layoutManager = getLayoutManager();
    // Delegates to the layout manager's scrollToRow; it does nothing with any other manager.
    if( layoutManager instanceof FixedColumnTableLayoutManager ) {
      ( (FixedColumnTableLayoutManager)layoutManager ).scrollToRow( position );
    }
  }

  @Override
  public void smoothScrollBy( int dx, int dy ) {
    // Touch handling may have disabled an axis, so both are enabled for a programmatic scroll.
    if( layoutManager != null ) {
      layoutManager.setVerticalScrollEnabled( true );
      layoutManager.setHorizontalScrollEnabled( true );
    }
    super.smoothScrollBy( dx, dy );
  }

  @Override
  public void smoothScrollToPosition( int position ) {
    if( layoutManager != null ) {
      // Only vertical scrolling is re-enabled here.
      layoutManager.setVerticalScrollEnabled( true );
    }

    super.smoothScrollToPosition( position );
  }

  @Override
  public void draw( Canvas canvas ) {
    if( infoEnabled )
      infoOverlay.drawTimer.start();
    super.draw( canvas );
    if( infoEnabled )
      infoOverlay.drawTimer.stop();
  }

  @Override
  protected void dispatchDraw( Canvas canvas ) {
    super.dispatchDraw( canvas );

    if( infoEnabled ) {
      infoOverlay.drawInfo( canvas, this, false );
    }
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    if( infoEnabled )
      infoOverlay.measureTimer.start();
    super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    if( infoEnabled )
      infoOverlay.measureTimer.stop();
  }

  @Override
  protected void onLayout( boolean changed, int l, int t, int r, int b ) {
    if( infoEnabled )
      infoOverlay.layoutTimer.start();

    // When the adapter asks for a reset, the view returns to position 0 before super lays out the
    // children.
    if( paceableAdapter != null && paceableAdapter.isScrollResetNeeded() ) {
      scrollToColumn( 0 );
    }

    super.onLayout( changed, l, t, r, b );
    if( infoEnabled )
      infoOverlay.layoutTimer.stop();
  }

  @Override
  public void invalidate() {
    if( infoEnabled )
      infoOverlay.invalidateTimer.start();
    super.invalidate();
    if( infoEnabled )
      infoOverlay.invalidateTimer.stop();
  }

  public static OneWayScrollPaceableRecyclerView fromView( View view ) {
    // Looks the view up with ViewUtils.findView and casts the result.
    return (OneWayScrollPaceableRecyclerView) ViewUtils.findView( view, OneWayScrollPaceableRecyclerView.class );
  }

  public void setScrollOffset( int row, int scrollOffset ) {
    // Needs a FixedColumnTableLayoutManager set through setLayoutManager first; forwards to its
    // onRowsRemoved.
    layoutManager.onRowsRemoved( row, scrollOffset );
  }
}
