package atws.activity.contractdetails2;

import android.app.Activity;

import atws.shared.persistent.PersistentPageType;

/**
 * The underlying section of the contract details screen: its page under the section's key, which
 * shows its view again whenever the section shows.
 */
class UnderlyingController extends ContractDetailsSectionController {

    UnderlyingController(Activity activity) {
        super(activity);
    }

    @Override
    protected String getSectionKey() {
        return PersistentPageType.UNDERLYING.getKey();
    }

    @Override
    protected void reloadIfNeeded(boolean pageChange) {
        ContractDetailsBaseView view = getView();
        if (view != null && view.isShown() && view.getRecord() != null) {
            view.onContractChanged(view.getRecord());
        }
    }
}
