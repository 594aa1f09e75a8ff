package account2;

/**
 * The side of a leg or trade, by its one-letter code: buy is long, sell is short.
 */
public enum LegSide {
    ALTERNATE('B', true),
    DEFAULT('S', false),
    UNSELECTED('-', false);

    private final char m_code;
    private final boolean m_long;

    LegSide(char code, boolean isLong) {
        m_code = code;
        m_long = isLong;
    }

    public char getCode() {
        return m_code;
    }

    public boolean isLong() {
        return m_long;
    }

    /**
     * The side as a table column shows it.
     */
    public String getColumnText() {
        return this == UNSELECTED ? "" : (m_long ? "BUY" : "SELL");
    }

    /**
     * The side as a detail line shows it.
     */
    public String getDetailText() {
        return this == UNSELECTED ? "" : (m_long ? "Buy" : "Sell");
    }

    /**
     * A combo's side, whose legs carry their own sides and sizes; none of these is.
     */
    public boolean isCombo() {
        return false;
    }

    public boolean hasLegDetails() {
        return isCombo();
    }

    /**
     * @return the side with that code, or null for an unknown code
     */
    public static LegSide fromCode(char code) {
        for (LegSide side : values()) {
            if (side.m_code == code) {
                return side;
            }
        }
        return null;
    }
}
