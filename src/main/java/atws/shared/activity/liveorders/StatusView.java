/*
 * Draws an order status marker: a filled circle or square, or a stroked cross or check, in the
 * status colour. The shape paths are unit-square templates built once, and each draw scales the
 * chosen template to the view size and caches the result until the size or shape changes.
 * applyColor picks the shape from the colour when asked, and it always sets the paint colour and
 * invalidates the view.
 */
package atws.shared.activity.liveorders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import atws.shared.util.ViewUtils;

import control.orders.model.OrderRow;

import ui.color.ColorParser;

/**
* This class is responsible showing 
* order status colors. 
*/
public class StatusView extends View { 

   /**
    * The colour that selects the cross shape, matched by exact int value.
    */
   private static final int redColor = Color.parseColor( "#AA0000" );
   /**
    * The colour that selects the check shape.
    */
   protected static final int blackColor = Color.parseColor( "#000000" );
   /**
    * Stroke width as a fraction of the drawn diameter.
    */
   private static final float STROKE_WIDTH = 0.13f;

   /**
    * The size the cached path was built for; zero forces a rebuild on the next draw.
    */
   private int m_height = 0;
   private int m_width = 0;
   /**
    * The last colour used to choose the shape; only calls with switchShape update it.
    */
   private int m_color = 0;
   
   private static Path circlePath = new Path();
   private static Path octagonPath = new Path();
   private static Path filledCheckPath = new Path();
   private static Path squarePath = new Path();
   private static Path checkPath = new Path();
   private static Path crossPath = new Path();
   /**
    * 1 means circle, 2 cross and 3 check; the initial 0, or any other value, draws a square.
    */
   private int m_shape;
   private final Path m_path = new Path();
   private final Paint m_paint = new Paint();     
   private final Matrix m_matrix = new Matrix();

   static {
      // The templates lie in the 0..1 square and are scaled for each view rather than drawn
      // directly.
      circlePath.addCircle( .5f, .5f, .5f, Path.Direction.CW );
      circlePath.close();

      octagonPath.moveTo( 0.29f, 0f );
      octagonPath.lineTo( 0.71f, 0f );
      octagonPath.lineTo( 1f, .29f );
      octagonPath.lineTo( 1f, .71f );
      octagonPath.lineTo( .71f, 1f );
      octagonPath.lineTo( .29f, 1f );
      octagonPath.lineTo( 0f, .71f );
      octagonPath.lineTo( 0f, .29f );
      octagonPath.close();

      filledCheckPath.moveTo( .1f, .4f );
      filledCheckPath.lineTo( .4f, 1f );
      filledCheckPath.lineTo( .9f, 0f );
      filledCheckPath.lineTo( .4f, .7f );
      filledCheckPath.close();


      checkPath.moveTo( .15f, .6f );
      checkPath.lineTo( .4f, .9f );
      checkPath.lineTo( .9f, .45f );

      squarePath.moveTo( 0, 0 );
      squarePath.lineTo( 0, 1 );
      squarePath.lineTo( 1, 1 );
      squarePath.lineTo( 1, 0 );
      squarePath.close();

      crossPath.moveTo( 0.2f, 0.2f );
      crossPath.lineTo( 0.8f, 0.75f );
      crossPath.moveTo( 0.8f, 0.2f );
      crossPath.lineTo( 0.2f, 0.75f );
   }

   public StatusView( Context context, AttributeSet attrs ) {
      super( context, attrs );
      m_paint.setStyle( Paint.Style.FILL );
      m_paint.setAntiAlias( true );
      // This is overwritten with a pixel width whenever a cross or check path is built.
      m_paint.setStrokeWidth( 0.13f );
   }
   
   /** 
    * Here method sets status of order row
    * for example set filled color
    */
   public void setColor( int color ) { 
      applyColor( color, false );
   }
   
   /**
    * Shows an order status: its colour (OrderRow.getStatusColor), and with switchShape its shape.
    */
   public void setStatus( String status, boolean switchShape ) {
      applyColor( OrderRow.getStatusColor( status ), switchShape );
   }

   /** 
    * Here method sets status of order row
    * for example set filled color;
    * switchShape also picks the shape matching the color
    */
   public void applyColor( int color, boolean switchShape  ) { 
      
      // The shape switches only for a new colour, and clearing the cached size makes the next draw
      // rebuild the path even if the view size is unchanged. For example, red #AA0000 gives the
      // cross, black gives the check and any other colour gives the circle.
      if ( switchShape && m_color != color ) {
         m_width = 0;
         m_height = 0;
         m_color = color;
         m_shape = ( color == redColor ) ? 2 : ( color == blackColor ) ? 3 : 1;
      }

      // Only the check shape is adjusted for colour scheme 1.
      int drawColor = ( m_shape == 3 && ViewUtils.getColorScheme() == 1 ) ? ColorParser.adjustForScheme( color ) : color;
      
      m_paint.setColor( drawColor );
      invalidate();
   }
   
   // Updates path shape for given width and height
   private void updatePath( int newWidth, int newHeight ) {
      // The path is rebuilt only when the size differs from the cached one, so repeated draws
      // reuse m_path.
      if ( newWidth != m_width || newHeight != m_height ) {
         // view size has changed
         m_width = newWidth;
         m_height = newHeight;
         m_matrix.reset();
         m_path.reset();
         if ( m_shape !=2 && m_shape !=3  ) {
            // for filled circle and square shapes
            m_paint.setStyle( Paint.Style.FILL );
            // Filled shapes are stretched to the full width and height, so a non-square view gets
            // an ellipse or a rectangle.
            m_matrix.postScale( m_width, m_height );

            m_path.addPath( m_shape == 1 ? circlePath : squarePath, m_matrix );
         } else {
           // for cross and check shapes
            int diameter = Math.min( m_width, m_height );
            // Cross and check fit the shorter side and are centred: a 40x30 view gives diameter
            // 30, a 5 px horizontal shift and a 3.9 px stroke.
            m_matrix.postScale( diameter, diameter );
            m_matrix.postTranslate( ( m_width - diameter ) / 2f, ( m_height - diameter ) / 2f );
            // The style is set for each shape here, so switching back to a filled shape restores
            // FILL.
            m_paint.setStyle( Paint.Style.STROKE );
            m_paint.setStrokeWidth( diameter * STROKE_WIDTH );
            m_path.addPath( m_shape ==2 ? crossPath : checkPath, m_matrix );
         }        
      }
   }

   @Override
   protected void onDraw( Canvas canvas ) {
      // The path is refreshed against the current size on every draw, before painting.
      updatePath( getWidth(), getHeight() );
      canvas.drawPath( m_path, m_paint );
   }
}
