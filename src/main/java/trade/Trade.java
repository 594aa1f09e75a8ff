package trade;

import messages.FixFields;
import messages.fix.FixTags;

/**
 * One execution (trade) of the user's accounts, as the server's trades message lists it: the
 * values of one row, read by their FIX tags. A value the row does not carry reads as null.
 */
public class Trade {

    private final FixFields m_fields;

    public Trade(FixFields fields) {
        m_fields = fields;
    }

    public String getTradeId() {
        return FixTags.IDENTIFIER.get(m_fields);
    }

    public String getConid() {
        return FixTags.CONIDEX.get(m_fields);
    }

    public String getAccount() {
        return FixTags.ACCOUNT.get(m_fields);
    }

    public String getName() {
        return FixTags.ACCOUNT_NAME.get(m_fields);
    }

    public String getSymbol() {
        return FixTags.SYMBOL.get(m_fields);
    }

    public String getSubtitle() {
        return FixTags.SUBTITLE.get(m_fields);
    }

    public String getLabel() {
        return FixTags.DISPLAY_NAME.get(m_fields);
    }

    public String getAddInfo() {
        return FixTags.EXCHANGE.get(m_fields);
    }

    public String getDescription() {
        return FixTags.DESCRIPTION.get(m_fields);
    }

    public String getAlternateDescription() {
        return FixTags.DISPLAY_NAME.get(m_fields);
    }

    public String getSecTypeCode() {
        return FixTags.SEC_TYPE.get(m_fields);
    }

    public String getExchange() {
        return FixTags.EXCHANGE.get(m_fields);
    }

    /**
     * The exchange whose settings the row's key takes instead of the shared ones; null when none.
     */
    public String getExchangeOverride() {
        return FixTags.PRIMARY_EXCHANGE.get(m_fields);
    }

    public Character getSide() {
        String side = FixTags.SIDE.get(m_fields);
        return side == null || side.isEmpty() ? null : Character.valueOf(side.charAt(0));
    }

    public String getActionText() {
        return FixTags.ACTION.get(m_fields);
    }

    public String getQuantity() {
        return m_fields.getString(FixTags.QUANTITY.tagId());
    }

    public String getSize() {
        return getQuantity();
    }

    /**
     * The quantity text of a combo trade (its legs' ratio), null for others.
     */
    public String getQuantityText() {
        return m_fields.getString(FixTags.ORDER_SIZE.tagId());
    }

    public String getLegSize() {
        return getQuantityText();
    }

    public String getPrice() {
        return m_fields.getString(FixTags.PRICE_VALUE.tagId());
    }

    public String getPositionValue() {
        return m_fields.getString(FixTags.POSITION_COUNT.tagId());
    }

    public Double getCommission() {
        String amount = FixTags.AMOUNT.get(m_fields);
        return amount == null ? null : Double.valueOf(amount);
    }

    public String getNetAmount() {
        return m_fields.getString(FixTags.TOTAL_COST.tagId());
    }

    public String getRealizedPnl() {
        return FixTags.REALIZED_PNL.get(m_fields);
    }

    public long getTimeMillis() {
        Long time = FixTags.TIME.get(m_fields);
        return time != null ? time.longValue() : 0L;
    }

    public String getExchangeExecId() {
        return getTradeId();
    }

    public String getExchangeOrderId() {
        return FixTags.SERVER_KEY.get(m_fields);
    }

    public String getOrderId() {
        return FixTags.KEY.get(m_fields);
    }

    /**
     * The value of the market-data column of that id (column ids are the FIX tags).
     */
    public String getCellValue(int columnId) {
        return m_fields.getString(columnId);
    }

    @Override
    public String toString() {
        return "Trade[" + getTradeId() + " " + getSymbol() + " " + getSide() + " " + getQuantity() + "@" + getPrice() + "]";
    }
}
