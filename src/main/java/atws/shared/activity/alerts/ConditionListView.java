package atws.shared.activity.alerts;

import conditions.ConditionData;

import java.util.List;

/**
 * Condition list state: the data, the checked rows and their indices.
 */
public interface ConditionListView {
    ConditionData getCondition();
    boolean[] getCheckedState();
    void refreshList();

    List<Integer> getIndices();

    ConditionData getOriginal();

    void setListener(AlertPanel alertPanel);

    /**
     * The alert's details as loaded (the editor restores from them once).
     */
    default ConditionData getDetails() {
        return getCondition();
    }

    default boolean[] getConditionFlags() {
        return getCheckedState();
    }

    default List<Integer> getConditionIds() {
        return getIndices();
    }

    /**
     * Forgets the loaded details.
     */
    default void clearDetails() {
        refreshList();
    }
}
