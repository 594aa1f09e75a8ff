/*
 * A list view that passes the adapter a refresh pace depending on scroll state, idle at rest and
 * active while scrolling, when the adapter is a ResponseSink. It also reports the visible rows to
 * that adapter. One internal listener is installed at construction and forwards every callback to
 * the listener a caller sets, so callers cannot displace it.
 */
package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PaceableListView extends ListView {

  /**
   * Values passed to setPace: idlePaceMs at rest and on setAdapter, activePaceMs while the list
   * scrolls.
   */
  private long idlePaceMs = 400;
  private long activePaceMs = 5000;
  private ResponseSink<?> paceableAdapter;
  private OnScrollListener scrollListener;

  private final OnScrollListener scrollForwarder = new OnScrollListener() {

    @Override
    public void onScrollStateChanged( AbsListView view, int scrollState ) {
      // A fling gives 5000 and returning to rest gives 400.
      long pace = scrollState == OnScrollListener.SCROLL_STATE_IDLE ? idlePaceMs : activePaceMs;     
      final ResponseSink<?> adapter = paceableAdapter;
      if( adapter != null && idlePaceMs > 0 ) {
        adapter.setPace( pace );
      }
      
      if( scrollListener != null ) {
        scrollListener.onScrollStateChanged( view, scrollState );
      }
    }

    @Override
    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
      final ResponseSink<?> adapter = paceableAdapter;
      if( adapter != null ) {
    	  // The adapter is told about visible rows before the caller's listener runs.
    	  adapter.onVisibleItemsChanged( firstVisibleItem, visibleItemCount );
      } 
      
      if( scrollListener != null ) {
          scrollListener.onScroll( view, firstVisibleItem, visibleItemCount, totalItemCount );
        } 
    }
  };

  public PaceableListView( Context context ) {
    super( context );
    configure();
  }

  public PaceableListView( Context context, AttributeSet attrs ) {
    super( context, attrs );
    configure();
  }

  public PaceableListView( Context context, AttributeSet attrs, int defStyle ) {
    super( context, attrs, defStyle );
    configure();
  }

  private void configure() {
    // Registered through super because the override below only stores the caller's listener.
    super.setOnScrollListener( scrollForwarder );
    setAnimationCacheEnabled( false );
    setScrollingCacheEnabled( false );
  }

  @Override
  public void setOnScrollListener( OnScrollListener l ) {
    scrollListener = l;
  }

  @Override
  public void setAdapter( ListAdapter adapter ) {
    super.setAdapter( adapter );
    if( adapter instanceof ResponseSink && idlePaceMs > 0 ) {
      paceableAdapter = (ResponseSink<?>) adapter;
      paceableAdapter.setPace( idlePaceMs );
      // The adapter also receives a reference to this list view.
      paceableAdapter.setListView( this );
    } else {
      paceableAdapter = null; 
    }
  }
}
