package data.contract;

/**
 * A contract as a watchlist row names it: its conid and exchange.
 */
public class ContractDetails {

    private final int m_conid;
    private final String m_exchange;

    public ContractDetails(int conid, String exchange) {
        m_conid = conid;
        m_exchange = exchange;
    }

    public int getConid() {
        return m_conid;
    }

    public String getExchange() {
        return m_exchange;
    }

    @Override
    public String toString() {
        return m_conid + "@" + m_exchange;
    }
}
