package atws.shared.activity.liveorders;

import java.util.List;

import contract.ContractId;

import control.orders.model.LiveOrderOptions;
import control.orders.model.LiveOrdersDataModel;

public class LiveOrdersModel extends BaseLiveOrdersModel<LiveOrdersDataModel> {

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are set.
     */
    protected String getModelKey() {
        return "c\u001eo";
    }

    public Integer getOrderId() {
        return getModel().getOrderId();
    }

    protected LiveOrdersModel(Integer id, List<Integer> orderIds, int userPrecautionOptionDefault) {
        // A null id gives a null contract id.
        this(id != null ? new ContractId(id.intValue(), null) : null, orderIds, userPrecautionOptionDefault);
    }

    public LiveOrdersModel(ContractId ci, List<Integer> childOrderIds) {
        // Uses the default precaution option.
        this(ci, childOrderIds, LiveOrderOptions.defaultOption);
    }

    private LiveOrdersModel(ContractId ci, List<Integer> childOrderIds, int userPrecautionOptionDefault) {
        setModel(new LiveOrdersDataModel(this, this, ci, getColumns(), childOrderIds,
                userPrecautionOptionDefault, getModelKey()));
    }
}
