/*
 * A callback that receives a wheel with its old and new values when it scrolls.
 */
package atws.shared.ui.component;

public interface WheelScrollListener {
    void onWheelScrolled(WheelView wheel, int oldValue, int newValue);
}
