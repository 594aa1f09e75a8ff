package atws.shared.activity.orders;

import account2.Control;
import app.order.rules.OrderData;
import app.order.rules.OrderRow;
import app.order.rules.OrderRulesResponse;
import app.order.rules.OrdersHandler;
import data.model.trades.TradesDataModel;
import messages.FeaturesMessage;
import messages.FixFields;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import orders.OrderRecord;

/**
 * The subscription of an existing order: the server's live orders (type l) are asked for, and the
 * row of this order (its IDENTIFIER) is kept as the order's data; the screen is told each change.
 */
public class OrderSubscriptionHelper {
    private final OrderBaseLogic m_base;
    private final Long m_orderId;
    private final LiveOrderData m_data = new LiveOrderData();
    private volatile OrderHost m_host;
    private volatile boolean m_subscribed;
    private volatile boolean m_statusOnly;

    private final OrdersHandler m_handler = new OrdersHandler() {
        @Override
        public void onMessage(FeaturesMessage message) {
            onOrders(message);
        }
    };

    public OrderSubscriptionHelper(OrderBaseLogic base, Long orderId) {
        m_base = base;
        m_orderId = orderId;
    }

    public void setOrderHost(OrderHost host) {
        m_host = host;
    }

    /**
     * The row of the order, read with the rules given.
     */
    public OrderRow createOrderRow(OrderRulesResponse rules) {
        return new OrderRow.OrderRowWrapper(m_data, rules);
    }

    public LiveOrderData getOrderData() {
        return m_data;
    }

    /**
     * @param statusOnly only the order's status is followed (its values are loaded already)
     */
    public void subscribe(boolean statusOnly) {
        m_statusOnly = statusOnly;
        if (!m_subscribed) {
            m_subscribed = true;
            Control.getInstance().send(new FixMessageBuffer("l"), m_handler);
        }
    }

    /**
     * The screen is away: the changes still update the data, no screen is told.
     */
    public void pause() {
        m_host = null;
    }

    public void unsubscribe() {
        m_subscribed = false;
    }

    private void onOrders(FeaturesMessage message) {
        if (!m_subscribed || m_orderId == null) {
            return;
        }
        for (FixFields row : TradesDataModel.splitRows(message.getFields())) {
            OrderRecord record = new OrderRecord(row);
            if (record.getOrderId() == m_orderId.longValue()) {
                m_data.update(record, m_statusOnly);
                OrderHost host = m_host;
                if (host != null) {
                    host.refreshOrderStatus();
                }
            }
        }
    }

    /**
     * The values of the order's row; none until the first row came.
     */
    public static class LiveOrderData implements OrderData {
        private volatile OrderRecord m_record;
        private volatile String m_status;

        void update(OrderRecord record, boolean statusOnly) {
            if (!statusOnly || m_record == null) {
                m_record = record;
            }
            m_status = record.getStatus();
        }

        public boolean isLoaded() {
            return m_record != null;
        }

        @Override
        public boolean isAvailable() {
            return isLoaded();
        }

        @Override
        public Boolean isLocked() {
            return null;
        }

        @Override
        public Boolean getEnabled() {
            return null;
        }

        @Override
        public Character getFlagCode() {
            return null;
        }

        @Override
        public String getAccountName() {
            return m_record.getAccount();
        }

        @Override
        public Object getLabel() {
            return m_status;
        }

        @Override
        public Object getPriceValue() {
            // the row's price is the display size (DisplaySizeItem); no order message carries one
            return null;
        }

        @Override
        public Object getSideValue() {
            return m_record.getSide();
        }

        @Override
        public Object getOrderSizeValue() {
            return null;
        }

        @Override
        public Number getSizeValue() {
            return number(m_record.getSizeValue());
        }

        @Override
        public Object getLimitValue() {
            return number(m_record.getLimitValue());
        }

        @Override
        public Double getStopValue() {
            return null;
        }

        @Override
        public String getSubValueRText() {
            return null;
        }

        @Override
        public String getQuantityText() {
            return m_record.getSizeValue();
        }

        /**
         * The order type's code.
         */
        @Override
        public String getAccountText() {
            return m_record.orderTypeCode();
        }

        @Override
        public String getAccountCode() {
            return m_record.getAccount();
        }

        @Override
        public Object getSubValueO() {
            return null;
        }

        @Override
        public Number getSubValueP() {
            return null;
        }

        @Override
        public Object getSubValueQ() {
            return null;
        }

        /**
         * The time in force.
         */
        @Override
        public Object getSubValueS() {
            return m_record.getTimeInForce();
        }

        @Override
        public Object getSubValueT() {
            return null;
        }

        @Override
        public Object getSubValueU() {
            return null;
        }

        /**
         * The order's status.
         */
        @Override
        public Object getSubValueV() {
            return m_status;
        }

        @Override
        public Object getSubValueX() {
            return null;
        }

        @Override
        public Boolean isAttachedFlag() {
            return Boolean.FALSE;
        }

        @Override
        public Integer getRequiredMultiple() {
            return null;
        }

        @Override
        public Object getExtraValue() {
            return null;
        }

        @Override
        public Object getPctChangeLimit() {
            return null;
        }

        @Override
        public String getRequiredSizesText() {
            return null;
        }

        @Override
        public Character getPriceTypeCode() {
            return null;
        }

        @Override
        public Double getPctChangeValue() {
            return null;
        }

        @Override
        public Object getEditableFields() {
            return m_record.getEditableFields();
        }

        private static Double number(String text) {
            try {
                return text != null ? Double.valueOf(text) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
