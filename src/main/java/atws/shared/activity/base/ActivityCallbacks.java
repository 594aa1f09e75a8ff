package atws.shared.activity.base;

import android.app.Activity;

import account2.ContractRecord;
import contract.ContractId;

/**
 * The contract subscription of a page, bound to the contract the page shows.
 */
public class ActivityCallbacks<T extends Activity> extends ActivitySubscriptionImpl<T> {

    public ActivityCallbacks(PageType<?> owner, boolean updateOnBind) {
        super(owner, updateOnBind);
    }

    /**
     * Subscribes to the contract (again when it changed); its record is the content's (the chart's contract).
     */
    public void bind(ContractId contractId, ContractRecord record) {
        changeKey(contractId, record);
        addRecord(record.getKey(), record);
    }

    /**
     * The chart's history is asked for: the request made from the contract's record when there is none yet, then
     * the chart requested.
     */
    public void loadHistory() {
        Object record = getRecord();
        if (getCurrentRequest() == null && record instanceof ContractRecord) {
            update(null, (ContractRecord) record);
        }
        requestChart();
    }
}
