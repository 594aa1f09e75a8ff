package atws.shared.activity.base;

/**
 * A screen that keeps track of where it is in its life.
 */
public interface ActivityStateHolder {

    ActivityStateTracker getStateTracker();
}
