/*
 * Builds a LiveOrdersDataModel for an optional contract and list of child order ids, and filters
 * the rows it passes on. The Settings object decides for each row whether open or filled orders
 * are listed, and onOrdersChanged applies that choice before the base class sees the list. start
 * and stop subscribe the model and unsubscribe it.
 */
package atws.shared.activity.liveorders;

import java.util.ArrayList;
import java.util.List;

import contract.ContractId;

import control.orders.model.LiveOrderOptions;
import control.orders.model.LiveOrdersDataModel;
import control.orders.model.OrderRow;

public class LiveOrdersModel extends BaseLiveOrdersModel<LiveOrdersDataModel> {

    protected String getModelKey() {
        return "c\u001eo";
    }

    public Integer getOrderId() {
        return getModel().getOrderId();
    }

    /**
     * Which orders the model lists: the open ones, the filled ones (both by default).
     */
    public static class Settings {
        private boolean m_includeOpen = true;
        private boolean m_includeFilled = true;

        public void setIncludeOpen(boolean includeOpen) {
            m_includeOpen = includeOpen;
        }

        public void setIncludeFilled(boolean includeFilled) {
            m_includeFilled = includeFilled;
        }

        boolean accepts(OrderRow row) {
            // Only the exact status Filled counts as filled; every other status, including null,
            // is treated as open.
            boolean filled = "Filled".equals(row.getOrderData().getStatus());
            return filled ? m_includeFilled : m_includeOpen;
        }
    }

    private final Settings m_settings = new Settings();

    public Settings getSettings() {
        return m_settings;
    }

    @Override
    public void onOrdersChanged(List<OrderRow> rows) {
        // A new list is built, so the caller's list stays unchanged; with both flags off, the base
        // class receives an empty list.
        List<OrderRow> listed = new ArrayList<>();
        for (OrderRow row : rows) {
            if (m_settings.accepts(row)) {
                listed.add(row);
            }
        }
        super.onOrdersChanged(listed);
    }

    /** The model asks for the orders and follows them. */
    public void start() {
        subscribe();
    }

    public void stop() {
        unsubscribe();
    }

    protected LiveOrdersModel(Integer id, List<Integer> orderIds, int userPrecautionOptionDefault) {
        // A null id passes a null ContractId on; otherwise the id becomes a ContractId with a null
        // second argument.
        this(id != null ? new ContractId(id.intValue(), null) : null, orderIds, userPrecautionOptionDefault);
    }

    public LiveOrdersModel(ContractId ci, List<Integer> childOrderIds) {
        this(ci, childOrderIds, LiveOrderOptions.defaultOption);
    }

    private LiveOrdersModel(ContractId ci, List<Integer> childOrderIds, int userPrecautionOptionDefault) {
        // getColumns and getModelKey run inside the constructor, so an override must not rely on
        // fields of a subclass.
        setModel(new LiveOrdersDataModel(this, this, ci, getColumns(), childOrderIds,
                userPrecautionOptionDefault, getModelKey()));
    }
}
