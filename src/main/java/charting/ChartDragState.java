package charting;

/**
 * The navigation of a chart, shared by the view and its painter. The view sets the drag (in unscaled pixels, positive
 * when the chart was dragged right, to older ticks) and the zoom; the painter writes back what the last paint found:
 * the plot's width, a tick's width on screen, how far the chart may be dragged either way, and the corrections the view
 * takes once (a drag beyond the ticks, the drag restored from saved state).
 */
public class ChartDragState {

    private float m_dragDx;
    private float m_scale = 1f;
    private int m_initDataSize;
    private int m_initDataOffset;
    private boolean m_moreLoading;
    private float m_autoScrollDistance;

    private int m_plotWidth;
    private float m_screenBarSize;
    private float m_minDrag;
    private float m_maxDrag;
    private float m_minPageSize;
    private float m_maxPageSize;
    private float m_zoomPanFix;
    private float m_initDragRate;
    private float m_initDragDx;

    public synchronized void setNavigation(float dragDx, float scale, int initDataSize, int initDataOffset) {
        m_dragDx = dragDx;
        m_scale = scale;
        m_initDataSize = initDataSize;
        m_initDataOffset = initDataOffset;
    }

    public synchronized float getDragDx() {
        return m_dragDx;
    }

    public synchronized float getScale() {
        return m_scale;
    }

    public synchronized int getInitDataSize() {
        return m_initDataSize;
    }

    public synchronized int getInitDataOffset() {
        return m_initDataOffset;
    }

    public synchronized boolean isMoreLoading() {
        return m_moreLoading;
    }

    public synchronized void setMoreLoading(boolean moreLoading) {
        m_moreLoading = moreLoading;
    }

    /** How far (screen pixels) the chart moves when new ticks come while it follows the latest. */
    public synchronized float getAutoScrollDistance() {
        return m_autoScrollDistance;
    }

    public synchronized void setAutoScrollDistance(float distance) {
        m_autoScrollDistance = distance;
    }

    public synchronized int getPlotWidth() {
        return m_plotWidth;
    }

    public synchronized float getScreenBarSize() {
        return m_screenBarSize;
    }

    public synchronized float getMinDrag() {
        return m_minDrag;
    }

    public synchronized float getMaxDrag() {
        return m_maxDrag;
    }

    public synchronized float getMinPageSize() {
        return m_minPageSize;
    }

    public synchronized float getMaxPageSize() {
        return m_maxPageSize;
    }

    /** The drag the view must take back because the chart was dragged beyond its ticks; read once. */
    public synchronized float getZoomPanFix() {
        float fix = m_zoomPanFix;
        m_zoomPanFix = 0;
        return fix;
    }

    /** The drag restored from saved state, in pixels of the plot's width; read once. */
    public synchronized float getInitDragDx() {
        float dx = m_initDragDx;
        m_initDragDx = 0;
        return dx;
    }

    public synchronized void setInitDragRate(float rate) {
        m_initDragRate = rate;
    }

    /** What a paint found: the plot's width, a tick's width, the drag limits and the correction of the drag. */
    public synchronized void setGeometry(int plotWidth, float screenBarSize, float minDrag, float maxDrag, float zoomPanFix) {
        m_plotWidth = plotWidth;
        m_screenBarSize = screenBarSize;
        m_minDrag = minDrag;
        m_maxDrag = maxDrag;
        m_zoomPanFix += zoomPanFix;
        if (m_initDragRate != 0 && plotWidth > 0) {
            m_initDragDx = m_initDragRate * plotWidth;
            m_initDragRate = 0;
        }
    }

    public synchronized void setPageSizes(float minPageSize, float maxPageSize) {
        m_minPageSize = minPageSize;
        m_maxPageSize = maxPageSize;
    }
}
