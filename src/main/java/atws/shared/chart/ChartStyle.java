/*
 * Holds every colour and drawing switch a chart uses. The field initializers form the default
 * palette. The private constructor calls applyDefaults, which the built-in subclasses override to
 * overwrite chosen fields through the setters. defaultStyle keeps the initial values and
 * lightStyle sets fixed colours. fromContext reads colours from the current theme. fromDarkTheme
 * overrides only a few values and keeps the rest. The painters and ChartPanel read a style only
 * through the getters.
 */
package atws.shared.chart;

import android.content.Context;

import atws.shared.R;
import atws.shared.util.ViewUtils;
import ui.color.ColorParser;

public class ChartStyle {
    /**
     * panelGray and axisGray are built from the same components, so they are the same colour.
     */
    private static final int panelGray = ColorParser.rgb(0xd4, 0xd4, 0xd4);
    private static final int axisGray = ColorParser.rgb(0xd4, 0xd4, 0xd4);
    private static final int lightGray = ColorParser.rgb(0xb2, 0xb2, 0xb2);

    /**
     * The default fill pair for the area under the graph line; the theme-based styles replace
     * them.
     */
    public static final int darkRed = ColorParser.rgb(0x66, 0x25, 0x25);
    public static final int lightRed = ColorParser.rgb(0xff, 0xb4, 0xb4);

    /**
     * lightStyle's fill pair. The two differ only in their first argument, 0xb3 against 0xe0.
     */
    public static final int blueTint = ColorParser.argb(0xb3, 0xdb, 0xe9, 0xfe);
    public static final int blueFill = ColorParser.argb(0xe0, 0xdb, 0xe9, 0xfe);
    public static final int darkGray = ColorParser.rgb(0x4d, 0x4d, 0x4d);

    /**
     * Overrides nothing, so it has the field defaults: a black background, a drawn grid and no
     * background of its own.
     */
    public static final ChartStyle defaultStyle = new ChartStyle();
    /**
     * Fixed colours that are independent of any theme. It leaves tick up, tick down, axis labels,
     * chart border and cursor at their field defaults.
     */
    public static final ChartStyle lightStyle = new ChartStyle() {
        @Override
        protected void applyDefaults() {
            setBackgroundColor(ColorParser.WHITE);
            setBorderColor(ColorParser.GRAY);
            setTextColor(ColorParser.DARK_GRAY);
            setGridColor(ColorParser.GRAY);
            setLineColor(axisGray);
            setLabelColor(lightGray);
            setHighlightColor(ColorParser.LIGHT_GRAY);

            setCrossColor(ColorParser.BLACK);
            setGraphLineColor(darkGray);
            setFillBottomColor(blueTint);
            setFillTopColor(blueFill);
            setAxisColor(ColorParser.BLACK);
            setDataBubbleFillColor(ColorParser.WHITE);
            setDataBubbleColor(ColorParser.WHITE);
            setTickColor(ColorParser.BLACK);
            setFillColor(ColorParser.WHITE);

            // Drawing the background makes the bitmap painters choose ARGB_8888.
            setDrawBackground(true);
            setDrawGrid(false);
            setSliderColor(ColorParser.WHITE);
            // With highlighting off, ChartLabelPainter boxes every label, not only the active one.
            setHighlightEnabled(false);
        }
    };

    /**
     * These initial values stay in force for every field an applyDefaults override does not set.
     */
    private int backgroundColor = ColorParser.BLACK;
    private int borderColor = ColorParser.WHITE;
    private int textColor = ColorParser.YELLOW;
    private int gridColor = ColorParser.withAlpha(120, ColorParser.DARK_GRAY);
    private int lineColor = panelGray;
    private int labelColor = panelGray;
    private int highlightColor = ColorParser.GRAY;
    private int crossColor = ColorParser.RED;
    private int graphLineColor = ColorParser.WHITE;
    private int fillBottomColor = darkRed;
    private int fillTopColor = lightRed;
    private int axisColor = ColorParser.YELLOW;
    private int xcrossLineColor = ColorParser.rgb(193, 199, 82);
    private int dataBubbleFillColor = ColorParser.BLACK;
    private int dataBubbleColor = ColorParser.BLACK;
    private int tickColor = ColorParser.YELLOW; // chart_data_bubble
    private int fillColor = ColorParser.BLACK;

