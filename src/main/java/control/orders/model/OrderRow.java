package control.orders.model;

import account2.OrderRuleSet;

import control.Price;
import control.PriceRule;

import data.table.TableRow;

import orders.OrderData;
import orders.OrderRecord;

/**
 * One order of a live orders table: its data, and the order it is attached to (null for a top
 * order), by which it is indented.
 */
public class OrderRow extends TableRow<Long, OrderData> {
    /** The status colours; the status view draws a cross for CANCELLED and a check for FILLED. */
    public static final int CANCELLED_COLOR = 0xFFAA0000;
    public static final int FILLED_COLOR = 0xFF000000;
    public static final int WORKING_COLOR = 0xFF00AA00;
    public static final int PENDING_COLOR = 0xFF0066CC;

    private final OrderData m_orderData;
    private final OrderRow m_parent;

    public OrderRow(OrderData orderData, OrderRow parent) {
        m_orderData = orderData;
        m_parent = parent;
    }

    public OrderData getOrderData() {
        return m_orderData;
    }

    public OrderRecord getOrderRecord() {
        return m_orderData;
    }

    public OrderRecord getOrder() {
        return m_orderData;
    }

    /** The row of the order: its id. */
    @Override
    public Long getRowId() {
        return m_orderData.getOrderId();
    }

    @Override
    public String getLabel() {
        return getSymbol();
    }

    /**
     * The market data priority of the row's cells: the orders share one.
     */
    public int getPriority() {
        return 0;
    }

    public OrderRow getParent() {
        return m_parent;
    }

    /**
     * 0 for a top order, one more per order it is attached to.
     */
    public int getLevel() {
        return m_parent == null ? 0 : m_parent.getLevel() + 1;
    }

    public String getStatus() {
        return m_orderData.getStatus();
    }

    public String getSymbol() {
        return m_orderData.getSymbol();
    }

    public String getFullName() {
        return m_orderData.getDescription();
    }

    public String getContractDetails() {
        return m_orderData.getContractDetails();
    }

    /**
     * What the order does, and on what: e.g. "BUY 100 MSFT LMT 1.25".
     */
    public String getDescription() {
        StringBuilder description = new StringBuilder(m_orderData.getSide() == 'S' ? "SELL" : "BUY");
        append(description, m_orderData.getSizeValue());
        append(description, m_orderData.getSymbol());
        append(description, m_orderData.orderTypeCode());
        append(description, price(m_orderData.getLimitValue()));
        return description.toString();
    }

    /**
     * A price of the order as the row's market prices are written: by the rule of their decimals. The order's prices
     * come as numbers (LIMIT_PRICE, PRICE_VALUE: 398.0 for 398.00), the market's as the server writes them.
     */
    private String price(String value) {
        Price price = value != null && m_orderData.getLast() != null
                ? new PriceRule(OrderRuleSet.of(m_orderData.getDecimals(), null)).parse(value) : null;
        return price != null ? price.toString() : value;
    }

    /**
     * The size, and the average price once filled: "100" or "100 @ 1.25".
     */
    public String getFillText() {
        StringBuilder fill = new StringBuilder();
        append(fill, m_orderData.getSizeValue());
        String avgPrice = price(m_orderData.getAvgPrice());
        if (avgPrice != null) {
            append(fill, "@ " + avgPrice);
        }
        return fill.toString();
    }

    /**
     * The status with the fill (the compact row's one line): "Filled 100 @ 1.25".
     */
    public String getFillLabel() {
        StringBuilder label = new StringBuilder();
        append(label, m_orderData.getStatus());
        append(label, getFillText());
        return label.toString();
    }

    /**
     * The colour of the order's status mark.
     */
    public int getStatusColor() {
        return getStatusColor(m_orderData.getStatus());
    }

    /**
     * The colour of an order status's mark.
     */
    public static int getStatusColor(String status) {
        if ("Filled".equals(status)) {
            return FILLED_COLOR;
        }
        if ("Cancelled".equals(status) || "Inactive".equals(status)) {
            return CANCELLED_COLOR;
        }
        if ("Submitted".equals(status)) {
            return WORKING_COLOR;
        }
        return PENDING_COLOR;
    }

    private static void append(StringBuilder text, String part) {
        if (part != null && part.length() > 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(part);
        }
    }

    /**
     * A text of the app's resources by its id; an order row has no texts by key.
     */
    public String resolve(int resourceId, atws.shared.text.ResourceKey key) {
        return resourceId != 0 ? atws.shared.resources.StringResources.getString(resourceId) : null;
    }
}
