package charting;

/**
 * The base of the chart rules that pick bar sizes and periods.
 */
public class ChartConstants {
}
