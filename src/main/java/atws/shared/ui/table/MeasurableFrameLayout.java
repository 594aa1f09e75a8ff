/*
 * A frame layout that records the width and height specs of each measure pass, so children can
 * read the parent's last width spec through WidthSpecProvider; before the first measure it reports
 * Integer.MAX_VALUE.
 */
package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MeasurableFrameLayout extends FrameLayout implements WidthSpecProvider {

  private int lastWidthSpec = Integer.MAX_VALUE;
  private int lastHeightSpec = Integer.MAX_VALUE;

  public MeasurableFrameLayout( Context context ) {
    super( context );
  }

  public MeasurableFrameLayout( Context context, AttributeSet attrs ) {
    super( context, attrs );
  }

  public MeasurableFrameLayout( Context context, AttributeSet attrs, int defStyle ) {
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
    // Stored before super.onMeasure so children measured inside super already see the current
    // spec.
    lastWidthSpec = widthMeasureSpec;
    lastHeightSpec = heightMeasureSpec;
    super.onMeasure( widthMeasureSpec, heightMeasureSpec );
  }
}
