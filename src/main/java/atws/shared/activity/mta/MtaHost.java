package atws.shared.activity.mta;

import android.app.Activity;

import conditions.ConditionData;

/**
 * The trading assistant's screen, as its controller and presenter use it.
 */
public interface MtaHost {
    MtaPresenterApi getPresenterApi();

    void showCondition(ConditionData data);

    void updateConditions();

    Activity getHostActivity();

    /**
     * Leaves the condition being edited.
     */
    void cancelEditing();
}
