package account;

/**
 * The allocation method of a group order, by its one-letter code.
 */
public enum ConversionMode {
    PctChange('P'),
    NetLiq('N'),
    AvailableEquity('A'),
    EqualQuantity('E');

    private final char m_code;

    ConversionMode(char code) {
        m_code = code;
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
        return java.util.Arrays.asList(values());
    }
}
