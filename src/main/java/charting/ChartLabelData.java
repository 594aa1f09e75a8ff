package charting;

import java.util.List;

/**
 * The bar-size labels drawn over a chart: the labels, the one selected, and the room they took when last drawn.
 */
public class ChartLabelData {

    private String m_barSize;
    private List<String> m_labels;
    private int m_labelsHeight;
    private int m_labelsWidth;

    public ChartLabelData(String barSize) {
        m_barSize = barSize;
    }

    public ChartLabelData(String barSize, List<String> labels) {
        m_barSize = barSize;
        m_labels = labels;
    }

    public String getBarSize() {
        return m_barSize;
    }

    public void setBarSize(String barSize) {
        m_barSize = barSize;
    }

    public List<String> getLabels() {
        return m_labels;
    }

    public void setLabels(List<String> labels) {
        m_labels = labels;
    }

    public int getLabelsHeight() {
        return m_labelsHeight;
    }

    public void setLabelsHeight(int height) {
        m_labelsHeight = height;
    }

    public int getLabelsWidth() {
        return m_labelsWidth;
    }

    public void setLabelsWidth(int width) {
        m_labelsWidth = width;
    }
}
