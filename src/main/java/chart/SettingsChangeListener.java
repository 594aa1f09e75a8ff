package chart;

import utils.FixGroup;

/**
 * The chart settings a contract offers, by its settings key (its security type): the bar sizes and time periods,
 * whether its charts can show volume and hours outside the regular trading hours, the annotations and volume
 * series they can draw, and the price source and period a chart of it starts with.
 */
public class SettingsChangeListener {

    /** Security types whose trades have no volume (forex quotes) or that trade all day. */
    private static final String CASH = "CASH";

    public FixGroup getBarSizes(String key) {
        return ChartDefaults.barSizes();
    }

    public FixGroup getTimePeriods(String key) {
        return ChartDefaults.periods();
    }

    public boolean isPeriodValid(String key, String period) {
        return period != null && getTimePeriods(key).contains(period);
    }

    /** Every chart may take the hours outside the regular trading hours. */
    public boolean isOutsideRthSupported() {
        return true;
    }

    public boolean isVolumeSupported(String key) {
        return !CASH.equals(key);
    }

    /** The volume series a chart of the key draws under its prices. */
    public FixGroup getVolumes(String key) {
        FixGroup volumes = new FixGroup();
        if (isVolumeSupported(key)) {
            volumes.add("volume");
        }
        return volumes;
    }

    /** The annotations (news, trades) a chart may mark; the app's server sends none. */
    public FixGroup getAnnotations() {
        return new FixGroup();
    }

    /** The price a chart draws: the saved source, else trades (the midpoint for forex, which has no trades). */
    public String getDefaultSource(String key) {
        String saved = ChartDefaults.getSource();
        return saved != null ? saved : CASH.equals(key) ? "MIDPOINT" : "TRADES";
    }

    public String getDefaultPeriod(String key) {
        String period = ChartDefaults.getPeriod();
        return isPeriodValid(key, period) ? period : getTimePeriods(key).getString(0);
    }
}
