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
     * Subscribes to the contract (again when it changed).
     */
    public void bind(ContractId contractId, ContractRecord record) {
        changeKey(contractId, record);
    }
}
