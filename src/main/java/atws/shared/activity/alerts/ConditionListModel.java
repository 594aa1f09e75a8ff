package atws.shared.activity.alerts;

/**
 * The model of an alert's condition list.
 */
public class ConditionListModel {

    /**
     * The list item that shows one condition.
     */
    public interface ConditionListAdapter {
    }
}
