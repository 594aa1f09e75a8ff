package account;

/**
 * The allocation method of a group order, by its one-letter code.
 */
public enum ConversionMode {
    PctChange('P', "Percent Change"),
    NetLiq('N', "Net Liquidation"),
    AvailableEquity('A', "Available Equity"),
    EqualQuantity('E', "Equal Quantity"),
    /** A method the form does not know (an unknown code or text). */
    INVALID('?', "");

    private final char m_code;
    private final String m_text;

    ConversionMode(char code, String text) {
        m_code = code;
        m_text = text;
    }

    /**
     * The method's name as the order form shows it.
     */
    public String getText() {
        return m_text;
    }

    /**
     * @return the method of that name, or null for no known one
     */
    public static ConversionMode fromString(String text) {
        for (ConversionMode mode : values()) {
            if (mode != INVALID && mode.m_text.equals(text)) {
                return mode;
            }
        }
        return null;
    }

    public static ConversionMode fromChar(char code) {
        return fromCode(code);
    }

    public char getCode() {
        return m_code;
    }

    /**
     * @return the mode with that code, or null for an unknown code
     */
    public static ConversionMode fromCode(char code) {
        for (ConversionMode mode : values()) {
            if (mode.m_code == code) {
                return mode;
            }
        }
        return null;
    }

    // the names the order entry form calls
    public char code() {
        return m_code;
    }

    /**
     * The methods a group order may choose.
     */
    public static java.util.List<ConversionMode> choices() {
        return java.util.Arrays.asList(PctChange, NetLiq, AvailableEquity, EqualQuantity);
    }
}
