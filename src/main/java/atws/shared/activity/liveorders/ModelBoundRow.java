/*
 * Table row that ties the subscription of an orders model to its own activation: activating
 * subscribes, and deactivating runs the base step and then unsubscribes. setModel must be called
 * before activation, because a null model throws there.
 */
package atws.shared.activity.liveorders;

import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TableRow;

import control.orders.model.BaseOrdersModel;
import control.orders.model.OrdersModelListener;

public abstract class ModelBoundRow<T extends BaseOrdersModel> extends TableRow implements OrdersModelListener {

    private T model;

    public T getModel() {
        return model;
    }

    protected void setModel(T model) {
        this.model = model;
    }

    protected ModelBoundRow() {
        // The row starts with no table.
        this(null);
    }

    private ModelBoundRow(TableModel table) {
        super(table);
    }

    @Override
    public void onActivate() {
        model.subscribe();
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
        model.unsubscribe();
    }
}
