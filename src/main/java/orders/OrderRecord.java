package orders;

import messages.FixFields;
import messages.fix.FixTags;

/**
 * One live order of the user's accounts, as the server's orders message (FIX message type l)
 * lists it: the values of its row, read by their FIX tags. A value the row does not carry reads
 * as null.
 */
public class OrderRecord {

    private final FixFields m_fields;

    public OrderRecord(FixFields fields) {
        m_fields = fields;
    }

    public long getOrderId() {
        String id = FixTags.IDENTIFIER.get(m_fields);
        return id != null ? Long.parseLong(id) : 0L;
    }

    public String getConidExchange() {
        return FixTags.CONIDEX.get(m_fields);
    }

    public String getAccount() {
        return FixTags.ACCOUNT.get(m_fields);
    }

    public String getDescription() {
        String description = FixTags.DESCRIPTION.get(m_fields);
        return description != null ? description : FixTags.SYMBOL.get(m_fields);
    }

    public String getCurrency() {
        return FixTags.CURRENCY.get(m_fields);
    }

    /**
     * The side's code: 'B' to buy, 'S' to sell.
     */
    public char getSide() {
        String side = FixTags.SIDE.get(m_fields);
        return side != null && side.startsWith("S") ? 'S' : 'B';
    }

    public String getStatus() {
        return FixTags.STATUS_TEXT.get(m_fields);
    }

    public String getSizeValue() {
        return m_fields.getString(FixTags.QUANTITY.tagId());
    }

    public String getLimitValue() {
        return m_fields.getString(FixTags.LIMIT_PRICE.tagId());
    }

    public String getStopValue() {
        return m_fields.getString(FixTags.STOP_PRICE.tagId());
    }

    public String getContractExtra() {
        return FixTags.SEC_TYPE.get(m_fields);
    }

    /**
     * The order's contract as the order screen opens it (the contract ids, its ConidEx).
     */
    public String getContractExtraDetails() {
        return FixTags.CONIDEX.get(m_fields);
    }

    public String orderTypeCode() {
        return FixTags.ORDER_TYPE.get(m_fields);
    }

    /**
     * The server's text for the order type; null when it sends only the code.
     */
    public String orderTypeDescription() {
        return FixTags.TYPE.get(m_fields);
    }

    public String lastPrice() {
        return FixTags.LAST_PRICE.get(m_fields);
    }

    /**
     * The direction of the last price's change: 1 up, -1 down, 0 unchanged or unknown.
     */
    public int priceDirection() {
        String change = FixTags.CHANGE.get(m_fields);
        try {
            return change != null ? (int) Math.signum(Double.parseDouble(change)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "OrderRecord[" + FixTags.IDENTIFIER.get(m_fields) + " " + getConidExchange() + " " + getStatus() + "]";
    }

    public String getTimeInForce() {
        return FixTags.TIME_IN_FORCE.get(m_fields);
    }

    /**
     * The ids of the fields the order may still change; null when none may.
     */
    public java.util.List<String> getEditableFields() {
        String fields = FixTags.EDITABLE_FIELDS.get(m_fields);
        return fields != null ? java.util.Arrays.asList(fields.split(messages.TagBase.LIST_SEPARATOR)) : null;
    }
}
