/*
 * Provides a spinner over ConversionMode values for order allocation, visible only while the order
 * host is a group account. applyValue reads the order row's price type, taking a ConversionMode
 * directly or looking one up by the first character of its text. Keys are parsed with
 * ConversionMode.fromString, while parseItem falls back to ConversionMode.INVALID for any key.
 */
package atws.shared.activity.orders;

import android.view.View;

import account.ConversionMode;
import app.order.rules.OrderRow;
import atws.shared.AppResources;
import utils.Logger;

import java.util.List;

public class AllocationMethodSpinner extends AbstractSpinnerEditor<ConversionMode> {

    private final OrderEntryDataHolder orderHost;

    public AllocationMethodSpinner(
            OrderEntryDataHolder orderHost,
            List<ConversionMode> items, View spinnerOwner,
            ItemCallback callback) {

        super(orderHost.host(), items, spinnerOwner,
                AppResources.IdRes.SpinnerAllocationMethod,
                AppResources.IdRes.TextViewAllocationMethodValue,
                AppResources.IdRes.SpinnerAllocationMethodLabel,
                callback
        );

        this.orderHost = orderHost;
    }

    protected String getAllocationLabel(ConversionMode aItem) {
        // A null item gives a null label instead of throwing.
        return aItem == null ? null : aItem.getText();
    }

    protected ConversionMode parseAllocation(String aChoice) {
        // Null or empty keys give null without calling fromString.
        return !Logger.isEmpty(aChoice) ? ConversionMode.fromString(aChoice) : null;
    }

    @Override
    public void onResume() {
        // Visibility is recomputed on every resume, because the group-account state can change
        // while paused.
        setVisibleState(orderHost.isGroupAccount());
    }

    @Override
    public void applyValue(Object orderRow) {
        // The argument must be an OrderRow; the cast fails for other types.
        Object value = ((OrderRow) orderRow).getPriceType();
        if(value instanceof ConversionMode) {
            setValue((ConversionMode) value);
        } else if(value != null) {
            // Only the first character of the text form is used, e.g. "AB" is looked up as 'A'.
            setValue(ConversionMode.fromChar(value.toString().charAt(0)));
        }
    }

    @Override
    protected Object findItemForKey(String aKey) {
        return parseAllocation(aKey);
    }

    @Override
    protected String itemText(Object aItem) {
        return getAllocationLabel((ConversionMode) aItem);
    }

    @Override
    protected ConversionMode parseItem(String aKey) {
        return defaultAllocation(aKey);
    }

    protected ConversionMode defaultAllocation(String aKey) {
        // Ignores the key entirely.
        return ConversionMode.INVALID;
    }
}
