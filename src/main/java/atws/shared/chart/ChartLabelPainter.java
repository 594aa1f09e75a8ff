/*
 * Lays out, paints and hit-tests a row of bar-size tabs followed by a gear icon at the top of a
 * chart, and reports the row's size to its ChartLabelData host. draw first sizes one Rect per
 * label and places the gear square after the last one. It then enlarges the gear and label
 * rectangles into touch areas. hitTest reads those same rectangles, so it finds nothing until draw
 * has run once. When the host has no label list, only the active bar size is drawn and no gear is
 * placed.
 */
package atws.shared.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import atws.shared.R;
import atws.shared.resources.StringResources;
import charting.ChartLabelData;
import utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ChartLabelPainter {
    private final Rect highlightRect;
    private final ChartLabelData host;
    private final Paint paint;
    /**
     * Set by draw to the gear's square and then enlarged into its touch area; hitTest reads it in
     * that enlarged form.
     */
    private Rect gearBounds; 
    /**
     * Holds one Rect per label and is reused between draws. It is created on the first draw, so
     * hitTest returns null before then.
     */
    private ArrayList<Rect> labelBounds;

    /**
     * Shared by every painter; draw moves its bounds to the current gear square just before
     * drawing it.
     */
    private static final Drawable gearIcon = StringResources.getDrawable(R.drawable.settings_new);
    
    private static int labelGap = StringResources.getDimensionPixelSize(R.dimen.chart_label_gap);
    private static int labelSpacing = StringResources.getDimensionPixelSize(R.dimen.chart_label_spacing);
    /**
     * Padding between a label's text and the edge of its bounds on every side. It is computed
     * once, when the class loads, from the two dimension values above.
     */
    private static final int labelPitch = labelGap + labelSpacing;

    private final int fontSize = (int) StringResources.getDimension(R.dimen.chart_font_size);

    public ChartLabelPainter(ChartLabelData data) {
        super();
        paint = new Paint();
        highlightRect = new Rect();
        gearBounds = new Rect();
        host = data;
        ChartPaintUtils.initTextPaint(paint, fontSize);
    }

    /**
     * With measuring true, every rectangle is computed and the sizes are reported to the host, but
     * nothing is painted. A top of -1 means half the font spacing.
     */
    public void draw(Canvas canvas, ChartStyle style, int left, int top, boolean measuring) {
        if (top == -1) {
            top = (int) (paint.getFontSpacing() / 2);
        }

        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        String activeLabel = ChartPeriodResolver.translateBarSize(host.getBarSize());
        List<String> labels = host.getLabels();
        // A count of 1 without a label list keeps one Rect for the single active label.
        final int s = labels == null ? 1 : labels.size();
        if (labelBounds == null) {
            labelBounds = new ArrayList<Rect>(s);
        }
        // The list is rebuilt only when the label count changes; otherwise its Rects are
        // overwritten in place.
        if (labelBounds.size() != s) {
            labelBounds.clear();
            for (int i = 0; i < s; ++i) {
                labelBounds.add(new Rect());
            }
        }
        int fh = (int) paint.getFontSpacing();
        int b2i = paint.getFontMetricsInt().descent;
        if (labels != null) {
            for (int i = 0; i < s; ++i) {
                final String displayName = ChartPeriodResolver.translateBarSize(labels.get(i));
                Rect bounds = labelBounds.get(i);
                drawLabel(canvas, style, bounds, left, top, displayName, activeLabel, measuring, fh, b2i);
                // Labels run left to right, each starting where the previous bounds end.
                left += bounds.width();
            }
            int spacing = labelSpacing / 2;
            Rect bounds = labelBounds.get(0);
            int ch = bounds.height();
            int topEdge = bounds.top;
            int leftEdge = left + labelSpacing;
            int h = topEdge + ch;
            // The gear is a square as tall as the first label, placed labelSpacing to the right of
            // the last label and aligned with its top.
            gearBounds.set(leftEdge, topEdge, leftEdge + ch, h);
            if (!measuring) {
                gearIcon.setBounds(gearBounds);
                gearIcon.draw(canvas);
            }

            // Grows the gear outward by spacing plus labelSpacing on each side. For example,
            // labelSpacing 8 gives 4 + 8 = 12 per side, so a 40 px square becomes 64 px.
            gearBounds.inset(-spacing - labelSpacing, -spacing - labelSpacing);
            // With the 40 and 64 of that example, dh is (64 - 40) / 2 = 12. Each label then grows
            // 12 px up and down, so its touch area matches the gear's height.
            int dh = (gearBounds.height() - ch) / 2;
            for (int i = 0; i < s; ++i) {
                bounds = labelBounds.get(i);
                bounds.inset(0, -dh);
            }

            // h is taken before the gear grew, so the reported height ends at the visible row,
            // while the width reaches the enlarged gear's right edge.
            host.setLabelsHeight(h + 1);
            host.setLabelsWidth(gearBounds.right + 1);
        } else {
            Rect bounds = labelBounds.get(0);
            drawLabel(canvas, style, bounds, left, top, activeLabel, null, measuring, fh, b2i);
            // The label's bottom padding is left out of the reported height.
            host.setLabelsHeight(bounds.bottom - labelPitch + 1);
            host.setLabelsWidth(bounds.right + 1);
        }
    }

    private float measureText(String t) {
        return paint.measureText(t);
    }

    /**
     * Sizes bounds to the text width plus 2 * labelPitch, by the font spacing plus 2 * labelPitch.
     * For example, 50 px of text with labelPitch 12 gives a width of 74.
     */
    private Rect drawLabel(Canvas canvas, ChartStyle style, Rect bounds, int left,
                           int top, String label, String active, boolean measuring, int fh, int b2i) {
        if (Logger.isNotEmpty(label)) {
            int w = (int) measureText(label);
            bounds.set(left, top, left + w + 2 * labelPitch, top + 2 * labelPitch + fh);
            if (!measuring) {
                boolean isActive = Logger.isEqual(label, active);
                // When highlighting is disabled, every label gets a box, inset by labelSpacing;
                // when it is enabled, only the active one does. The active box and text swap the
                // border and slider colours.
                if (!style.isHighlightEnabled() || isActive) {
                    highlightRect.set(bounds);
                    highlightRect.inset(labelSpacing, labelSpacing);
                    paint.setColor(isActive ? style.getChartBorderColor() : style.getSliderColor());
                    canvas.drawRect(highlightRect, paint);
                }
                paint.setColor(isActive ? style.getSliderColor() :
                        style.getChartBorderColor());
                // The baseline is the font spacing below the padded top, raised by the descent so
                // that descenders stay inside.
                canvas.drawText(label, left + labelPitch, top + labelPitch + fh - b2i, paint);
            }
        } else {
            // An empty label leaves its Rect in the list unchanged; draw ignores the return value.
            bounds = null;
        }
        return bounds;
    }

    /**
     * When p is given, it must fall in the same rectangle as the event point for either to count
     * as a hit.
     */
    public String hitTest(MotionEvent event, PointF p) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (labelBounds != null) {
            int s = labelBounds.size();
            for (int i = 0; i < s; ++i) {
                Rect bounds = labelBounds.get(i);
                boolean hit = bounds.contains(x, y);
                if (hit) {
                    if (p != null) {
                        hit = bounds.contains((int) p.x, (int) p.y);
                    }
                    if (hit) {
                        List<String> l = host.getLabels();
                        if (l != null && i < l.size()) {
                            // Returns the raw label from the host, not its translated display
                            // name.
                            return l.get(i);
                        }
                    }
                    // a label was touched but gives no id; the gear is still checked
                    break;
                }
            }
            // The enlarged gear rectangle is tested as well, so touches near the icon also hit it.
            boolean hit = gearBounds.contains(x, y);
            if (hit && p != null) {
                hit = gearBounds.contains((int) p.x, (int) p.y);
            }
            if (hit) {
                // ChartPanel's listener opens the chart settings dialog on this value.
                return "GEAR";
            }
        }
        return null;
    }
}
