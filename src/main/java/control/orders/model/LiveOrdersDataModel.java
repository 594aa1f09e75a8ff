package control.orders.model;

import java.util.List;

import contract.ContractId;
import orders.OrderData;

/**
 * The live orders of one contract, or of all contracts when none is given.
 */
public class LiveOrdersDataModel extends BaseOrdersModel {
    private final ContractId m_contractId;

    /**
     * @param columns the table's columns, @param fieldIds the order fields the screen shows: the
     *        server sends every field of an order's row
     * @param precautionOption the user's precaution option, @param key the model's key
     */
    public LiveOrdersDataModel(OrdersModelListener listener, OrderRowFactory rowFactory, ContractId contractId,
                               List<?> columns, List<Integer> fieldIds, int precautionOption, String key) {
        super(listener, rowFactory);
        m_contractId = contractId;
    }

    @Override
    protected boolean accepts(OrderData data) {
        if (m_contractId == null) {
            return true;
        }
        ContractId orderContract = data.getContractId();
        return orderContract != null && orderContract.getConid() == m_contractId.getConid();
    }

    /**
     * The id of the first order listed; null while there is none.
     */
    public Integer getOrderId() {
        List<OrderRow> orders = getOrders();
        return orders.isEmpty() ? null : Integer.valueOf((int) orders.get(0).getOrderData().getOrderId());
    }
}