    private int tickUpColor = ColorParser.rgb(0, 150, 0); // chart_tick_up
    private int tickDownColor = ColorParser.rgb(135, 0, 0); // chart_tick_down
    private int axisLabelColor = ColorParser.rgb(0x73, 0x73, 0x73);
    private int chartBorderColor = ColorParser.GRAY;
    private int sliderColor = ColorParser.BLACK;

    /**
     * Stays 0 unless fromDarkTheme sets it.
     */
    private int cursorColor;

    /**
     * These three defaults: only the active label is boxed is off, the style does not draw its own
     * background, and the grid is drawn.
     */
    private boolean highlightEnabled = false;
    private boolean drawBackground = false;
    private boolean drawGrid = true;

    /**
     * Uses the window background of the context's theme as the chart background.
     */
    public static ChartStyle fromContext(Context context) {
        return fromTheme(context, android.R.attr.windowBackground);
    }

    /**
     * Builds a new style on each call and reads the theme colours once, inside applyDefaults. The
     * key attribute supplies the colour used for the background, bubbles, fill and slider.
     */
    private static ChartStyle fromTheme(final Context context, final int key) {
        return new ChartStyle() {
            @Override
            protected void applyDefaults() {
                int topBg = ViewUtils.getThemeColor(context, key);
                int primaryText = ViewUtils.getThemeColor(context, R.attr.primary_text);
                int secondaryText = ViewUtils.getThemeColor(context, R.attr.secondary_text);
                int ruleGray = ViewUtils.getThemeColor(context, R.attr.rules_gray);

                setBackgroundColor(topBg);
                setBorderColor(secondaryText);
                setChartBorderColor(secondaryText);
                setTextColor(ViewUtils.getThemeColor(context, R.attr.chart_annotation));
                setGridColor(secondaryText);
                setLineColor(ruleGray);
                setLabelColor(ruleGray);
                setHighlightColor(ruleGray);
                setCrossColor(primaryText);
                setGraphLineColor(ViewUtils.getThemeColor(context, R.attr.chart_graph_line));
                setFillBottomColor(ViewUtils.getThemeColor(context, R.attr.chart_fill_bottom));
                setFillTopColor(ViewUtils.getThemeColor(context, R.attr.chart_fill_top));
                setTickUpColor(ViewUtils.getThemeColor(context, R.attr.chart_tick_up));
                setTickDownColor(ViewUtils.getThemeColor(context, R.attr.chart_tick_down));
                setAxisLabelColor(secondaryText);
                setAxisColor(primaryText);
                setDataBubbleFillColor(topBg);
                setDataBubbleColor(topBg);
                setTickColor(primaryText);
                setFillColor(topBg);

                setDrawBackground(true);
                setDrawGrid(false);
                // The slider colour matches the background, so the boxes behind inactive labels
                // blend into it.
                setSliderColor(topBg);
                setHighlightEnabled(false);
            }
        };
    }

    /**
     * Sets only highlighting, background drawing, crosshair, bubble, tick, axis label and cursor
     * colours. Every other field, including the black background and the grid, keeps its initial
     * value.
     */
    public static ChartStyle fromDarkTheme(final Context c) {
        return new ChartStyle() {
            @Override
            protected void applyDefaults() {
                // With highlighting on, ChartLabelPainter boxes only the active label.
                setHighlightEnabled(true);
                setDrawBackground(true);
                int primaryText = ViewUtils.getThemeColor(c, R.attr.primary_text);

                // Crosshairs.
                setXcrossLineColor(ViewUtils.getThemeColor(c, R.attr.chart_xcross_line));

                setTickColor(ViewUtils.getThemeColor(c, R.attr.chart_data_bubble));
                setDataBubbleColor(primaryText);
                setDataBubbleFillColor(primaryText);

                setCrossColor(primaryText);
                setGraphLineColor(ViewUtils.getThemeColor(c, R.attr.chart_xcross_graph_line));

                setTickUpColor(ViewUtils.getThemeColor(c, R.attr.chart_tick_up_highlight));
                setTickDownColor(ViewUtils.getThemeColor(c, R.attr.chart_tick_down_highlight));

                setAxisLabelColor(primaryText);

                setCursorColor(ViewUtils.getThemeColor(c, R.attr.chart_cursor_circle_big));
            }
        };
    }

