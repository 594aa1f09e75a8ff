package atws.shared.activity.alerts;

import atws.shared.activity.base.BaseActivity;

/**
 * Row host: gives the list item, takes per-request results and reports errors.
 */
public interface ConditionRowHost {
    ConditionListModel.ConditionListAdapter getItem();
    void setRowResult(Long requestId, boolean activity, boolean logic);

    BaseActivity.ErrorReporter getCallback();
}
