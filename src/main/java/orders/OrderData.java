package orders;

import contract.ContractId;
import messages.FixFields;
import messages.fix.FixTags;

/**
 * A live order's row as a table shows it: the order's record and the market data the orders
 * message carries with it (last, bid, ask, change), and any column by its FIX tag.
 */
public class OrderData extends OrderRecord {

    private final FixFields m_fields;

    public OrderData(FixFields fields) {
        super(fields);
        m_fields = fields;
    }

    public String getSymbol() {
        return FixTags.SYMBOL.get(m_fields);
    }

    public String getSecType() {
        return getContractExtra();
    }

    /**
     * The text beside the symbol: the listing exchange.
     */
    public String getAddInfo() {
        return FixTags.LISTING_EXCHANGE.get(m_fields);
    }

    /**
     * The contract's details line (expiry, strike, ...).
     */
    public String getContractDetails() {
        return FixTags.DESCRIPTION1.get(m_fields);
    }

    public String getSecondaryText() {
        return FixTags.COMPANY_NAME.get(m_fields);
    }

    /**
     * The side's code ('B' buy, 'S' sell), which picks the row's text colour.
     */
    public Character getTypeCode() {
        return getSide();
    }

    /**
     * The decimal digits of the last price as the server formats it.
     */
    public int getDecimals() {
        String last = getLast();
        int dot = last != null ? last.indexOf('.') : -1;
        return dot < 0 ? 0 : last.length() - dot - 1;
    }

    public String getColumnValue(int columnId) {
        return m_fields.getString(columnId);
    }

    /**
     * The order's contract; null when the row carries no conid.
     */
    public ContractId getContractId() {
        String conidExchange = getConidExchange();
        return conidExchange != null ? new ContractId(conidExchange) : null;
    }

    public String getBid() {
        return FixTags.BID.get(m_fields);
    }

    public String getAsk() {
        return FixTags.ASK.get(m_fields);
    }

    public String getLast() {
        return lastPrice();
    }

    public String getChange() {
        return FixTags.CHANGE.get(m_fields);
    }

    /**
     * The average fill price; null while nothing is filled.
     */
    public String getAvgPrice() {
        return m_fields.getString(FixTags.PRICE_VALUE.tagId());
    }

    /**
     * The orders message carries no trading halt mark, so an order's market shows as trading.
     */
    public boolean isHalted() {
        return false;
    }
}
