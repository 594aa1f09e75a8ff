package atws.activity.contractdetails2;

import android.app.Activity;

/**
 * A contract details section with a controller of its own (related positions, underlying).
 */
abstract class ContractDetailsSectionController extends ContractSection {

    ContractDetailsSectionController(Activity activity) {
        super(activity);
    }
}
