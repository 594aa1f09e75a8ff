package atws.shared.ui.component;

import android.view.ViewGroup;

/**
 * A price picker of an order: a drop-down of prices that are counts of the step.
 */
public class OrderView extends DoubleWheelPicker {

    public OrderView(ViewGroup container, double step) {
        super(container, step);
    }

    /**
     * Told when the drop-down closes.
     */
    public void onDropDownClosed() {
    }
}
