package atws.shared.activity.partitions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import atws.shared.chart.ChartStyle;

/**
 * The pie of a portfolio section: one slice per subsection, sized by its share of the absolute
 * values, drawn in the chart style's colours.
 */
public class PieData {
    private static final int[] COLORS = {0xFF1E6FD9, 0xFFF29900, 0xFF1E8E3E, 0xFFD93025, 0xFF9334E6, 0xFF12B5CB, 0xFF795548, 0xFF5F6368};

    private final ChartStyle m_chart;
    private final List<PieSlice> m_slices;

    public PieData(ChartStyle chart, List<PieSlice> slices) {
        m_chart = chart;
        m_slices = Collections.unmodifiableList(new ArrayList<>(slices));
    }

    /**
     * Slices for the given captions and values; a total of zero gives no slices.
     */
    public static PieData create(ChartStyle chart, List<String> captions, List<Double> values) {
        double total = 0;
        for (Double value : values) {
            total += Math.abs(value);
        }
        List<PieSlice> slices = new ArrayList<>();
        if (total > 0) {
            for (int i = 0; i < values.size(); i++) {
                slices.add(new PieSlice(Math.abs(values.get(i)) / total, COLORS[i % COLORS.length], captions.get(i)));
            }
        }
        return new PieData(chart, slices);
    }

    public ChartStyle getChart() {
        return m_chart;
    }

    public List<PieSlice> getSlices() {
        return m_slices;
    }
}
