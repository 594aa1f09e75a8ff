/*
 * Draws one tick series as a stroked line with a filled area beneath it. beginSeries resets both
 * paths and sets the colors and stroke width. addPoint extends both paths point by point.
 * drawSeries closes the area down to the base line, fills it when the context allows, strokes the
 * line, then runs the parent's drawing.
 */
package atws.shared.chart;

import android.graphics.Paint;
import android.graphics.Path;

import charting.ChartDrawContext;
import charting.SeriesData;
import charting.TickSeries;

public class SeriesPathRenderer extends ChartSelectionModel {
    final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean firstPoint = true;
    protected Path linePath = new Path();
    private Path areaPath = new Path();
    protected float firstX;
    protected float lastX;
    protected int baseY;

    SeriesPathRenderer(TickSeries series, boolean visible) {
        super(series, visible, null);
        areaPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void beginSeries(int left, int right, int area, int baseY, float linew) {
        this.baseY = baseY;
        super.beginSeries(left, right, area, baseY, linew);
        firstPoint = true;
        linePath.reset();
        areaPath.reset();

        areaPaint.setColor(getSeriesStyle().getFillColor());
        linePaint.setColor(getSeriesStyle().getLineColor());

        float width = getLineWidth();
        float minw = 3f;
        float avgw = minw * width;

        // The full line width is used only when linew exceeds three times it; e.g. width 2 needs
        // linew above 6, and otherwise a 1px stroke is used.
        linePaint.setStrokeWidth(linew > avgw ? width : 1f);
    }

    @Override
    protected void addPoint(float x, int y, int zeroY) {
        if (firstPoint) {
            firstX = x;
            // The area starts on the base line under the first x, which gives the fill a vertical
            // left edge.
            areaPath.moveTo(firstX, baseY);
            linePath.moveTo(x, y);
            firstPoint = false;
        } else {
            linePath.lineTo(x, y);
        }
        areaPath.lineTo(x, y);
        lastX = x;
    }

    @Override
    protected void drawSeries(ChartDrawContext drawContext, SeriesData data) {
        if (!areaPath.isEmpty()) {
            // Closes the area down to the base line and back along it to the first x.
            areaPath.lineTo(lastX, baseY);
            areaPath.lineTo(firstX, baseY);

            if (drawContext.isFillEnabled()) {
                getCanvas().drawPath(areaPath, areaPaint);
            }
        }
        if (!linePath.isEmpty()) {
            getCanvas().drawPath(linePath, linePaint);
        }

        super.drawSeries(drawContext, data);
    }

    void endDrawing() {
        // Runs only the parent's drawing, with null context and data, and skips this class's
        // paths.
        super.drawSeries((ChartDrawContext) null, (SeriesData) null);
    }
}
