/*
 * Live orders list limited to one contract. The constructor builds an orders model for the given
 * conid and integer list, using the shared order filter and the contract orders type, and switches
 * the table to compact form.
 */
package atws.activity.contractdetails;

import atws.app.R;
import atws.shared.activity.liveorders.LiveOrdersBase;
import atws.shared.resources.StringResources;

import domain.trading.orders.OrdersModel;
import domain.trading.orders.OrdersType;

import java.util.List;

public class ContractOrdersFragment extends LiveOrdersBase<OrdersModel> {
    public ContractOrdersFragment(Long conid, List<Integer> con) {
        setModel(new OrdersModel(this, this, conid, getOrderFilter(), con, OrdersType.CONTRACT));
        getTableModel().setCompact(true);
    }

    @Override
    public String getEmptyMessage() {
        return StringResources.getString(R.string.NO_ORDERS);
    }
}
