package atws.shared.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Locale;

import chartcontrol.ChartFeatures;
import chartcontrol.ChartRequest;
import chartdata.ChartModel;
import charting.ChartData;
import charting.ChartDragState;
import charting.ChartDrawContext;
import charting.ChartLabelData;
import charting.ChartType;
import charting.TickSeries;

/**
 * Paints a chart's data: the bar-size tabs over the plot, the grid and price axis, and the ticks as a line (with the
 * area under it) or as bars or candles, placed by the navigation the view hands over (drag and zoom); then, while the
 * user holds a finger on it, the crosshair on the tick under the finger with its price.
 * <p>
 * At zoom 1 the snapshot's ticks fill the plot, the latest at its right edge; dragging right shows older ticks. The
 * paint tells the navigation back how far the chart may be dragged, and takes back a drag beyond the ticks. When the
 * user drags to the oldest tick and the server has older ones, the painter is ready for a pan-back request.
 */
public class ChartPainter {

    private static final float AXIS_TEXT_PAD = 4f;

    private final ChartData m_data;
    private final boolean m_inline;
    private final ChartModel m_model;
    private final SeriesPathRenderer m_line;
    private final ChartLabelData m_labels;
    private ChartLabelPainter m_labelPainter;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect m_plot = new Rect();
    private boolean m_atOldest;
    private boolean m_released;

    public ChartPainter(ChartData data, boolean inline) {
        m_data = data;
        m_inline = inline;
        m_model = new ChartModel(data.getTicks());
        m_line = new SeriesPathRenderer(data.getTicks(), data.getChartType() == ChartType.LINE);
        m_labels = new ChartLabelData(data.getSelectedSymbol(), data.getBarSizes());
    }

    public ChartData getChartData() {
        return m_data;
    }

    public ChartModel getModel() {
        return m_model;
    }

    /** The model a paint's context is made with. */
    public ChartModel getDrawSettings() {
        return m_model;
    }

    public boolean isInline() {
        return m_inline;
    }

    public int getSnapshotTicksCount() {
        return m_data.getSnapshotTicksCount();
    }

    public long getSnapshotStartTime() {
        return m_data.getSnapshotStartTime();
    }

    public boolean hasMoreData() {
        return m_data.hasMoreData();
    }

    public ChartRequest.PanMode getPanMode() {
        return m_data.getPanMode();
    }

    /** The height of a legend under the plot; -1: the chart has none. */
    public int getLegendHeight() {
        return -1;
    }

    public boolean canRender() {
        return !m_released && !m_data.getTicks().isEmpty();
    }

    /** True when the last paint showed the oldest tick after a drag and the server has older ones: time to pan back. */
    public boolean isReady() {
        return m_atOldest && ChartFeatures.panEnabled && m_data.hasMoreData();
    }

    /** The paint is done at once: nothing is left pending. */
    public boolean hasPendingPaint() {
        return false;
    }

    public void clear() {
        m_model.clearSelection();
        m_atOldest = false;
    }

    public void release() {
        m_released = true;
        m_model.clearSelection();
    }

    /** The bar-size tab under the touch ("GEAR" for the settings), when the tabs were drawn; else null. */
    public String hitTest(MotionEvent event, PointF p) {
        return m_labelPainter != null ? m_labelPainter.hitTest(event, p) : null;
    }

    public void paint(Canvas canvas, ChartDrawContext ctx, float fontSize, ChartStyle style, boolean fillBackground) {
        int left = ctx.getLeft();
        int top = ctx.getTop();
        int right = left + ctx.getWidth();
        int bottom = top + ctx.getHeight();
        if (fillBackground) {
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(style.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, m_paint);
        }
        ChartPaintUtils.initTextPaint(m_textPaint, fontSize);
        int plotTop = top;
        if (ctx.isShowLabels() && m_labels.getBarSize() != null) {
            if (m_labelPainter == null) {
                m_labelPainter = new ChartLabelPainter(m_labels);
            }
            m_labelPainter.draw(canvas, style, left, -1, false);
            plotTop = top + m_labels.getLabelsHeight();
        }
        TickSeries ticks = m_data.getTicks();
        int axisWidth = (int) (m_textPaint.measureText("000000.00") + 2 * AXIS_TEXT_PAD);
        int textHeight = (int) m_textPaint.getFontSpacing();
        m_plot.set(left, plotTop + textHeight / 2, right - axisWidth, bottom - textHeight / 2);
        int plotWidth = Math.max(1, m_plot.width());
        int size = ticks.size();
        ChartDragState drag = ctx.getDragState();
        if (size == 0 || m_plot.height() <= 0) {
            if (drag != null) {
                drag.setGeometry(plotWidth, 0, 0, 0, 0);
            }
            return;
        }

        float scale = drag != null ? drag.getScale() : 1f;
        float dragDx = drag != null ? drag.getDragDx() : 0f;
        int base = drag != null && drag.getInitDataSize() > 0 ? drag.getInitDataSize()
                : m_data.getSnapshotTicksCount() > 0 ? m_data.getSnapshotTicksCount() : size;
        float barWidth = (float) plotWidth / Math.max(1, base) * scale;

        // The shift (screen pixels) of the latest tick from the plot's right edge, kept within the ticks.
        float shift = dragDx * scale;
        float maxShift = Math.max(0f, size * barWidth - plotWidth);
        float clamped = Math.max(0f, Math.min(maxShift, shift));
        m_atOldest = shift > 0 && clamped >= maxShift;
        float minDrag = -clamped;
        float maxDrag = maxShift - clamped + (ChartFeatures.panEnabled && m_data.hasMoreData() ? plotWidth / 4f : 0f);
        if (drag != null) {
            drag.setGeometry(plotWidth, barWidth, minDrag, maxDrag, scale != 0 ? (shift - clamped) / scale : 0f);
        }

        float firstX = m_plot.right - barWidth / 2 + clamped - (size - 1) * barWidth;
        int first = Math.max(0, (int) Math.ceil((m_plot.left - firstX - barWidth / 2) / barWidth));
        int last = Math.min(size - 1, (int) Math.floor((m_plot.right - firstX + barWidth / 2) / barWidth));
        if (last < first) {
            return;
        }
        // the x of the first tick shown, where the model and the line place the ticks from
        firstX += first * barWidth;

        boolean line = m_data.getChartType() == ChartType.LINE;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = first; i <= last; i++) {
            TickSeries.Tick t = ticks.get(i);
            min = Math.min(min, line ? t.getClose() : t.getLow());
            max = Math.max(max, line ? t.getClose() : t.getHigh());
        }
        double pad = (max - min) * 0.05;
        if (pad == 0) {
            pad = Math.abs(max) * 0.01 + 0.01;
        }
        min -= pad;
        max += pad;

