/*
 * A table cell text view that sets its own width as a percentage of a parent width and shrinks its
 * font so the longest line fits. onMeasure picks a base width from a fixed width, from a
 * WidthSpecProvider's last width spec when that spec has changed, or from the display width when
 * no width is known yet. updateMeasuredWidth turns that base into measuredWidth and
 * availableWidth. applyTextStyle fits the font to availableWidth, keeping room for a highlight or
 * state markers, and records textWidth for background painting. setText, setHighlighted, setState,
 * setFixedFontSize and onMeasure all restyle through applyTextStyle, and onDraw paints the
 * highlight or markers on top.
 */
package atws.shared.ui.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;
import utils.FixGroup;
import utils.MessageBuilder;
import atws.shared.AppResources;
import atws.shared.ui.component.TextViewDebugInfo;
import atws.shared.util.ViewUtils;
import contract.Direction;

/**
 * TextView whose width is a percentage of its container; the font is fitted to the available width.
 */
public class FixedColumnTextView extends TextView implements TableCell, CellBackgroundPainter.TextTarget {
  /**
   * Width passed to setMeasuredDimension; while it is 0 or Integer.MAX_VALUE, the width from
   * super.onMeasure is kept and onMeasure does not restyle the text.
   */
  private int measuredWidth = 0;
  private Direction state = Direction.NONE;

  /**
   * Raw packed spec last read from sizeProvider, not a pixel size; the provider branch reruns only
   * when the provider reports a different spec.
   */
  private int lastMeasuredWidth;
  /**
   * Width the text is fitted into: measuredWidth minus 6 percent and the view's left and right
   * padding, before any decoration space is taken off.
   */
  private int availableWidth;
  /**
   * Both 0, the default, and Integer.MAX_VALUE make updateMeasuredWidth set both widths to zero.
   */
  private int widthPercent;
  /**
   * When 0, applyTextStyle leaves the paint size unchanged before fitting.
   */
  private float fontSize;

  private boolean highlighted;
  protected int ellipsizeMode;

  /**
   * Width of the whole text, not just its longest line, at the fitted size; handed to the
   * background painter.
   */
  private float textWidth;

  /**
   * Loaded from resources by setState the first time a positive state arrives, then reused by
   * onDraw.
   */
  private Integer positiveColor;
  private Integer negativeColor;
  private int padding;
  private int strokeWidth;
  private int fixedWidth;

  private int widthOffset;
  private WidthSpecProvider sizeProvider;

  /**
   * create may return null; hooksEnabled caches that check so each timer call below is guarded.
   */
  protected final TextViewDebugInfo debugHooks = TextViewDebugInfo.create(0xFFFF00FF);
  protected final boolean hooksEnabled = debugHooks != null;

  public FixedColumnTextView( Context context ) {
    super( context );
  }

  public FixedColumnTextView( Context context, AttributeSet attrs ) {
    super( context, attrs );
  }

  public FixedColumnTextView( Context context, AttributeSet attrs, int defStyle ) {
    super( context, attrs, defStyle );
  }

  public float getFontSize() {
    return fontSize;
  }

