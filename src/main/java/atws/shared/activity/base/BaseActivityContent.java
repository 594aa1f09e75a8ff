package atws.shared.activity.base;

import account2.ContractRecord;

/**
 * The content of a screen: the contract records its parts share (added by key) and its chart; the screen (its
 * listener) gives the surface the chart is drawn on.
 */
public interface BaseActivityContent<T> extends ChartSubscription<T> {

    void addRecord(String key, ContractRecord record);

    /** The screen's layout changed (a chart resized). */
    void updateLayout();

    /** The screen that shows the content. */
    interface Listener {
        /** The surface (an atws.shared.chart.ChartSurface) the chart is drawn on. */
        Object getChartSurface();
    }
}
