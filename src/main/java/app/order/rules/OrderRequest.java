package app.order.rules;

import java.util.ArrayList;
import java.util.List;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * An order as the order entry form builds it, with its attached orders, for a preview or to place.
 * A null value is not sent.
 */
public class OrderRequest {
    private final String m_account;
    private final String m_contractSpec;
    private final char m_side;
    private final Integer m_quantity;
    private final Integer m_displaySize;
    private final String m_orderType;
    private final Double m_limitPrice;
    private final Double m_auxPrice;
    private final Double m_offset;
    private final Double m_percentOffset;
    private final Double m_trailingAmount;
    private final String m_tif;
    private final String m_exchange;
    private final String m_currency;
    private final Long m_conid;
    private final Boolean m_outsideRth;
    private final Character m_optAccount;
    private final String m_orderRef;
    private final Long m_parentId;
    private final Boolean m_whatIf;
    private final Double m_limitOffset;
    private final String m_trailingUnit;
    private String m_conidText;
    private Character m_allocationMethod;
    private Double m_allocationPercent;
    private String m_origin;
    private Long m_orderId;
    private final List<OrderRequest> m_attachedOrders = new ArrayList<OrderRequest>();

    public OrderRequest(String account, String contractSpec, char side, Integer quantity, Integer displaySize, String orderType,
                        Double limitPrice, Double auxPrice, Double offset, Double percentOffset, Double trailingAmount, String tif,
                        String exchange, String currency, Long conid, Boolean outsideRth, Character optAccount, String orderRef,
                        Long parentId, Boolean whatIf, Double limitOffset, String trailingUnit) {
        m_account = account;
        m_contractSpec = contractSpec;
        m_side = side;
        m_quantity = quantity;
        m_displaySize = displaySize;
        m_orderType = orderType;
        m_limitPrice = limitPrice;
        m_auxPrice = auxPrice;
        m_offset = offset;
        m_percentOffset = percentOffset;
        m_trailingAmount = trailingAmount;
        m_tif = tif;
        m_exchange = exchange;
        m_currency = currency;
        m_conid = conid;
        m_outsideRth = outsideRth;
        m_optAccount = optAccount;
        m_orderRef = orderRef;
        m_parentId = parentId;
        m_whatIf = whatIf;
        m_limitOffset = limitOffset;
        m_trailingUnit = trailingUnit;
    }

    /**
     * An order attached to a parent (profit taker or stop loss): the parent's account, contract and
     * quantity, its own type, side, prices and time in force.
     */
    public static OrderRequest attachedOrder(String account, String contractSpec, Integer quantity, String exchange, String currency,
                                             Long parentId, OrderType orderType, char side, double price, double auxPrice,
                                             String orderRef, String conidText, String tif, Boolean whatIf, Boolean outsideRth) {
        OrderRequest order = new OrderRequest(account, contractSpec, side, quantity, null, orderType != null ? orderType.getCode() : null,
                price != 0.0 ? Double.valueOf(price) : null, auxPrice != 0.0 ? Double.valueOf(auxPrice) : null, null, null, null, tif,
                exchange, currency, null, outsideRth, null, orderRef, parentId, whatIf, null, null);
        order.m_conidText = conidText;
        return order;
    }

    public void addAttachedOrder(OrderRequest order) {
        m_attachedOrders.add(order);
    }

    public List<OrderRequest> attachedOrders() {
        return m_attachedOrders;
    }

    public void setAllocationMethod(Character method) {
        m_allocationMethod = method;
    }

    public void setAllocationPercent(Double percent) {
        m_allocationPercent = percent;
    }

    public void setOrigin(String origin) {
        m_origin = origin;
    }

    public String account() {
        return m_account;
    }

    public String contractSpec() {
        return m_contractSpec;
    }

    public Character side() {
        return m_side;
    }

    public Integer quantity() {
        return m_quantity;
    }

    public Integer displaySize() {
        return m_displaySize;
    }

    public String orderType() {
        return m_orderType;
    }

    public Double limitPrice() {
        return m_limitPrice;
    }

    public Double auxPrice() {
        return m_auxPrice;
    }

    public Double offset() {
        return m_offset;
    }

    public Double percentOffset() {
        return m_percentOffset;
    }

    public Double trailingAmount() {
        return m_trailingAmount;
    }

    public String tif() {
        return m_tif;
    }

    public String exchange() {
        return m_exchange;
    }

    public String currency() {
        return m_currency;
    }

    public Long conid() {
        return m_conid;
    }

    /**
     * The contract id as text: the id of an attached order's parent.
     */
    public String conidText() {
        return m_conidText != null ? m_conidText : m_conid != null ? m_conid.toString() : null;
    }

    public Boolean outsideRth() {
        return m_outsideRth;
    }

    public Character optAccount() {
        return m_optAccount;
    }

    public String orderRef() {
        return m_orderRef;
    }

    public Long parentId() {
        return m_parentId;
    }

    public Boolean whatIf() {
        return m_whatIf;
    }

    public Double limitOffset() {
        return m_limitOffset;
    }

    public String trailingUnit() {
        return m_trailingUnit;
    }

    public Character allocationMethod() {
        return m_allocationMethod;
    }

    public Double allocationPercent() {
        return m_allocationPercent;
    }

    public String origin() {
        return m_origin;
    }

    /**
     * The working order this request modifies; null for a new order.
     */
    public void setOrderId(Long orderId) {
        m_orderId = orderId;
    }

    public Long orderId() {
        return m_orderId;
    }

    /**
     * Writes the order into a preview ("q") or order ("CL") message: its contract (CONIDEX), side,
     * quantity, type, limit and stop prices, time in force, display size and account.
     */
    public void fill(FixMessageBuffer message) {
        addIfSet(message, FixTags.CONIDEX, m_contractSpec != null ? m_contractSpec : conidText());
        addIfSet(message, FixTags.SIDE, String.valueOf(m_side));
        addIfSet(message, FixTags.QUANTITY, m_quantity);
        addIfSet(message, FixTags.ORDER_TYPE, m_orderType);
        addIfSet(message, FixTags.LIMIT_PRICE, m_limitPrice);
        addIfSet(message, FixTags.STOP_PRICE, m_auxPrice);
        addIfSet(message, FixTags.TIME_IN_FORCE, m_tif);
        addIfSet(message, FixTags.DISPLAY_SIZE, m_displaySize != null ? m_displaySize.toString() : null);
        addIfSet(message, FixTags.ACCOUNT, m_account);
    }

    private static void addIfSet(FixMessageBuffer message, FixTags.Definition<?> tag, Object value) {
        if (value != null) {
            message.add(tag.value(value));
        }
    }
}
