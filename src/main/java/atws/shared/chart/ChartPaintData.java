/*
 * Carries what a chart surface shows: a bitmap, the painter behind it and any error text. The base
 * class is a finished result, or an error alone, that paints nothing by itself. Full instead
 * paints lazily into its own bitmap on the view side. Its needsPrepare flag is set by
 * construction, merge, setOverlay and clear. prepare clears the flag after repainting, and
 * getBitmap returns null while it is set. Both classes hand drawing, hit-testing and readiness
 * checks to the ChartPainter.
 */
package atws.shared.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.view.MotionEvent;

import charting.ChartDragState;
import charting.ChartDrawContext;
import chartdata.ChartModel;

public class ChartPaintData {
    /**
     * Protected so that Full can replace it in merge and prepare.
     */
    protected Bitmap bitmap;
    protected final ChartPainter painter;
    private final String errorText;
    private ChartDragState overlay;

    public ChartPainter getPainter() {
        return painter;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setOverlay(ChartDragState overlay) {
        this.overlay = overlay;
    }

    /**
     * Used by ChartPanel.updateSymbol for a chart with no picture, only a message.
     */
    public ChartPaintData(String errorText) {
        this(null, null, errorText);
    }

    public ChartPaintData(Bitmap bitmap, ChartPainter painter, String errorText) {
        this.bitmap = bitmap;
        this.painter = painter;
        this.errorText = errorText;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    void releasePainter() {
        if (painter != null) {
            painter.release();
        }
    }

    /**
     * Paints nothing and returns true only while the painter has a paint pending.
     * ChartBitmapThread hands its bitmap to the surface only when this returns false.
     */
    public boolean draw(Canvas canvas, int width, int height, ChartStyle controller, float scale) {
        return painter != null && painter.hasPendingPaint();
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    /** The chart could not be painted: no bitmap, only its error text. */
    public boolean hasError() {
        return !hasBitmap() && errorText != null;
    }

    /** The message shown under (or instead of) the chart: its error or progress text. */
    public String getBottomMessage() {
        return errorText;
    }

    public String describe() {
        return "ChartPaintData[bitmap=" + bitmap + "; errorText=" + errorText + "]";
    }

    /**
     * A plain result cannot take in a newer one; Full overrides this to return true.
     */
    public boolean merge(ChartPaintData next) {
        return false;
    }

    public void prepare(ChartView v, int w, int h, ChartStyle s, float scale) {
    }

    public String hitTest(MotionEvent event, PointF p) {
        return painter.hitTest(event, p);
    }

    boolean isReady() {
        return painter.isReady();
    }

    void applyOverlay(ChartDrawContext ctx) {
        ctx.setDragState(overlay);
    }

    boolean canRender() {
        return painter.canRender();
    }

    public void clear() {
        if (painter != null) {
            painter.clear();
        }
    }

    /**
     * A result whose bitmap is owned and repainted here, on demand, rather than supplied finished.
     */
    public static class Full extends ChartPaintData {
        /**
         * True while the bitmap is stale and must be repainted by prepare.
         */
        private boolean needsPrepare;
        private boolean fillBackground;
        private boolean overlayEnabled;
        private boolean showLabels;

        public Full(final ChartPainter painter, boolean fillBackground, boolean showLabels, boolean canDoCursor) {
            super(null, painter, null);
            this.fillBackground = fillBackground;
            this.overlayEnabled = canDoCursor;
            this.showLabels = showLabels;
            needsPrepare = true;
        }

        @Override
        public boolean draw(Canvas canvas, int w, int h, ChartStyle controller, float scale) {
            // Paints only while the bitmap is stale, across the whole w by h area, with the
            // current overlay and label setting. Otherwise it returns false without touching the
            // canvas.
            boolean paint = needsPrepare;
            if (paint) {
                final ChartModel cp = painter.getModel();
                final ChartDrawContext ctx = new ChartDrawContext(0, 0, w, h, overlayEnabled, cp);
                applyOverlay(ctx);
                ctx.setShowLabels(showLabels);
                painter.paint(canvas, ctx, scale, controller, fillBackground);
                return painter.hasPendingPaint();
            }
            return false;
        }

        @Override
        public boolean hasBitmap() {
            // Always true, so ChartPanel.updateData hands it to the chart view even before any
            // bitmap exists.
            return true;
        }

        @Override
        public String describe() {
            return "ChartPaintData.Full[]";
        }

        @Override
        public boolean merge(ChartPaintData next) {
            // Takes the next result's bitmap only if it exists and is not recycled, keeping its
            // own otherwise, and always schedules a repaint.
            needsPrepare = true;
            Bitmap nextBitmap = next.bitmap;
            if (nextBitmap != null && !nextBitmap.isRecycled()) {
                bitmap = nextBitmap;
            }
            return true;
        }

        @Override
        public Bitmap getBitmap() {
            // Returns no bitmap while a repaint is pending, so a stale image is never shown.
            return needsPrepare ? null : bitmap;
        }

        @Override
        public void prepare(ChartView v, int w, int h, ChartStyle controller, float scale) {
            if (needsPrepare) {
                Canvas c;
                // A new bitmap is made only when none is usable or the size changed; otherwise the
                // old one is wiped and reused.
                if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != w || bitmap.getHeight() != h) {
                    // ARGB_8888 keeps alpha when the style draws its own background, and is also
                    // used on SDK 16; otherwise RGB_565 is used.
                    bitmap = Bitmap.createBitmap(w, h, (controller.isDrawBackground() || Build.VERSION.SDK_INT == 16 ?
                            Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565));
                    c = new Canvas(bitmap);
                } else {
                    Paint bp = new Paint();
                    bp.setColor(controller.isDrawBackground() ? Color.TRANSPARENT : controller.getBackgroundColor());
                    bp.setStyle(Paint.Style.FILL);
                    // The CLEAR mode zeroes every pixel whatever the paint colour.
                    bp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    c = new Canvas(bitmap);
                    c.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), bp);
                }
                // draw's pending-paint result is ignored here. The flag is cleared only after the
                // view has the new bitmap.
                draw(c, w, h, controller, scale);
                v.setImageBitmap(bitmap);
                needsPrepare = false;
            }
        }

        @Override
        public void setOverlay(ChartDragState overlay) {
            super.setOverlay(overlay);
            // A new drag overlay changes the picture, so the next prepare repaints.
            needsPrepare = true;
        }

        @Override
        public void clear() {
            super.clear();
            // After the painter is cleared, the next prepare repaints.
            needsPrepare = true;
        }
    }
}
