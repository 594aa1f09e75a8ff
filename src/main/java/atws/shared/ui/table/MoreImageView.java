/*
 * An image view that draws a vertical "more" label near its right edge, on top of its image. init
 * loads the inset, label, colour and font size from resources, using fixed values in the layout
 * editor. onDraw rebuilds a vertical path on each draw and draws the label along it from bottom to
 * top. Under the alternative style the label is not bold and is centred vertically by its measured
 * width; otherwise it spans nearly the full height.
 */
package atws.shared.ui.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import atws.shared.AppResources;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

public class MoreImageView extends ImageView {

  private String label;
  private int insetPx;
  private final Paint paint = new Paint();
  private float labelWidth;
  private final Path path = new Path();

  public MoreImageView( Context context ) {
    super( context );
    init();
  }

  public MoreImageView( Context context, AttributeSet attrs ) {
    super( context, attrs );
    init();
  }

  public MoreImageView( Context context, AttributeSet attrs, int defStyle ) {
    super( context, attrs, defStyle );
    init();
  }

  private void init() {
    insetPx = isInEditMode() ? 10 : StringResources.getDimension( AppResources.ResourceIds.standart_scroll_inset );
    label = isInEditMode() ? "MORE" : StringResources.getString( AppResources.StringRes.MORE );
    paint.setColor( ViewUtils.resolveColor( this, AppResources.ColorRes.secondary_text ) );
    paint.setTextSize( isInEditMode() ? 20 : StringResources.getDimension( AppResources.ResourceIds.extended_cd_more_button_font ) );
    if( !ViewUtils.useAlternativeStyle() ) {
      paint.setTypeface( Typeface.DEFAULT_BOLD );
    }
    paint.setAntiAlias( true );
    paint.setStyle( Paint.Style.FILL );
    if( ViewUtils.useAlternativeStyle() ) {
      // Measured only for the alternative style, the only branch that centres the label; otherwise
      // labelWidth stays 0.
      labelWidth = paint.measureText( label );
    }
  }

  @Override
  protected void onDraw( Canvas canvas ) {
    super.onDraw( canvas );

    // reset the path
    path.reset();

    if( ViewUtils.useAlternativeStyle() ) {
      // center the label vertically, running from bottom to top
      path.moveTo( getWidth() - insetPx, getHeight() / 2 + labelWidth / 2 );

      path.lineTo( getWidth() - insetPx, getHeight() / 2 - labelWidth / 2 );
    } else {
      // run the label from near the bottom up to near the top
      path.moveTo( getWidth() - insetPx, getHeight() - 10 );

      path.lineTo( getWidth() - insetPx, 5 );
    }

    // draw the label on the path
    canvas.drawTextOnPath( label, path, 0, 0, paint );
  }
}
