package conditions;

/**
 * How a price condition reads the price that triggers it (its code on the wire and its name).
 */
public enum MethodType {
    DEFAULT("0", "Default"),
    DOUBLE_BID_ASK("1", "Double bid/ask"),
    LAST("2", "Last"),
    DOUBLE_LAST("3", "Double last"),
    BID_ASK("4", "Bid/ask"),
    LAST_OR_BID_ASK("7", "Last or bid/ask"),
    MIDPOINT("8", "Mid-point");

    private final String m_code;
    private final String m_name;

    MethodType(String code, String name) {
        m_code = code;
        m_name = name;
    }

    public String code() {
        return m_code;
    }

    public static MethodType[] displayValues() {
        return values();
    }

    /**
     * The method of that code; DEFAULT for an unknown one.
     */
    public static MethodType fromCode(String code) {
        for (MethodType type : values()) {
            if (type.m_code.equals(code)) {
                return type;
            }
        }
        return DEFAULT;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