    /**
     * Private, so only the subclasses written in this class create styles. Field initializers run
     * before this body, so the setter calls in applyDefaults override them.
     */
    private ChartStyle() {
        applyDefaults();
    }

    /**
     * Hook for the subclasses; the base version leaves every field at its initial value.
     */
    protected void applyDefaults() {
    }

    /**
     * ChartPaintData.Full uses this as its clear colour when the style does not draw its own
     * background.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    /**
     * A pie chart's heading and percentages are drawn in the text colour, its captions in the
     * axis labels' colour, all in the default typeface.
     */
    public int getHeadingColor() {
        return getTextColor();
    }

    public int getPercentColor() {
        return getTextColor();
    }

    public int getCaptionColor() {
        return getAxisLabelColor();
    }

    public android.graphics.Typeface getTypeface() {
        return android.graphics.Typeface.DEFAULT;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getCrossColor() {
        return crossColor;
    }

    public int getGraphLineColor() {
        return graphLineColor;
    }

    public int getFillBottomColor() {
        return fillBottomColor;
    }

    // xcross line color
    public int getXcrossLineColor() {
        return xcrossLineColor;
    }

    public int getDataBubbleColor() {
        return dataBubbleColor;
    }

    public int getTickColor() {
        return tickColor;
    }

    /**
     * Decides between ARGB_8888 and RGB_565 in ChartBitmapThread and ChartPaintData.Full.prepare.
     */
    public boolean isDrawBackground() {
        return drawBackground;
    }

    public boolean isDrawGrid() {
        return drawGrid;
    }

    public int getTickUpColor() {
        return tickUpColor;
    }

    public int getTickDownColor() {
        return tickDownColor;
    }

    public int getAxisLabelColor() {
        return axisLabelColor;
    }

    /**
     * For an inactive label this is the text colour, and for the active label it is the box
     * colour.
     */
    public int getChartBorderColor() {
        return chartBorderColor;
    }

    /**
     * The reverse of the chart border colour: the box colour behind inactive labels and the text
     * colour of the active one.
     */
    public int getSliderColor() {
        return sliderColor;
    }

    /**
     * When false, every label tab gets a box, and when true only the active tab does.
     */
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /**
     * 0 unless fromDarkTheme set it.
     */
    public int getCursorColor() {
        return cursorColor;
    }

    /**
     * The setters are public, so a change to a shared instance such as defaultStyle or lightStyle
     * is seen by every chart using it.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setCrossColor(int crossColor) {
        this.crossColor = crossColor;
    }

    public void setGraphLineColor(int graphLineColor) {
        this.graphLineColor = graphLineColor;
    }

    public void setFillBottomColor(int fillColor) {
        this.fillBottomColor = fillColor;
    }

    public void setFillTopColor(int fillColor) {
        this.fillTopColor = fillColor;
    }

    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
    }

    public void setXcrossLineColor(int xcrossLineColor) {
        this.xcrossLineColor = xcrossLineColor;
    }

    public void setDataBubbleFillColor(int dataBubbleFillColor) {
        this.dataBubbleFillColor = dataBubbleFillColor;
    }

    public void setDataBubbleColor(int dataBubbleColor) {
        this.dataBubbleColor = dataBubbleColor;
    }

    public void setTickColor(int tickColor) {
        this.tickColor = tickColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setTickUpColor(int tickUpColor) {
        this.tickUpColor = tickUpColor;
    }

    public void setTickDownColor(int tickDownColor) {
        this.tickDownColor = tickDownColor;
    }

    public void setAxisLabelColor(int axisLabelColor) {
        this.axisLabelColor = axisLabelColor;
    }

    public void setChartBorderColor(int chartBorderColor) {
        this.chartBorderColor = chartBorderColor;
    }

    public void setSliderColor(int sliderColor) {
        this.sliderColor = sliderColor;
    }

    /**
     * Besides the bitmap format, this decides whether a reused bitmap in ChartPaintData.Full is
     * cleared with transparency or with the background colour.
     */
    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public void setDrawGrid(boolean drawGrid) {
        this.drawGrid = drawGrid;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setCursorColor(int cursorColor) {
        this.cursorColor = cursorColor;
    }
}
