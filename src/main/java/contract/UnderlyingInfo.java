package contract;

/**
 * A contract's underlying as its record names it: the underlying's symbol and sec type.
 */
public class UnderlyingInfo {
    private final String m_symbol;
    private final String m_secType;

    public UnderlyingInfo(String symbol, String secType) {
        m_symbol = symbol;
        m_secType = secType;
    }

    public String getSymbol() {
        return m_symbol;
    }

    public String getSecType() {
        return m_secType;
    }
}
