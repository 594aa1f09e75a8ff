package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import app.order.rules.OrderRow;
import app.order.rules.OrderTypeItem;
import orders.ControlState;

/**
 * The switch row of one attached order (profit taker, stop loss): shown once the attach button is
 * on, for an order type that allows that attached order (isFlagSet of the allowed kinds). Turning it
 * tells the callback with the new Boolean; the row's value comes from the order row (valueFrom).
 * Its control state says whether the shown controls were worked out since the attach button last
 * changed.
 */
public abstract class AttachSwitchItem extends OrderFieldEditor<Boolean> {

    private final View separator;
    private final AttachButtonItem attachButton;
    private final OrderFieldEditor<OrderTypeItem> orderTypeItem;
    private final ControlState controlState = new ControlState();
    private boolean updating;

    public AttachSwitchItem(View row, int switchId, View separator, AttachButtonItem attachButton, Activity activity,
                            ItemCallback callback, OrderFieldEditor<OrderTypeItem> orderTypeItem) {
        super(activity, null, row, switchId, View.NO_ID, callback);
        this.separator = separator;
        this.attachButton = attachButton;
        this.orderTypeItem = orderTypeItem;
        if (getControl() instanceof CompoundButton) {
            ((CompoundButton) getControl()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean checked) {
                    if (!updating) {
                        onUserValue(Boolean.valueOf(checked));
                    }
                }
            });
        }
    }

    /**
     * Whether this switch's attached order is among the kinds (AttachedOrderMask bits) allowed.
     */
    protected abstract boolean isFlagSet(int flags);

    /**
     * The attached orders the selected order type allows: both kinds for a valid type, none else.
     */
    protected int allowedFlags() {
        OrderTypeItem orderType = orderTypeItem != null ? orderTypeItem.getValue() : null;
        return OrderTypeItem.isInvalid(orderType) ? 0
                : AttachedOrderMask.Type.PROFIT_TAKER.bit() | AttachedOrderMask.Type.STOP_LOSS.bit();
    }

    public ControlState controlState() {
        return controlState;
    }

    @Override
    public boolean isActive() {
        return Boolean.TRUE.equals(getValue());
    }

    @Override
    public boolean isMandatory() {
        return false;
    }

    @Override
    public void updateFromData(Object data) {
        if (data instanceof OrderRow) {
            Object value = valueFrom((OrderRow) data);
            setValue(value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value != null && Boolean.parseBoolean(value.toString())));
        }
    }

    @Override
    protected void setSelection(Boolean value) {
        if (getControl() instanceof CompoundButton) {
            updating = true;
            ((CompoundButton) getControl()).setChecked(Boolean.TRUE.equals(value));
            updating = false;
        }
    }

    @Override
    public String valueText() {
        return getValue() != null ? getValue().toString() : "";
    }

    @Override
    public void updateVisibility() {
        setVisible(attachButton != null && attachButton.isActive() && isFlagSet(allowedFlags()));
        controlState.validate(ControlState.Part.DISPLAYED_CONTROLS);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (separator != null) {
            separator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void updateEditMode() {
        if (getControl() != null) {
            getControl().setEnabled(!isReadOnly());
        }
    }
}
