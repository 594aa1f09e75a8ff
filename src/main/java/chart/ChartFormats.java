package chart;

/**
 * Chart periods offered when the settings name none for a sec type.
 */
public class ChartFormats {
    public static final String DEFAULT = "1d,1w,1m,3m,6m,1y";
}
