/*
 * Spinner editor over OrderTypeItem values: items are found by code or display name, shown by
 * display name and compared by their OrderType. applySelection accepts the order type from an
 * OrderRow as an OrderTypeItem, an OrderType or text, and turns NONE into no selection, showing
 * unmatched text as typed. When the item list is replaced, a selected non-standard type is added
 * to the new list so it stays selectable.
 */
package atws.shared.activity.orders;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import atws.shared.R;
import app.order.rules.OrderRow;
import app.order.rules.OrderType;
import app.order.rules.OrderTypeItem;
import utils.Logger;

/**
 * click editor with an order types
 */
public class OrderTypeSpinner extends AbstractSpinnerEditor {

    public static final OrderTypeItem[] ORDER_TYPES = {
            new OrderTypeItem(OrderType.PRIMARY.getCode()),
            new OrderTypeItem(OrderType.SECONDARY.getCode()),
    };

    @Override
    protected Object parseItem(String orderTypeName) {
        return findOrderTypeByName(orderTypeName);
    }

    @Override
    protected String formatItem(Object item) {
        return getOrderTypeName((OrderTypeItem) item);
    }

    @Override
    public Object getSelectedItem() {
        return getSelectedOrderType();
    }

    @Override
    protected Object createItem(String orderTypeName) {
        return createOrderType(orderTypeName);
    }

    @Override
    protected boolean containsItem(Object item) {
        return containsOrderType((OrderTypeItem) item);
    }

    public OrderTypeSpinner(
            ResponseSink parentHost,
            ArrayList<OrderTypeItem> orderTypes,
            View parentView,
            int spinnerId, int viewId, int labelId, OrderFieldEditor.ItemCallback callback) {
        super(parentHost, orderTypes, parentView, spinnerId, viewId, labelId, callback);
        // The help view is optional; a tap calls onHelpClicked, which does nothing here so
        // subclasses can override it.
        View help = parentView.findViewById(R.id.help);
        if (help != null) {
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onHelpClicked();
                }
            });
        }
    }

    /**
     * The help of the order types was tapped.
     */
    protected void onHelpClicked() {
    }

    public OrderTypeSpinner(ResponseSink parentHost, ArrayList<OrderTypeItem> orderTypes,
                            View parentView, OrderFieldEditor.ItemCallback callback) {
        // Uses the standard order type spinner, value and label ids.
        super(parentHost, orderTypes, parentView,
                R.id.SpinnerOType, R.id.TextViewOTypeValue, R.id.SpinnerOrdTypeLabel, callback);
    }

    protected OrderTypeItem findOrderTypeByName(String orderTypeName) {
        // The first item whose code or display name equals the text wins; no match returns a new
        // NONE item, never null, so callers test isNone.
        OrderTypeItem result = null;
        for (OrderTypeItem orderType : (List<OrderTypeItem>) getItems()) {
            final OrderType type = orderType.getOrderType();
            if (Logger.areEqual(type.getCode(), orderTypeName)
                    || Logger.areEqual(type.getDisplayName(), orderTypeName)) {
                result = orderType;
                break;
            }
        }
        return result != null
                ? result
                : new OrderTypeItem(OrderType.NONE.getCode());
    }

    public OrderTypeItem getSelectedOrderType() {
        final OrderTypeItem selectedItem = (OrderTypeItem) super.getSelectedItem();
        // While nothing is selected, the pending item is returned instead, which may also be null.
        return selectedItem == null
                ? (OrderTypeItem) getPendingItem()
                : selectedItem;
    }

    /**
     * The type held aside for the list (the pending item), else the selected one.
     */
    protected OrderTypeItem addPendingItem() {
        final OrderTypeItem pending = (OrderTypeItem) getPendingItem();
        return pending != null ? pending : getSelectedOrderType();
    }

    protected boolean containsOrderType(OrderTypeItem orderType) {
        boolean result = false;
        for (OrderTypeItem orderType_ : (List<OrderTypeItem>) getItems()) {
            // Compared by OrderType identity, so two distinct items of the same type count as a
            // match.
            if (orderType_.getOrderType() == orderType.getOrderType()) {
                result = true;
                break;
            }
        }
        return result;
    }

    protected String getOrderTypeName(OrderTypeItem orderType) {
        // A null item shows as an empty string.
        return orderType != null
                ? orderType.getOrderType().getDisplayName()
                : "";
    }

    @Override
    public void applySelection(Object o) {
        Object orderTypeValue = getOrderValue((OrderRow) o);
        if (orderTypeValue instanceof OrderTypeItem) {
            final OrderTypeItem item = (OrderTypeItem) orderTypeValue;
            setValue(OrderTypeItem.isNone(item) ? null : item);
        } else if (orderTypeValue instanceof OrderType) {
            final OrderType orderType = (OrderType) orderTypeValue;
            setValue(!OrderType.isNone(orderType) ? new OrderTypeItem(orderType.getCode()) : null);
        } else {
            OrderTypeItem orderType = null;
            // Null or blank text leaves orderType null without a search.
            if (orderTypeValue != null && !Logger.isEmpty((CharSequence) orderTypeValue.toString())) {
                orderType = findOrderTypeByName(orderTypeValue.toString());
            }

            // Unmatched text comes back as NONE and becomes null here. Example: "XYZ" not in the
            // list clears the selection and the spinner shows "XYZ".
            if (OrderTypeItem.isNone(orderType)) {
                orderType = null;
            }
            setValue(orderType);

            if (orderType == null) {
                getSpinner().setText(orderTypeValue == null
                        ? ""
                        : orderTypeValue.toString());
            }
        }
    }

    @Override
    public void updateItems(List items) {
        final OrderTypeItem selectedItem = getSelectedOrderType();
        // Appends the selected non-standard type to the incoming list when missing, changing the
        // caller's list, so the selection survives the new items.
        if (selectedItem != null
                && !selectedItem.getOrderType().isStandard()
                && items != null
                && !items.contains(selectedItem)) {
            items.add(selectedItem);
        }
        super.updateItems(items);
    }

    @Override
    protected int getFocusRequesterId() {
        return R.id.hidden_focus_requester;
    }

    /**
     * Reads the order type from the row; subclasses can override it to read another value.
     */
    protected Object getOrderValue(OrderRow orderDetails) {
        return valueFrom(orderDetails);
    }

    @Override
    public void applyValue(Object orderRow) {
        applySelection(orderRow);
    }

    protected OrderTypeItem createOrderType(String orderTypeName) {
        return new OrderTypeItem(orderTypeName);
    }
}