        m_model.setGeometry(m_plot, first, last, firstX, barWidth, min, max);
        paintGrid(canvas, style, min, max);
        if (line) {
            m_line.setLineWidth(Math.max(1f, fontSize / 8));
            m_line.paint(canvas, ctx, m_plot, first, last, firstX, barWidth, min, max);
            m_line.endDrawing();
        } else {
            paintBars(canvas, style, ticks, first, last, barWidth);
        }
    }

    private void paintGrid(Canvas canvas, ChartStyle style, double min, double max) {
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(1f);
        m_textPaint.setColor(style.getAxisLabelColor());
        int levels = 4;
        for (int i = 0; i <= levels; i++) {
            double value = min + (max - min) * i / levels;
            int y = m_model.yOf(value);
            if (style.isDrawGrid()) {
                m_paint.setColor(style.getGridColor());
                canvas.drawLine(m_plot.left, y, m_plot.right, y, m_paint);
            }
            canvas.drawText(formatPrice(value), m_plot.right + AXIS_TEXT_PAD, y + m_textPaint.getTextSize() / 3, m_textPaint);
        }
        m_paint.setColor(style.getChartBorderColor());
        canvas.drawLine(m_plot.right, m_plot.top, m_plot.right, m_plot.bottom, m_paint);
    }

    private void paintBars(Canvas canvas, ChartStyle style, TickSeries ticks, int first, int last, float barWidth) {
        boolean candles = m_data.getChartType() == ChartType.CANDLE;
        float half = Math.max(0.5f, barWidth * 0.35f);
        m_paint.setStrokeWidth(1f);
        for (int i = first; i <= last; i++) {
            TickSeries.Tick t = ticks.get(i);
            float x = m_model.xOf(i);
            boolean up = t.getClose() >= t.getOpen();
            m_paint.setColor(up ? style.getTickUpColor() : style.getTickDownColor());
            m_paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(x, m_model.yOf(t.getHigh()), x, m_model.yOf(t.getLow()), m_paint);
            int yOpen = m_model.yOf(t.getOpen());
            int yClose = m_model.yOf(t.getClose());
            if (candles) {
                m_paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x - half, Math.min(yOpen, yClose), x + half, Math.max(yOpen, yClose) + 1, m_paint);
            } else {
                canvas.drawLine(x - half, yOpen, x, yOpen, m_paint);
                canvas.drawLine(x, yClose, x + half, yClose, m_paint);
            }
        }
    }

    /**
     * Draws the crosshair on the tick nearest the touched x (from the last paint) with a bubble holding its price; the
     * bubble's wanted offset goes back to the context.
     */
    public void paintCrosshair(Canvas canvas, ChartDrawContext ctx, float fontSize, ChartStyle style, boolean drawBubble) {
        ChartSelectionModel.ChartSelection selection = m_model.select(ctx.getX());
        if (selection == null) {
            return;
        }
        float x = selection.getX();
        int y = selection.getY();
        int alpha = (int) (255 * Math.max(0f, Math.min(1f, ctx.getProgress())));
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(1f);
        m_paint.setColor(style.getCrossColor());
        m_paint.setAlpha(alpha);
        canvas.drawLine(x, m_plot.top, x, m_plot.bottom, m_paint);
        canvas.drawLine(m_plot.left, y, m_plot.right, y, m_paint);
        if (drawBubble) {
            ChartPaintUtils.initTextPaint(m_textPaint, fontSize);
            String text = selection.getPrice();
            float w = m_textPaint.measureText(text) + 2 * AXIS_TEXT_PAD;
            float h = m_textPaint.getFontSpacing();
            float bx = Math.min(m_plot.right - w, Math.max(m_plot.left, x - w / 2));
            int target = (int) (bx - (x - w / 2));
            float by = Math.max(m_plot.top, y - h - AXIS_TEXT_PAD);
            RectF bubble = new RectF(bx + ctx.getAnimationOffset() - target, by, bx + ctx.getAnimationOffset() - target + w, by + h);
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(style.getDataBubbleColor());
            m_paint.setAlpha(alpha);
            canvas.drawRoundRect(bubble, h / 4, h / 4, m_paint);
            m_textPaint.setColor(style.getTickColor());
            canvas.drawText(text, bubble.left + AXIS_TEXT_PAD, bubble.bottom - m_textPaint.descent(), m_textPaint);
            ctx.setTargetOffset(target);
        }
    }

    /** Where the last paint put the plot. */
    public Rect getPlot() {
        return new Rect(m_plot);
    }

    private static String formatPrice(double value) {
        return ChartSelectionModel.formatPrice(value);
    }
}
