package domain.trading.orders;

import java.util.List;

import control.orders.model.BaseOrdersModel;
import control.orders.model.OrderRowFactory;
import control.orders.model.OrdersModelListener;
import orders.OrderData;

/**
 * The live orders of one contract (OrdersType.CONTRACT), those whose status the filter takes.
 */
public class OrdersModel extends BaseOrdersModel {
    private final Long m_conid;
    private final OrderStatusFilter m_filter;
    private final OrdersType m_type;

    /**
     * Takes an order by its status.
     */
    public interface OrderStatusFilter {
        boolean accepts(String status);
    }

    /**
     * @param fieldIds the order fields the screen shows: the server sends every field of an order's row
     */
    public OrdersModel(OrdersModelListener listener, OrderRowFactory rowFactory, Long conid, OrderStatusFilter filter,
                       List<Integer> fieldIds, OrdersType type) {
        super(listener, rowFactory);
        m_conid = conid;
        m_filter = filter;
        m_type = type;
    }

    @Override
    protected boolean accepts(OrderData data) {
        if (m_filter != null && !m_filter.accepts(data.getStatus())) {
            return false;
        }
        return m_type != OrdersType.CONTRACT
            || (data.getContractId() != null && m_conid != null && data.getContractId().getConid() == m_conid.longValue());
    }
}
