/*
 * A relative layout that keeps the width and height specs from its latest measure pass, exposing
 * the width spec through WidthSpecProvider for children that size themselves from their parent.
 */
package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout which saves last specs used in onMeasure method
 */
public class MeasurableRelativeLayout extends RelativeLayout implements WidthSpecProvider {

  /**
   * Stays Integer.MAX_VALUE until onMeasure runs.
   */
  private int lastWidthSpec = Integer.MAX_VALUE;
  private int lastHeightSpec = Integer.MAX_VALUE;

  public MeasurableRelativeLayout( Context context ) {
    super( context );
  }

  public MeasurableRelativeLayout( Context context, AttributeSet attrs ) {
    super( context, attrs );
  }

  public MeasurableRelativeLayout( Context context, AttributeSet attrs, int defStyle ) {
    super( context, attrs, defStyle );
  }

  /**
   * Can be Integer.MAX_VALUE if non measured once.
   */
  @Override
  public int getLastWidthSpec() {
    return lastWidthSpec;
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    // Set before super.onMeasure because children are measured inside that call and may query
    // getLastWidthSpec.
    lastWidthSpec = widthMeasureSpec;
    lastHeightSpec = heightMeasureSpec;
    super.onMeasure( widthMeasureSpec, heightMeasureSpec );
  }
}
