package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import atws.shared.AppResources.StringRes;
import atws.shared.resources.StringResources;

/**
 * The line under the attach switches that tells which orders are attached (profit taker, stop
 * loss, both), or asks to choose one. It shows while the attach button is on and the IBot row is
 * hidden, for a valid order type.
 */
public class AttachDescriptionItem<T> extends OrderFieldEditor<T> {

    private final OrderFieldEditor<T> orderTypeItem;
    private final AttachButtonItem attachButton;
    private final IBotRowItem iBotRow;
    private final AttachSwitchItem profitTakerSwitch;
    private final AttachSwitchItem stopLossSwitch;

    public AttachDescriptionItem(View view, Activity activity, OrderFieldEditor<T> orderTypeItem, AttachButtonItem attachButton,
                                 IBotRowItem iBotRow, AttachSwitchItem profitTakerSwitch, AttachSwitchItem stopLossSwitch) {
        super(activity, null, view, View.NO_ID, View.NO_ID, null);
        this.orderTypeItem = orderTypeItem;
        this.attachButton = attachButton;
        this.iBotRow = iBotRow;
        this.profitTakerSwitch = profitTakerSwitch;
        this.stopLossSwitch = stopLossSwitch;
    }

    @Override
    public boolean isMandatory() {
        return false;
    }

    @Override
    public void updateFromData(Object data) {
    }

    @Override
    public String valueText() {
        return getRootView() instanceof TextView ? ((TextView) getRootView()).getText().toString() : "";
    }

    @Override
    public void updateVisibility() {
        boolean visible = attachButton.isActive() && !iBotRow.isVisible() && orderTypeItem.isValid();
        if (visible && getRootView() instanceof TextView) {
            ((TextView) getRootView()).setText(description());
        }
        setVisible(visible);
    }

    private String description() {
        boolean profitTaker = profitTakerSwitch.isVisible() && profitTakerSwitch.isActive();
        boolean stopLoss = stopLossSwitch.isVisible() && stopLossSwitch.isActive();
        if (profitTaker && stopLoss) {
            return StringResources.getString(StringRes.PROFIT_TAKER) + ", " + StringResources.getString(StringRes.STOP_LOSS);
        }
        return profitTaker ? StringResources.getString(StringRes.PROFIT_TAKER)
                : stopLoss ? StringResources.getString(StringRes.STOP_LOSS) : StringResources.getString(StringRes.ATTACH_ORDER);
    }
}
