/*
 * Adds to the condition list view the calls to show one condition, a message and status text, and
 * to record a row's result.
 */
package atws.shared.activity.alerts;

import conditions.ConditionData;

public interface AlertConditionView extends ConditionListView {
    void showCondition(boolean returnResults, ConditionData conditionData, boolean readOnly, Boolean isActive, Runnable unsubscribeCallback);
    void showMessage(String message);
    void setStatus(String text);
    void setRowResult(final Long requestId, final boolean active, final boolean logic);
    ConditionListModel.ConditionListAdapter getItem();
}
