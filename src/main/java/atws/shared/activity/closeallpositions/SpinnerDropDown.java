package atws.shared.activity.closeallpositions;

import android.view.View;

import utils.DropDownItem;
import utils.Logger;

import atws.shared.AppResources;
import atws.shared.activity.orders.AbstractSpinnerEditor;
import atws.shared.activity.orders.OrderFieldEditor;
import atws.shared.activity.orders.OrderHost;

import java.util.List;

/**
 * Dropdown that uses abstract spinner editor and works with a {@link java.util.List} of {@link DropDownItem}
 */
public class SpinnerDropDown extends AbstractSpinnerEditor implements DropDownValues {

    public SpinnerDropDown(OrderHost host, List<DropDownItem> values, View dataProvider,
            OrderFieldEditor.ItemCallback spinnerListener) {
        super(host, values, dataProvider, AppResources.IdRes.cap_spinner, AppResources.IdRes.cap_value, 
                AppResources.IdRes.cap_spinner_label, spinnerListener);
    }

    @Override
    protected int getHiddenFocusRequesterId() {
       return AppResources.IdRes.hidden_focus_requester;
    }

    @Override
    protected int getFocusRequesterId() {
        return 0;
    }

    @Override
    protected Object resolveItem(String serialized) {
        // Serialized values are resolved by label, while findValue resolves by key.
        return findByName(serialized);
    }

    @Override
    protected String formatValue(Object value) {
        return formatItem(((DropDownItem) value));
    }

    @Override
    public Object findValue(String name) {
        // Matches on the key, which is what getDisplayValue returns, so a displayed value maps
        // back to its item.
        return findByKey(name);
    }

    protected String formatItem(DropDownItem item) {
        return item.getLabel();
    }

    @Override
    protected Object parseItem(String value) {
        // Parsed text becomes a new item; the existing items are not searched.
        return createItem(value);
    }

    protected DropDownItem createItem(String label) {
        // need to create item, key and label with the same value
        return new DropDownItem(label, label);
    }

    @Override
    public String getDisplayValue() {
        return ((DropDownItem) getValue()).getKey();
    }

    /**
     * Finds spinner item by key string
     *
     * @param key - string that is used to identify spinner item
     */
    public DropDownItem findByKey(String key) {
        // A key that Logger.isNotEmpty rejects returns null without scanning; when keys repeat,
        // the first match wins.
        if (Logger.isNotEmpty(key)) {
            for (DropDownItem item : (List<DropDownItem>) getItems()) {
                if (Logger.isEqual(key, item.getKey())) {
                    return item;
                }
            }
        }
        return null;
    }


    /**
     * Finds spinner item by label string
     *
     * @param label - string that is used to identify spinner item
     */
    protected DropDownItem findByName(String label) {
        // Same rules as findByKey, but compared against labels.
        if (Logger.isNotEmpty(label)) {
            for (DropDownItem item : (List<DropDownItem>) getItems()) {
                if (Logger.isEqual(label, item.getLabel())) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onValueChanged(Object newValue) {
        // do nothing
    }
}
