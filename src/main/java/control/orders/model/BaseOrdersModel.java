package control.orders.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account2.Control;
import app.order.rules.OrdersHandler;
import data.model.trades.TradesDataModel;
import messages.FeaturesMessage;
import messages.FixFields;
import messages.FixMessageBuffer;
import orders.OrderData;

/**
 * The live orders of the user's accounts (the server's orders stream, FIX message type l) that a
 * model keeps: the server lists every order first, then sends each order again as it changes. An
 * order the model does not take (another contract, ...) is dropped from its rows.
 */
public abstract class BaseOrdersModel {
    private final OrdersModelListener m_listener;
    private final OrderRowFactory m_rowFactory;
    private final Map<Long, OrderRow> m_rows = new LinkedHashMap<>();
    private volatile boolean m_subscribed;

    private final OrdersHandler m_handler = new OrdersHandler() {
        @Override
        public void onMessage(FeaturesMessage message) {
            onOrders(message);
        }
    };

    protected BaseOrdersModel(OrdersModelListener listener, OrderRowFactory rowFactory) {
        m_listener = listener;
        m_rowFactory = rowFactory;
    }

    /**
     * True for the orders this model lists.
     */
    protected abstract boolean accepts(OrderData data);

    public void subscribe() {
        if (!m_subscribed) {
            m_subscribed = true;
            Control.getInstance().send(new FixMessageBuffer("l"), m_handler);
        }
    }

    /**
     * The changes that still come are not taken; the rows stay until the next subscribe.
     */
    public void unsubscribe() {
        m_subscribed = false;
    }

    public boolean isSubscribed() {
        return m_subscribed;
    }

    public List<OrderRow> getOrders() {
        synchronized (m_rows) {
            return new ArrayList<>(m_rows.values());
        }
    }

    void onOrders(FeaturesMessage message) {
        if (!m_subscribed) {
            return;
        }
        synchronized (m_rows) {
            for (FixFields fields : TradesDataModel.splitRows(message.getFields())) {
                OrderData data = new OrderData(fields);
                if (accepts(data)) {
                    m_rows.put(data.getOrderId(), m_rowFactory.createOrderRow(data, null));
                } else {
                    m_rows.remove(data.getOrderId());
                }
            }
        }
        m_listener.onOrdersChanged(getOrders());
    }
}
