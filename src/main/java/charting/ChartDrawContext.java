package charting;

import chartdata.ChartModel;

/**
 * One paint of a chart: the area it covers, the chart's model, the navigation to apply, and for the crosshair the
 * touched point, the animation's progress and offset; the painter tells back the offset the crosshair's bubble should
 * move to.
 */
public class ChartDrawContext {

    private final int m_left;
    private final int m_top;
    private final int m_width;
    private final int m_height;
    private final boolean m_overlayEnabled;
    private final ChartModel m_model;
    private ChartDragState m_dragState;
    private boolean m_showLabels = true;
    private boolean m_fillEnabled = true;
    private boolean m_crosshair;
    private boolean m_inline;
    private int m_x;
    private int m_y;
    private int m_animationOffset;
    private float m_progress = 1f;
    private int m_targetOffset;

    public ChartDrawContext(int left, int top, int width, int height, boolean overlayEnabled, ChartModel model) {
        m_left = left;
        m_top = top;
        m_width = width;
        m_height = height;
        m_overlayEnabled = overlayEnabled;
        m_model = model;
    }

    public int getLeft() {
        return m_left;
    }

    public int getTop() {
        return m_top;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    public boolean isOverlayEnabled() {
        return m_overlayEnabled;
    }

    public ChartModel getModel() {
        return m_model;
    }

    public ChartDragState getDragState() {
        return m_dragState;
    }

    public void setDragState(ChartDragState dragState) {
        m_dragState = dragState;
    }

    public boolean isShowLabels() {
        return m_showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        m_showLabels = showLabels;
    }

    /** Whether a line series fills the area under it. */
    public boolean isFillEnabled() {
        return m_fillEnabled;
    }

    public void setFillEnabled(boolean fillEnabled) {
        m_fillEnabled = fillEnabled;
    }

    public boolean isCrosshair() {
        return m_crosshair;
    }

    public void setCrosshair(boolean crosshair) {
        m_crosshair = crosshair;
    }

    public boolean isInline() {
        return m_inline;
    }

    public void setInline(boolean inline) {
        m_inline = inline;
    }

    public int getX() {
        return m_x;
    }

    public void setX(int x) {
        m_x = x;
    }

    public int getY() {
        return m_y;
    }

    public void setY(int y) {
        m_y = y;
    }

    public int getAnimationOffset() {
        return m_animationOffset;
    }

    public void setAnimationOffset(int offset) {
        m_animationOffset = offset;
    }

    public float getProgress() {
        return m_progress;
    }

    public void setProgress(float progress) {
        m_progress = progress;
    }

    public int getTargetOffset() {
        return m_targetOffset;
    }

    public void setTargetOffset(int offset) {
        m_targetOffset = offset;
    }
}
