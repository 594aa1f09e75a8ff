package atws.shared.activity.base;

import account2.ContractRecord;

import chart.ChartData;

/**
 * A screen's subscription that draws a chart of its contract record: it asks for the chart (the current request,
 * updated from the record), selects a tab (a bar size or period) of it, or resets it.
 */
public interface ChartSubscription<T> extends ChartHost {

    Object getRecord();

    ChartData getCurrentRequest();

    /** Applies the record (its contract) to the request. */
    void update(ChartData request, ContractRecord record);

    void requestChart();

    /** The user picked a tab of the chart: a bar size or a period. */
    void selectSymbol(String symbol);

    /** Asks for the chart again from its start. */
    void reset();
}
