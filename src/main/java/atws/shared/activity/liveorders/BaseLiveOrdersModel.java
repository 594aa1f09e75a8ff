package atws.shared.activity.liveorders;

import java.util.ArrayList;
import java.util.List;

import atws.shared.ui.table.TableModel;

import control.orders.model.BaseOrdersModel;
import control.orders.model.OrderRow;
import control.orders.model.OrderRowFactory;

import orders.OrderData;

/**
 * The live orders of a table: its orders model's rows, a LiveOrderItem an order, shown by the
 * table adapter given.
 */
public abstract class BaseLiveOrdersModel<T extends BaseOrdersModel> extends ModelBoundRow<T> implements OrderRowFactory, LiveOrdersSource {

    private final List<LiveOrderItem> m_orders = new ArrayList<>();
    private final Options m_options = new Options();
    private TableModel m_adapter;

    public void setAdapter(TableModel adapter) {
        m_adapter = adapter;
        if (adapter != null) {
            adapter.setCompact(m_options.isCompact());
        }
    }

    /**
     * How the table shows the orders (set before the table is bound).
     */
    public Options getOptions() {
        return m_options;
    }

    public void subscribe() {
        getModel().subscribe();
    }

    public void unsubscribe() {
        getModel().unsubscribe();
    }

    /**
     * The orders are dropped and the model stops taking changes; the next subscribe lists them again.
     */
    public void reset() {
        unsubscribe();
        synchronized (m_orders) {
            m_orders.clear();
        }
    }

    /**
     * The column ids the table shows; the orders model lists every field of an order.
     */
    protected List<Integer> getColumns() {
        return new ArrayList<>();
    }

    public List<LiveOrderItem> getOrders() {
        synchronized (m_orders) {
            return new ArrayList<>(m_orders);
        }
    }

    @Override
    public OrderRow createOrderRow(OrderData data, OrderRow parent) {
        return new LiveOrderItem(data, parent);
    }

    @Override
    public void onOrdersChanged(List<OrderRow> rows) {
        synchronized (m_orders) {
            m_orders.clear();
            for (OrderRow row : rows) {
                m_orders.add((LiveOrderItem) row);
            }
        }
        final TableModel adapter = m_adapter;
        if (adapter != null) {
            final List<LiveOrderItem> orders = getOrders();
            runOnUi(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    adapter.setRows(orders);
                    adapter.onRefresh();
                }
            });
        }
    }

    /**
     * The table's display options: changed rows are highlighted; compact rows; the rows take clicks
     * while enabled.
     */
    public static class Options {
        private boolean m_highlightEnabled;
        private boolean m_compact;
        private boolean m_enabled = true;

        public boolean isEnabled() {
            return m_enabled;
        }

        public void setEnabled(boolean enabled) {
            m_enabled = enabled;
        }

        public boolean isHighlightEnabled() {
            return m_highlightEnabled;
        }

        public void setHighlightEnabled(boolean highlightEnabled) {
            m_highlightEnabled = highlightEnabled;
        }

        public boolean isCompact() {
            return m_compact;
        }

        public void setCompact(boolean compact) {
            m_compact = compact;
        }
    }
}