  public float getTextWidth() {
    return textWidth;
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  public void setFontSize( float fontSize ) {
    this.fontSize = fontSize;
  }

  /** A font size (pixels) the text keeps: set and fitted again. */
  public void setFixedFontSize( int fontSize ) {
    // Restyles at once with the new size and requests layout so the height is measured again with
    // it.
    setFontSize( fontSize );
    applyTextStyle( getText(), highlighted, getState() );
    requestLayout();
  }

  public void setSizeProvider( WidthSpecProvider sp ) {
    sizeProvider = sp;
  }

  public void setWidthPercent( int widthPercent ) {
    this.widthPercent = widthPercent;
  }

  public void setFixedWidth( int width ) {
    fixedWidth = width;
  }

  public void setStrokeWidth( int strokeWidth ) {
    this.strokeWidth = strokeWidth;
  }

  public void setPadding( int padding ) {
    this.padding = padding;
  }

  @Override
  public void setEllipsizeMode( int ellipsizeMode ) {
    this.ellipsizeMode = ellipsizeMode;
  }

  private Direction getState() {
    return state == null ? Direction.NONE : state;
  }

  /**
   * Marks the text view as highlighted; the text is restyled and redrawn when the flag changes.
   */
  public void setHighlighted( boolean highlighted ) {
    // Runs before the field is assigned, so the old flag is compared with the new one and the text
    // is styled with the new one.
    refreshIfChanged( highlighted != this.highlighted, highlighted, getState() );
    this.highlighted = highlighted;
  }

  public void setState( Direction state ) {
    if( state == null ) {
      // A null state is treated as NONE, keeping the field non-null.
      state = Direction.NONE;
    }

    // Same order as setHighlighted: compare and restyle first, store afterwards.
    refreshIfChanged( state != this.state, highlighted, state );
    this.state = state;

    // Both colours are loaded together because onDraw chooses between them by isUp for any
    // positive state.
    if( state.isPositive() ) {
      if( positiveColor == null ) {
        positiveColor = ViewUtils.getColor( getContext(), AppResources.ColorRes.positive_green_100 );
      }
      if( negativeColor == null ) {
        negativeColor = ViewUtils.getColor( getContext(), AppResources.ColorRes.negative_red_100 );
      }
    }
  }

  private void refreshIfChanged( boolean refreshText, boolean hl, Direction sta ) {
    if( refreshText ) {
      applyTextStyle( getText(), hl, sta );
      invalidate();
    }
  }

  public void setWidthOffset( int widthOffset ) {
    this.widthOffset = widthOffset;
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    if( hooksEnabled )
      debugHooks.measureTimer.start();

    // Precedence: a positive fixedWidth wins; otherwise the provider's spec is used when it
    // differs from the last one read; otherwise the display width, or 500 px in the layout editor,
    // is used only while no width is known.
    if( fixedWidth > 0 ) {
      updateMeasuredWidth( fixedWidth );

    } else if( sizeProvider != null && lastMeasuredWidth != sizeProvider.getLastWidthSpec() ) {
      // try to pick up the width from provider
      updateMeasuredWidth( MeasureSpec.getSize( sizeProvider.getLastWidthSpec() ) );
      lastMeasuredWidth = sizeProvider.getLastWidthSpec();

    } else if( isUnspecifiedWidth( measuredWidth ) ) {
      updateMeasuredWidth( isInEditMode() ? 500 : ViewUtils.getDisplayMetrics().widthPixels );
    }

    if( !isUnspecifiedWidth( measuredWidth ) ) {
      // Restyles with the new availableWidth before super measures, so the height follows the
      // fitted font.
      applyTextStyle( getText(), highlighted, getState() );
    }

    super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    // The width is replaced after super so the height super computed is kept; for example,
    // widthPercent 25 of a 1080 px spec with offset 0 gives 270 px whatever the text length.
    if( !isUnspecifiedWidth( measuredWidth ) )
      setMeasuredDimension( measuredWidth, getMeasuredHeight() );

    if( hooksEnabled )
      debugHooks.measureTimer.stop();
  }

  private static boolean isUnspecifiedWidth( int width ) {
    // Applied both to widths and to widthPercent.
    return width == 0 || width == Integer.MAX_VALUE;
  }

  /**
   * Method returns the longest line if text is multiline. Otherwise returns the same text.
   *
   */
  public String longestLine( String value ) {
    // Only text with a newline is split; each line is measured with the current paint, and the
    // first of equally long lines wins, so "ab\nabcd\nx" gives "abcd".
    if( value.indexOf( "\n" ) != -1 ) {
      FixGroup result = MessageBuilder.split( value, "\n" );
      int longestIndex = 0;
      Paint textPaint = getPaint();
      // Starts at 1 because index 0 is the first candidate.
      for( int i = 1; i < result.size(); i++ ) {
        float l = textPaint.measureText( result.getString( i ) );
        if( l > textPaint.measureText( result.getString( longestIndex ) ) ) {
          longestIndex = i;
        }
      }
      value = result.getString( longestIndex );
    }
    return value;
  }

  @Override
  public void setText( CharSequence text, BufferType type ) {
    if( hooksEnabled )
      debugHooks.setTextTimer.start();

    // The ellipsize mode is applied first so the font is fitted to the text that will actually be
    // shown.
    CharSequence processedText = ViewUtils.applyEllipsizeMode( text, ellipsizeMode );
    // the issue here is that the width of text is unknown at this point, so, forcing text resize based on likely blinking state
    applyTextStyle( processedText, highlighted, getState() );
    super.setText( processedText, type );

    if( hooksEnabled )
      debugHooks.setTextTimer.stop();
  }

  private void applyTextStyle( CharSequence text, boolean hl, Direction sta ) {
    // Skipped in the layout editor and for null text, which leaves textWidth at its previous
    // value.
    if( !isInEditMode() && text != null ) {
      final String value = text.toString();
      int suggestedWidth = availableWidth;
      if( hl ) {
        // Highlighted text reserves highlightSize plus padding on both sides; the highlight size
        // set here is replaced below when fontSize is non-zero.
        getPaint().setTextSize( CellDecorations.highlightSize );
        suggestedWidth -= ( CellDecorations.highlightSize + padding * 2 );
      } else if( sta.isPositive() ) {
        // A positive state reserves two marker widths plus padding on both sides.
        suggestedWidth -= ( CellDecorations.markerSize * 2 + padding * 2 );
      }

      if( getPaint() != null && fontSize != 0 ) {
        getPaint().setTextSize( fontSize );
      }

      // Used to resize the font to the needed width
      ViewUtils.fitTextToWidth( this, longestLine( value ), suggestedWidth );

      // Measured on the whole value after fitting.
      textWidth = getPaint().measureText( value );
    }
  }

  private void updateMeasuredWidth( int widthSpec ) {
    if( isUnspecifiedWidth( widthPercent ) ) {
      measuredWidth = availableWidth = 0;
    } else {
      // Multiplying before dividing keeps small percentages from truncating to zero. For example,
      // widthPercent 30, widthSpec 1000 and widthOffset 5 give 305, and availableWidth is 305 - 18
      // - padding, because 305 * 0.06 = 18.3 truncates to 18.
      measuredWidth = widthPercent * widthSpec / 100 + widthOffset;
      availableWidth = measuredWidth - (int)( measuredWidth * 0.06 ) - getPaddingLeft()
                       - getPaddingRight();
    }
  }

  @Override
  protected void onDraw( Canvas canvas ) {
    if( hooksEnabled )
      debugHooks.drawTimer.start();
    super.onDraw( canvas );
    // The highlight takes priority over the state markers.
    if( highlighted ) {
      CellDecorations.drawHighlight( this, canvas, CellDecorations.highlightSize, strokeWidth );
    } else if( getState().isPositive() ) {

      // Up uses the positive colour; other positive states use the negative one.
      Integer col = getState().isUp() ? positiveColor : negativeColor;
      CellDecorations.drawMarkers( this, canvas, CellDecorations.markerSize, col.intValue(), padding );
    }
    if( hooksEnabled )
      debugHooks.drawTimer.stop();
  }

  @Override
  protected void dispatchDraw( Canvas canvas ) {
    super.dispatchDraw( canvas );

    if( hooksEnabled ) {
      // Drawn after the children so the debug info sits on top.
      debugHooks.drawInfo( canvas, this, false );
    }
  }

  @Override
  protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
    if( hooksEnabled )
      debugHooks.layoutTimer.start();
    super.onLayout( changed, left, top, right, bottom );
    if( hooksEnabled )
      debugHooks.layoutTimer.stop();
  }

  @Override
  public void invalidate() {
    if( hooksEnabled ) {
      debugHooks.invalidateTimer.start();
    }
    super.invalidate();
    if( hooksEnabled ) {
      debugHooks.invalidateTimer.stop();
    }
  }

  @Override
  public TextView getTextViewForBg() {
    // The background painter uses this view and its textWidth.
    return this;
  }

  @Override
  public float getTextWidthForBg() {
    return getTextWidth();
  }
}
