package atws.shared.activity.liveorders;

import app.order.rules.OrderStatuses;

import java.util.ArrayList;

import atws.shared.AppResources;
import atws.shared.ui.table.OrderRowsView;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableModel;

import control.orders.model.BaseOrdersModel;

import domain.trading.orders.OrdersModel;

/**
 * A list of live orders that a screen's page keeps (the orders of the order screen's contract):
 * the orders model given by setModel lists them and the list's own table shows them, a live order
 * row each (compact rows show the symbol, the status and the fill). The table is made with the
 * list, before any screen: the screen shows getTableModel() in its list view. Subscribed while the
 * page runs, destroyed with it.
 */
public abstract class LiveOrdersBase<T extends BaseOrdersModel> extends BaseLiveOrdersModel<T> implements OrderRowsView.Listener {

    private final OrdersTable m_table = new OrdersTable();

    protected LiveOrdersBase() {
        setAdapter(m_table);
    }

    public TableModel getTableModel() {
        return m_table;
    }

    /**
     * The orders listed: the working ones (not filled, not cancelled).
     */
    protected OrdersModel.OrderStatusFilter getOrderFilter() {
        return new OrdersModel.OrderStatusFilter() {
            @Override
            public boolean accepts(String status) {
                return !OrderStatuses.isDone(status);
            }
        };
    }

    /**
     * The text that tells that no order is listed; none by default.
     */
    public String getEmptyMessage() {
        return null;
    }

    @Override
    public boolean isCompactMode() {
        return m_table.isCompact();
    }

    /**
     * The page ends: the table stops and the orders are dropped.
     */
    public void destroy() {
        m_table.deactivate();
        reset();
        m_table.setRows(new ArrayList<LiveOrderItem>());
    }

    /**
     * The table of the list: its rows are the orders; they take clicks while the options are
     * enabled.
     */
    private class OrdersTable extends TableModel<LiveOrderItem> {
        OrdersTable() {
            super(null, LiveOrdersBase.this, AppResources.LayoutRes.live_orders_row_adv_new,
                    new TableColumn[]{new LiveOrderRowFactory(LiveOrdersBase.this)});
        }

        @Override
        public boolean areAllItemsEnabled() {
            return getOptions().isEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return getOptions().isEnabled();
        }
    }
}
