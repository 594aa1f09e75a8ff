package atws.shared.chart;

import android.graphics.Canvas;
import android.graphics.Rect;

import charting.ChartDrawContext;
import charting.SeriesData;
import charting.TickSeries;

/**
 * A series of a chart's ticks drawn over the plot: each shown tick becomes a point (its value mapped to the plot's
 * height), handed to the drawing hooks (beginSeries, addPoint, drawSeries) that its renderers override. It remembers
 * where it drew, so that the crosshair selects the tick under a touched x.
 */
public class ChartSelectionModel {

    private final TickSeries m_ticks;
    private final boolean m_visible;
    private final SeriesStyle m_style;
    private Canvas m_canvas;
    private float m_lineWidth = 2f;

    private int m_first;
    private int m_last = -1;
    private float m_firstX;
    private float m_barWidth;
    private double m_min;
    private double m_max;
    private int m_top;
    private int m_bottom;
    private ChartSelection m_selection;

    protected ChartSelectionModel(TickSeries ticks, boolean visible, SeriesStyle style) {
        m_ticks = ticks;
        m_visible = visible;
        m_style = style;
    }

    public TickSeries getTicks() {
        return m_ticks;
    }

    public boolean isVisible() {
        return m_visible;
    }

    public SeriesStyle getSeriesStyle() {
        return m_style != null ? m_style : SeriesStyle.DEFAULT;
    }

    protected float getLineWidth() {
        return m_lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        m_lineWidth = lineWidth;
    }

    protected Canvas getCanvas() {
        return m_canvas;
    }

    /**
     * Draws the ticks first..last of the series in the plot: tick i at x = firstX + (i - first) * barWidth, its value
     * between min (the plot's bottom) and max (its top).
     */
    public SeriesData paint(Canvas canvas, ChartDrawContext ctx, Rect plot, int first, int last, float firstX, float barWidth,
                            double min, double max) {
        setGeometry(plot, first, last, firstX, barWidth, min, max);
        SeriesData data = new SeriesData(min, max, first, last);
        if (!m_visible) {
            return data;
        }
        m_canvas = canvas;
        int zeroY = Math.max(m_top, Math.min(m_bottom, yOf(0)));
        beginSeries(plot.left, plot.right, plot.top, plot.bottom, barWidth);
        for (int i = first; i <= last; i++) {
            addPoint(xOf(i), yOf(valueOf(m_ticks.get(i))), zeroY);
        }
        drawSeries(ctx, data);
        return data;
    }

    /** Where the last paint put the ticks: the plot, the ticks shown, the x of the first and the value range. */
    public void setGeometry(Rect plot, int first, int last, float firstX, float barWidth, double min, double max) {
        m_first = first;
        m_last = last;
        m_firstX = firstX;
        m_barWidth = barWidth;
        m_min = min;
        m_max = max;
        m_top = plot.top;
        m_bottom = plot.bottom;
    }

    /** The value a tick shows: its close. */
    protected double valueOf(TickSeries.Tick tick) {
        return tick.getClose();
    }

    public float xOf(int index) {
        return m_firstX + (index - m_first) * m_barWidth;
    }

    public int yOf(double value) {
        double range = m_max - m_min;
        if (range <= 0) {
            return (m_top + m_bottom) / 2;
        }
        return (int) Math.round(m_bottom - (value - m_min) / range * (m_bottom - m_top));
    }

    /** Selects the shown tick nearest the x (none when nothing was drawn). */
    public ChartSelection select(int x) {
        if (m_last < m_first || m_barWidth <= 0) {
            m_selection = null;
            return null;
        }
        int index = Math.round((x - m_firstX) / m_barWidth) + m_first;
        index = Math.max(m_first, Math.min(m_last, index));
        TickSeries.Tick tick = m_ticks.get(index);
        double value = valueOf(tick);
        m_selection = new ChartSelection(index, tick.getTime(), value, xOf(index), yOf(value));
        return m_selection;
    }

    public ChartSelection getSelection() {
        return m_selection;
    }

    public void clearSelection() {
        m_selection = null;
    }

    protected void beginSeries(int left, int right, int area, int baseY, float linew) {
    }

    protected void addPoint(float x, int y, int zeroY) {
    }

    /** Ends the series; called with nulls when a renderer only finishes its drawing. */
    protected void drawSeries(ChartDrawContext drawContext, SeriesData data) {
        if (drawContext == null) {
            m_canvas = null;
        }
    }

    /** A price as the chart's axis and crosshair show it: two decimals, one from 1000 up. */
    public static String formatPrice(double value) {
        return String.format(java.util.Locale.US, Math.abs(value) >= 1000 ? "%.1f" : "%.2f", value);
    }

    /** The tick the crosshair selected: its place, time and value, and where it was drawn. */
    public static class ChartSelection {
        private final int m_index;
        private final long m_time;
        private final double m_price;
        private final float m_x;
        private final int m_y;

        public ChartSelection(int index, long time, double price, float x, int y) {
            m_index = index;
            m_time = time;
            m_price = price;
            m_x = x;
            m_y = y;
        }

        public int getIndex() {
            return m_index;
        }

        public long getTimeMillis() {
            return m_time;
        }

        public double getPriceValue() {
            return m_price;
        }

        /** The tick's time as the crosshair shows it (date and time, short). */
        public String getTime() {
            return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT)
                    .format(new java.util.Date(m_time));
        }

        /** The tick's price as the price axis shows it. */
        public String getPrice() {
            return formatPrice(m_price);
        }

        public float getX() {
            return m_x;
        }

        public int getY() {
            return m_y;
        }
    }

    /** The colours of a series: its line and the area under it. */
    public static class SeriesStyle {
        public static final SeriesStyle DEFAULT = new SeriesStyle(ChartStyle.darkGray, ChartStyle.blueTint);

        private final int m_lineColor;
        private final int m_fillColor;

        public SeriesStyle(int lineColor, int fillColor) {
            m_lineColor = lineColor;
            m_fillColor = fillColor;
        }

        public int getLineColor() {
            return m_lineColor;
        }

        public int getFillColor() {
            return m_fillColor;
        }
    }
}
