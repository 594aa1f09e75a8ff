package atws.shared.activity.base;

/**
 * A page that hosts parts of its screen: the chart host among them.
 */
public interface ActivityHost {

    ChartHost getChartHost();
}
