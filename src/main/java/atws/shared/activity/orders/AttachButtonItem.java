package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import app.order.rules.OrderTypeItem;

/**
 * A button of the order form that is on or off (attach orders, ask IBot): a tap turns it over and
 * tells the callback; the form reads whether it is on (isActive). It is offered while the order
 * type is valid and the form can be edited.
 */
public class AttachButtonItem extends OrderFieldEditor<Boolean> {

    private final View button;
    private final OrderFieldEditor<OrderTypeItem> orderTypeItem;

    public AttachButtonItem(View button, Activity activity, ItemCallback callback, OrderFieldEditor<OrderTypeItem> orderTypeItem) {
        super(activity, null, button, View.NO_ID, View.NO_ID, callback);
        this.button = button;
        this.orderTypeItem = orderTypeItem;
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabledNow()) {
                        setSelected(!isActive());
                        getCallback().onValueChanged(AttachButtonItem.this, Boolean.valueOf(isActive()));
                    }
                }
            });
        }
    }

    @Override
    public boolean isActive() {
        return isSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (button != null) {
            button.setSelected(selected);
        }
    }

    @Override
    public Boolean getValue() {
        return Boolean.valueOf(isActive());
    }

    @Override
    public boolean isMandatory() {
        return false;
    }

    /**
     * The row does not say whether the button is on; the form sets it (setAttachSelected).
     */
    @Override
    public void updateFromData(Object data) {
    }

    @Override
    public void updateVisibility() {
        OrderTypeItem orderType = orderTypeItem != null ? orderTypeItem.getValue() : null;
        setVisible(!isReadOnly() && !OrderTypeItem.isInvalid(orderType));
    }

    protected OrderFieldEditor<OrderTypeItem> orderTypeItem() {
        return orderTypeItem;
    }
}
