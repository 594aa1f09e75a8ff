/*
 * Records the specs of each measure pass so children can read the last width spec through
 * WidthSpecProvider.
 */
package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout which remembers last width passed during the last measure.
 *
 */
public class MeasurableLinearLayout extends LinearLayout implements WidthSpecProvider {
  /**
   * Integer.MAX_VALUE until the first measure pass.
   */
  private int lastWidthSpec = Integer.MAX_VALUE;
  private int lastHeightSpec = Integer.MAX_VALUE;

  public MeasurableLinearLayout( Context context ) {
    super( context );
  }

  public MeasurableLinearLayout( Context context, AttributeSet attr ) {
    super( context, attr );
  }

  @Override
  public int getLastWidthSpec() {
    return lastWidthSpec;
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    // Saved before super measures the children, so they read this pass's spec rather than the
    // previous one.
    lastWidthSpec = widthMeasureSpec;
    lastHeightSpec = heightMeasureSpec;
    super.onMeasure( widthMeasureSpec, heightMeasureSpec );
  }
}
