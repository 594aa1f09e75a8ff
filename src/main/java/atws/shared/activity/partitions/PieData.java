package atws.shared.activity.partitions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import atws.shared.chart.ChartStyle;

/**
 * The pie of the partitioned portfolio: one slice per partition, sized by its share of the absolute
 * values, drawn in the partition's colour; its legend's texts in the chart style's colours.
 */
public class PieData {
    private final ChartStyle m_chart;
    private final List<PieSlice> m_slices;

    public PieData(ChartStyle chart, List<PieSlice> slices) {
        m_chart = chart;
        m_slices = Collections.unmodifiableList(new ArrayList<>(slices));
    }

    /**
     * Slices for the given captions, values and colours; a total of zero gives no slices.
     */
    public static PieData create(ChartStyle chart, List<String> captions, List<Double> values, List<Integer> colors) {
        double total = 0;
        for (Double value : values) {
            total += Math.abs(value);
        }
        List<PieSlice> slices = new ArrayList<>();
        if (total > 0) {
            for (int i = 0; i < values.size(); i++) {
                slices.add(new PieSlice(Math.abs(values.get(i)) / total, colors.get(i), captions.get(i)));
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
