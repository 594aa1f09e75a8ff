/*
 * Draws a short text message centred in a box of a given size over a themed background, with an
 * optional label toolbar on top that can be tapped to pick a key. setMessage stores the size that
 * onMeasure reports, wraps the text into lines using the shared paint, and rebuilds the label data
 * the overlay painter works from. setOverlayToolbar creates or drops that painter. onDraw paints
 * the background, then the lines, then the overlay, using the theme or the default style.
 * onTouchEvent keeps the press point and, on release, asks the overlay for a hit and sends the
 * chosen key to the listener.
 */
package atws.shared.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import utils.Logger;
import atws.shared.AppResources;
import atws.shared.resources.StringResources;
import charting.ChartLabelData;

import java.util.LinkedList;
import java.util.List;

public class ChartMessageView extends View {
    /**
     * Wrapped message lines, rebuilt by each setMessage; when empty, onDraw paints only the
     * background and the overlay.
     */
    private final List<String> lines = new LinkedList<>();
    private final Paint paint = new Paint();
    private ChartStyle theme;
    /**
     * Starts at 1 so that onMeasure reports a non-zero size before the first setMessage call.
     */
    private int messageWidth = 1;
    private int messageHeight = 1;

    private ChartActions listener;
    private ChartLabelData overlayModel;
    private ChartLabelPainter overlayToolbar;
    /**
     * The overlay painter exists only while this is true; toggling it creates or drops
     * overlayToolbar.
     */
    private boolean overlayEnabled;
    /**
     * Point of the last ACTION_DOWN, given to hitTest on release; cleared on up or cancel.
     */
    private PointF touchDown;

    public ChartMessageView(Context context) {
        super(context);
        // Text size is set once. The same paint measures text for wrapping and draws it, so
        // wrapped widths match the drawn text.
        paint.setTextSize(StringResources.getDimension(AppResources.ResourceIds.chart_message_font_size));
        setClickable(true);
        setFocusable(true);
    }

    public void setTheme(ChartStyle style) {
        this.theme = style;
    }

    public void setListener(ChartActions listener) {
        this.listener = listener;
    }

    public void setMessage(String message, int width, int height, List<String> labels, String selectedKey) {
        // Rebuilt even while the overlay is off, so a later setOverlayToolbar(true) builds the
        // painter from the latest labels.
        overlayModel = new ChartLabelData(selectedKey, labels);
        if (overlayEnabled) {
            overlayToolbar = new ChartLabelPainter(overlayModel);
        }

        this.messageWidth = width;
        this.messageHeight = height;

        lines.clear();
        if (Logger.isNotEmpty(message)) {
            // Wraps on spaces. A line is emitted when adding the next word would exceed the width
            // and the line so far is not empty. For example, "ab cd ef" with room for "ab cd " but not
            // "ab cd ef " gives "ab cd " and "ef". A single word wider than the width is never
            // split and overflows.
            if (paint.measureText(message) > width) {
                StringBuilder currStringBuilder = new StringBuilder();
                // Empty only before the first word is placed, which forces the first word onto
                // line one even when it is wider than the limit.
                String currLine = "";
                String[] words = message.split(" ");
                for (int i = 0; i < words.length; i++) {
                    currStringBuilder.append(words[i]).append(" ");
                    if (currLine.length() > 0 && paint.measureText(currStringBuilder.toString()) > width) {
                        lines.add(currLine);
                        currLine = words[i];
                        // the wrapped word starts the next line
                        currStringBuilder = new StringBuilder(words[i]).append(" ");
                    } else {
                        currLine = currStringBuilder.toString();
                    }
                }
                // Appends the last line in progress. Lines built here keep the trailing space left
                // after their last word.
                lines.add(currLine);
            } else {
                // The whole message fits the width, so it stays as a single line.
                lines.add(message);
            }
        }

        // The measured size comes from the width and height passed in, so a new layout pass is
        // needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setOverlayToolbar(boolean enabled) {
        // Acts only on a real change. Enabling before any setMessage leaves the painter null until
        // setMessage builds one.
        if (overlayEnabled != enabled) {
            overlayEnabled = enabled;
            if (overlayEnabled) {
                if (overlayModel != null) {
                    overlayToolbar = new ChartLabelPainter(overlayModel);
                }
            } else {
                overlayToolbar = null;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(messageWidth, messageHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = canvas.getClipBounds().height();
        ChartStyle style = theme == null ? ChartStyle.defaultStyle : theme;
        paint.setColor(style.getBackgroundColor());
        canvas.drawRect(0, 0, width, height, paint);

        int linesNumber = lines.size();
        if (linesNumber > 0) {
            paint.setColor(style.getBorderColor());
            paint.setAntiAlias(true);

            if (linesNumber == 1) {
                // One line is centred horizontally, with its baseline on the vertical middle. For
                // example, width 200 and text width 80 give x = 60.
                float x = (width - paint.measureText(lines.get(0))) / 2;
                canvas.drawText(lines.get(0), x, height / 2, paint);

            } else {
                // Several lines are drawn left-aligned, 1.1 font spacings apart, and the block is
                // centred. For example, height 100, dY 22 and 3 lines put the first baseline at
                // (100 - 66) / 2 = 17.
                float dY = 1.1f * paint.getFontSpacing();
                float y = (height - dY * linesNumber) / 2;
                for (String s : lines) {
                    canvas.drawText(s, 0, y, paint);
                    y += dY;
                }
            }

            // Resets anti-aliasing because the same paint fills the background rectangle on the
            // next draw.
            paint.setAntiAlias(false);
        }

        if (overlayToolbar != null) {
            // Drawn last so the labels sit above the message text.
            overlayToolbar.draw(canvas, style, ChartLayer.DEFAULT_LAYER, -1, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The press is only recorded here; the event still goes to super, which keeps the
            // clickable view receiving the rest of the gesture.
            touchDown = new PointF(event.getX(), event.getY());

        } else {
            boolean up = action == MotionEvent.ACTION_UP;
            if (up && overlayToolbar != null) {
                // A non-null result is the key of the label under the release, given the press
                // point recorded on ACTION_DOWN.
                String selected = overlayToolbar.hitTest(event, touchDown);
                if (selected != null) {
                    handled = true;
                    if (listener != null) {
                        listener.setSelection(selected);
                    }
                    touchDown = null;
                    // Returns without calling super, so a release that hit a label is not also
                    // handled as a plain click on the view.
                    return handled;
                }
            }

            if (action == MotionEvent.ACTION_CANCEL || up) {
                touchDown = null;
            }
        }
        return super.onTouchEvent(event) || handled;
    }
}
