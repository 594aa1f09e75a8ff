package chartdata;

import atws.shared.chart.ChartSelectionModel;

import charting.TickSeries;

/**
 * The price series of a chart: its ticks, which tick the crosshair selects, and the closes it draws through.
 */
public class ChartModel extends ChartSelectionModel {

    public ChartModel(TickSeries ticks) {
        super(ticks, true, null);
    }
}
