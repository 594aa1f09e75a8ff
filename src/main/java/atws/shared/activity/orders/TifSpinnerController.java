/*
 * Edits an order's time-in-force as a wheel spinner over TifValue items, together with an
 * outside-regular-trading-hours flag. The flag is shown as on/off views and as a switch row in the
 * wheel. applyValue first refreshes the flag from outsideRthFrom, then matches the row's raw value
 * against item labels or keys, falling back to a custom value when allowed or to
 * TifValue.getDefault(). The factory overrides create TifSpinnerState as host, TifOrthItem as
 * wheel helper and TifSpinnerAdapter as adapter. syncSpinnerItem keeps the special tifItem in the
 * adapter exactly when addPendingItem is true, and the hooks here return false or null, which
 * keeps that item out.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.order.rules.OrderRow;
import app.order.rules.Tif;
import app.order.rules.TifValue;
import atws.shared.AppResources;
import atws.shared.util.ViewUtils;
import utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class TifSpinnerController extends AbstractSpinnerEditor<TifValue> {

    private final String label;
    /**
     * Special entry recognised by identity in itemViewType and drawn as the outside-RTH switch
     * row.
     */
    private TifValue tifItem = new TifValue(Tif.DEFAULT.getLabel());
    /**
     * Three states: null means unknown and hides both on/off views, while true and false pick
     * which view shows.
     */
    private Boolean orthFlag;
    private View orthOnView;
    private View orthOffView;

    @Override
    protected Object findItemForKey(String aKey) {
        // Lookup is by key, via Logger.matches, despite the method name.
        return findItemByLabel(aKey);
    }

    @Override
    protected String itemText(Object aItem) {
        return itemLabel((TifValue) aItem);
    }

    @Override
    protected TifValue parseItem(String aKey) {
        // Ignores the key and always returns the default item.
        return findDefaultItem(aKey);
    }

    public TifSpinnerController(ResponseSink responseSink, ArrayList<TifValue> items, View spinnerOwner,
            int spinnerId, int valueId, int labelId, ItemCallback callback, String aLabel) {
        super(responseSink, items, spinnerOwner, spinnerId, valueId, labelId, callback);
        label = aLabel;
    }

    public TifSpinnerController(ResponseSink networkRequests, ArrayList<TifValue> items, View spinnerOwner,
            ItemCallback callback, String label) {

        this(networkRequests,
                items,
                spinnerOwner,
                AppResources.IdRes.SpinnerTIF,
                AppResources.IdRes.TextViewTIFValue,
                AppResources.IdRes.SpinnerTifLabel,
                callback,
                label);
    }

    @Override
    public void findOrthViews() {
        // Either view may be absent from the layout; later code acts only when both were found.
        orthOnView = getRootView().findViewById(AppResources.IdRes.OrthOn);
        orthOffView = getRootView().findViewById(AppResources.IdRes.OrthOff);
    }

    public boolean isOutsideRth() {
        return isOrthOn();
    }

    public void setOutsideRth(Boolean value) {
        setOrthFlag(value);
    }

    /**
     * Whether the TIF may not be changed now: the drop-down does not open.
     */
    protected boolean isChangeBlocked() {
        return isReadOnly();
    }

    public boolean isOrthOn() {
        // An unknown (null) flag counts as off.
        return orthFlag != null && orthFlag;
    }

    protected void setOrthFlag(Boolean aValue) {
        orthFlag = aValue;
        // Refreshes the wheel so the value text and the on/off views redraw.
        getWheelHelper().refresh();
    }

    public boolean allowsCustomValue() {
        return false;
    }

    public void onTifChanged(TifValue aItem, boolean aCustom) {
    }

    protected Object outsideRthFrom(OrderRow orderRow) {
        return null;
    }

    public boolean isOutsideRthAllowed() {
        return false;
    }

    public boolean addPendingItem() {
        return false;
    }

    @Override
    public void applyValue(Object orderValue) {
        OrderRow row = (OrderRow) orderValue;

        updateOrthFlag(row);

        Object obj = getRawValue(row);
        // A null raw value becomes an empty string, so it matches nothing and no error is logged.
        String value = obj != null ? obj.toString() : "";
        TifValue chosenItem = null;

        List<TifValue> items = getItems();
        // A single space counts as no value; otherwise the first item whose label or key equals
        // the value wins.
        if (!Logger.isEqual(" ", value) && items != null && items.size() > 0) {
            for (TifValue choice : items) {
                if (Logger.isEqual(choice.getTif().getLabel(), value) || Logger.isEqual(choice.getTif().getKey(), value)) {
                    chosenItem = choice;
                    break;
                }
            }
        }

        final boolean custom = allowsCustomValue();

        // A custom value is created only when custom values are allowed and the raw text is
        // non-empty.
        if (chosenItem == null && custom && Logger.isNotEmpty(value)) {
            chosenItem = new TifValue(value, true);
        }

        // Unmatched values show TifValue.getDefault(), but onTifChanged is not called for them.
        setValue(chosenItem != null ? chosenItem : TifValue.getDefault());

        if (chosenItem != null) {
            onTifChanged(chosenItem, custom);
        } else {
            // An unmatched value is logged only for wrapper rows with a non-empty item list and
            // non-empty text.
            if (row instanceof OrderRow.OrderRowWrapper && items != null && items.size() > 0) {
                if (Logger.isNotEmpty(value)) {
                    Logger.error(String.format("Failed to update '%s' Time-In-Force item since '%s' wasn't recognized. Available range:%s", label, value, items));
                }
            }
        }

        if (custom) {
            updateItems((List) null);
        }
    }

    private void updateOrthFlag(OrderRow row) {
        // A Boolean is used as is and a String goes through Boolean.parseBoolean, e.g. "TRUE"
        // gives true and "yes" gives false; anything else clears the flag to null.
        Object v = outsideRthFrom(row);
        if (v instanceof Boolean) {
            setOrthFlag((Boolean) v);
        } else if (v instanceof String) {
            setOrthFlag(Boolean.parseBoolean((String) v));
        } else {
            setOrthFlag(null);
        }
    }

    protected TifValue findItemByLabel(String aChoice) {
        // Scans all items and returns the first key match, or null.
        for (TifValue item : getItems()) {
            if (Logger.matches(item.getTif().getKey(), aChoice)) {
                return item;
            }
        }
        return null;
    }

    protected String itemLabel(TifValue aItem) {
        // A null item shows as an empty string.
        return aItem != null ? aItem.getTif().getKey() : "";
    }

    @Override
    protected int getFocusRequesterId() {
        return AppResources.IdRes.hidden_focus_requester;
    }

    protected Object getRawValue(OrderRow orderRow) {
        // The raw value comes from valueFrom, which reads getSubValueS, unless a subclass
        // overrides this.
        return valueFrom(orderRow);
    }

    @Override
    protected Object valueFrom(OrderRow orderRow) {
        return orderRow.getSubValueS();
    }

    protected TifValue findDefaultItem(String value) {
        return TifValue.getDefault();
    }

    @Override
    public void onResume() {
        // Re-checks on each resume whether tifItem belongs in the adapter.
        syncSpinnerItem();
    }

    protected TifSpinnerState createState(Activity activity) {
        return new TifSpinnerState(activity);
    }

    private class TifSpinnerState extends SpinnerHostAdapter {

        public TifSpinnerState(Activity activity) {
            super(activity);
        }

        public boolean isOrthChecked() {
            return isOrthOn();
        }

        public boolean isOrthLocked() {
            // With isOutsideRthAllowed returning false here, the switch is locked.
            return !isOutsideRthAllowed();
        }
    }

    private class TifOrthItem extends WheelSelectionHandler {

        public TifOrthItem(SpinnerHostAdapter aHost) {
            super(aHost);
        }

        @Override
        protected void open(View anchor) {
            // Opening is suppressed while the controller is read-only.
            if (!isChangeBlocked()) {
                super.open(anchor);
            }
        }

        protected void onOrthToggled(boolean aCheck) {
            // setOrthFlag already refreshes through getWheelHelper; the explicit refresh also
            // redraws this helper's value and on/off views.
            setOrthFlag(aCheck);
            refresh();
        }

        @Override
        public void onInitialize() {
            super.onInitialize();
            // Clickability starts on and then follows the enabled state.
            setOrthClickable(true);
        }

        private void setOrthClickable(boolean aCheck) {
            // Both indicators get the helper's click handling while enabled and lose any click
            // listener when disabled.
            if (orthOnView != null && orthOffView != null) {
                if (aCheck) {
                    attachClick(orthOnView);
                    attachClick(orthOffView);
                } else {
                    orthOnView.setOnClickListener(null);
                    orthOffView.setOnClickListener(null);
                }
            }
        }

        @Override
        protected void onEnabledChanged(boolean aState) {
            super.onEnabledChanged(aState);
            setOrthClickable(aState);
        }

        @Override
        public void refresh() {
            TextView valueView = getHost().getValueView();
            if (valueView != null) {
                // Shows the selected item's key, via itemLabel, rather than its label.
                valueView.setText(getHost().itemLabel(getSelected()));

                updateOrthVisibility();
            }
        }

        @Override
        protected int itemViewType(TifValue aItem) {
            // Identity comparison, so only the tifItem instance gets the switch row type, not an
            // equal TifValue.
            return aItem == tifItem ? ItemViewType.TIF_ORTH.getViewType() : super.itemViewType(aItem);
        }

        @Override
        public void onItemSet(TifValue aItem) {
            super.onItemSet(aItem);
            syncSpinnerItem();
        }

        private void updateOrthVisibility() {
            if (orthOnView != null && orthOffView != null) {
                // The on/off views show only when applicable, when the pending item is wanted and
                // when the flag is known; in that case exactly one of them is visible.
                boolean state = isApplicable() && addPendingItem() && orthFlag != null;
                if (state) {
                    ViewUtils.setVisible(orthOnView, isOrthOn());
                    ViewUtils.setVisible(orthOffView, !isOrthOn());
                } else {
                    orthOnView.setVisibility(View.GONE);
                    orthOffView.setVisibility(View.GONE);
                }
            }
        }
    }

    private static class TifSpinnerAdapter extends WheelHelper.ItemAdapter<TifValue> {

        public TifSpinnerAdapter(Context aContext, int aLayoutId, List<TifValue> aList,
                WheelHelper<TifValue> aOwner) {
            super(aContext, aLayoutId, aList, aOwner);
        }

        @Override
        public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
            View rv = null;

            final int type = getItemViewType(aPosition);

            if (type == ItemViewType.TIF_ORTH.getViewType()) {
                if (aConvertView == null) {
                    // Inflated with no parent only when there is no view to reuse.
                    aConvertView = getInflater().inflate(AppResources.LayoutRes.order_entry_tif_orth_spinner_item, null);
                }

                SwitchCompat spinnerOrth = (SwitchCompat) aConvertView.findViewById(AppResources.IdRes.SpinnerORTH);
                final TifOrthItem owner = (TifOrthItem) getOwner();
                final TifSpinnerState host = (TifSpinnerState) owner.getHost();

                // The switch reflects the current flag and gets a fresh listener on each bind,
                // forwarding toggles to the wheel helper.
                spinnerOrth.setChecked(host.isOrthChecked());
                spinnerOrth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        owner.onOrthToggled(b);
                    }
                });
                // The switch is disabled while outside RTH is not allowed.
                spinnerOrth.setEnabled(!host.isOrthLocked());

                rv = aConvertView;
            } else {
                rv = super.getView(aPosition, aConvertView, aParent);
            }

            return rv;
        }

        @Override
        public float getItemWidth(TextPaint paint, int i) {
            final int type = getItemViewType(i);
            if (type == ItemViewType.TIF_ORTH.getViewType()) {
                // Converts 118 dp to rounded pixels, e.g. density 2.0 gives 118*2+0.5 = 236.5,
                // truncated to 236.
                return (int) (118 * getContext().getResources().getDisplayMetrics().density + 0.5f);
            } else {
                return super.getItemWidth(paint, i);
            }
        }
    }

    @Override
    protected WheelHelper.ItemAdapter createAdapter(Activity aActivity, List aItems, WheelHelper aWheel) {
        return new TifSpinnerAdapter(aActivity, AppResources.LayoutRes.order_entry_spinner_item_new, aItems, aWheel);
    }

    @Override
    protected WheelHelper<TifValue> createWheelHelper(SpinnerHostAdapter aActivity) {
        return new TifOrthItem(aActivity);
    }

    @Override
    protected SpinnerHostAdapter createHost(Activity aActivity) {
        return createState(aActivity);
    }

    private void syncSpinnerItem() {
        // getPosition returns -1 when tifItem is not in the adapter.
        final boolean wasAdded = getAdapter().getPosition(tifItem) > -1;
        final boolean needAdd = addPendingItem();

        // Adds or removes tifItem only on a mismatch, so repeated calls never duplicate it.
        if (needAdd && !wasAdded) {
            getAdapter().add(tifItem);
        } else if (!needAdd && wasAdded) {
            getAdapter().remove(tifItem);
        }

        getWheelHelper().refresh();
    }

}
