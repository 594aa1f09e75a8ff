package atws.shared.activity.mta;

import android.app.Dialog;

import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import conditions.ConditionData;

/**
 * The trading assistant's page, as its screen's controller uses it.
 */
public interface MtaPresenterApi {
    ConditionData getCondition();

    Boolean getDialogResult(int dialogId);

    void setDialogResult(int dialogId, Boolean success);

    void onContractSelected(ContractSelectedParcelable contract);

    void requestRun(boolean force, Runnable originalRequest);

    void resetConditions();

    Dialog createDialog();
}
