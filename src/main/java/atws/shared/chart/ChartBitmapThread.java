package atws.shared.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import atws.shared.R;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;
import charting.ChartData;
import contract.ContractId;
import datasource.ChartDataSource;
import utils.Logger;

/**
 * A thread that paints a chart bitmap and hands the result to its
 * <code>ChartSurface</code>.
 */
public class ChartBitmapThread extends Thread {
    private ChartSurface surface;
    private ChartPaintData paintData;
    private ChartDataSource source;
    private final ContractId request;
    private final float scale;

    public ContractId getRequest() {
        return request;
    }

    /**
     * paintData is cleared when run() finishes, so call this only before then.
     */
    public void releasePaintData() {
        paintData.releasePainter();
    }

    /**
     * Creates a new thread.
     *
     * @param s the <code>ChartSurface</code> object on which this thread is working
     * @param data the <code>ChartDataSource</code> object owning the data to be painted
     * @param request the request to paint the chart for
     * @param paintData the chart painting data
     * @param scale the scale passed to the painter
     */
    public ChartBitmapThread(
            ChartSurface s, ChartDataSource data, ContractId request, ChartPaintData paintData, float scale) {
        super();
        this.surface = s;
        this.paintData = paintData;
        this.source = data;
        this.request = request;
        this.scale = scale;
        setName("ChartBitmapThread " + request);
    }

    @Override
    public void run() {
        ChartData chartData = source.getChartData();
        try {
            int width = surface.getWidth();
            int height = surface.getHeight();
            // No bitmap is made for an empty area or a destroyed surface; the finally block still
            // drops the references.
            if (width <= 0 || height <= 0 || surface.isSupported(request)) {
                return;
            }
            ChartStyle controller = surface.getController();
            // RGB_565 has no alpha channel and uses 2 bytes per pixel instead of 4. It is used
            // only when the style draws no background.
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    controller.isDrawBackground() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // A true result means paint is still pending, and the surface gets nothing from this
            // run.
            if (!paintData.draw(canvas, width, height, controller, scale)) {
                surface.updateData(chartData, new ChartPaintData(bitmap, paintData.getPainter(), null));
            }
        } catch (Exception e) {
            Logger.err("Failed to show chart data", e);
            surface.updateSymbol(ChartPanel.unableToRetrieveMessage, chartData);
        } catch (OutOfMemoryError e) {
            Logger.err("Failed to show chart data OutOfMemoryError", e);
            ViewUtils.releaseMemory();
            surface.updateSymbol(StringResources.getString(R.string.CHART_LOW_MEMORY), chartData);
        } finally {
            // Dropped so that the finished thread object no longer holds the surface, source or
            // painter.
            surface = null;
            source = null;
            paintData = null;
        }
        Logger.log("ChartBitmapThread finished: " + chartData.getId());
    }
}
