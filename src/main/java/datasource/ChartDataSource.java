package datasource;

import charting.ChartData;

/**
 * What holds the data of a chart being painted.
 */
public interface ChartDataSource {
    ChartData getChartData();
}
