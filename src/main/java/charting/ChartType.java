package charting;

/**
 * How a chart draws its ticks: a line through the closes, or a bar or candle from open to close for each tick.
 */
public enum ChartType {
    LINE, BAR, CANDLE;

    /** The chart type a server code names ("L", "B", "C" or the name); a line when it names none. */
    public static ChartType fromCode(String code) {
        if (code != null) {
            for (ChartType type : values()) {
                if (type.name().equalsIgnoreCase(code) || type.name().substring(0, 1).equalsIgnoreCase(code)) {
                    return type;
                }
            }
        }
        return LINE;
    }
}
