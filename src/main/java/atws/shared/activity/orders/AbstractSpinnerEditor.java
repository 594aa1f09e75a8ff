/*
 * Abstract base for an order-entry field whose value is picked from a list on a wheel, with a
 * plain text view shown instead when the choice is fixed or only one item is offered. The full
 * list lives in items, while the adapter holds a filtered copy, which is what the wheel, items()
 * and isItemVisible see. updateItems rebuilds that copy, keeps the old selection if it survived
 * the filter or falls back to the first entry, and then appends any pending item. Wheel picks flow
 * through WheelSelectionHandler into onSelectionChanged, which notifies the callback and may
 * switch to the text view. SpinnerHostAdapter gives the wheel access to this editor's views,
 * adapter and formatting.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import atws.shared.AppResources.LayoutRes;
import atws.shared.AppResources.ResourceIds;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;
import account2.Control;
import app.order.rules.OrderRules;
import app.order.rules.OrderRulesResponse;
import utils.Logger;
import utils.Predicate;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSpinnerEditor<T> extends OrderFieldEditor<T> {
    private WheelHelper<T> wheelHelper;
    private List<T> items;
    private ArrayAdapter<T> adapter;
    /**
     * Tested in updateItems on each item of the full list; when null, every item reaches the
     * adapter.
     */
    private Predicate filter;
    private final TextView displayView;
    private T selectedItem;
    /**
     * One extra item appended to the adapter after each rebuild while the session state holds;
     * only the first one set is kept until clearState.
     */
    private T pendingItem;

    private OrderRulesResponse owner;

    protected void setOwner(OrderRulesResponse owner) {
        this.owner = owner;
    }

    void setFilter(Predicate filter) {
        this.filter = filter;
    }

    protected WheelHelper<T> getWheelHelper() {
        return wheelHelper;
    }

    protected List<T> getItems() {
        return items;
    }

    /**
     * The items the spinner offers now: those the filter lets through.
     */
    public List<T> items() {
        // Built fresh on each call, so changing it leaves the adapter alone; it also holds the
        // pending item once addPendingItem has added it.
        List<T> shown = new ArrayList<T>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getItem(i));
        }
        return shown;
    }

    Predicate getFilter() {
        return filter;
    }

    @Override
    protected OrderRulesResponse getOwner() {
        return owner;
    }

    protected ArrayAdapter<T> getAdapter() {
        return adapter;
    }

    public AbstractSpinnerEditor(ResponseSink orderEntryActivityResponseSink, List<T> items, View anchor, int fieldRoot,
                                 int buttonId, int dropDownId, ItemCallback callback) {
        super(orderEntryActivityResponseSink.getActivity(), items, anchor, fieldRoot, buttonId, callback, orderEntryActivityResponseSink);
        // Integer.MAX_VALUE as dropDownId means no display view; the host then hands the wheel a
        // null display view.
        displayView = (dropDownId != Integer.MAX_VALUE) ? (TextView) anchor.findViewById(dropDownId) : null;
        // wheelHelper is assigned only in createHelper, so this call needs that method to have run
        // inside the superclass constructor.
        wheelHelper.init();
    }

    protected AbstractSpinnerEditor<T>.SpinnerHostAdapter createHost(Activity activity) {
        return new SpinnerHostAdapter(activity);
    }

    @Override
    protected EditorHelper createHelper(Activity context) {
        // Runs before the wheel helper is made, so the subclass's side views exist when the helper
        // and host are built.
        findOrthViews();
        wheelHelper = createWheelHelper(createHost(context));
        return wheelHelper;
    }

    protected WheelHelper<T> createWheelHelper(SpinnerHostAdapter host) {
        return new WheelSelectionHandler(host);
    }

    @Override
    protected void loadItems(Activity context, List<T> items) {
        this.items = items;
        // The adapter gets its own copy, so its clear and add calls in updateItems and
        // addPendingItem never change this.items.
        adapter = createAdapter(context, new ArrayList<T>(items), wheelHelper);
        T selectedItem = getSelectedItem();
        if (selectedItem != null) {
            wheelHelper.selectItem(selectedItem);
        } else {
            wheelHelper.setPosition(0);
        }
    }

    protected WheelHelper.WheelAdapter<T> createAdapter(Activity context, List<T> items, WheelHelper<T> wheelHelper) {
        return new WheelHelper.WheelAdapter<T>(context, LayoutRes.order_entry_spinner_item_new, items, wheelHelper);
    }

    protected void onSelectionChanged(T oldId, T newId) {
        ItemCallback callback = getCallback();
        if (callback instanceof ExtendedCallback) {
            ((ExtendedCallback) callback).dispatchCallback(this, newId, oldId);
        } else {
            callback.onItemSelected(this, newId);
        }
        // The text view replaces the wheel in fixed mode, or when the adapter holds at most one
        // item and the new one is among them; for example, adapter [A] with A picked shows A's
        // formatted text.
        boolean hasSingleItem = isFixedMode() || (this.hasSingleItem() && isItemVisible(newId));
        if (hasSingleItem) {
            getTextView().setText(formatValue(newId));
            updateVisibility(true);
        }
    }

    static final int MIN_WIDTH = StringResources.getDimensionPixelSize(ResourceIds.wheel_for_drop_item_min_width);

    static final int RIGHT_MARGIN = StringResources.getDimensionPixelSize(ResourceIds.dialog_drop_dwn_right_margin);
    private static final Rect defaultBounds = new Rect(-20, -20, 20, 20);
    static final Rect wideBounds = new Rect(-60, -20, 20, 20);

    /**
     * Bridge that WheelHelper calls for the anchor, container, adapter, display view, bounds, text
     * formatting and parsing, each forwarded to this editor.
     */
    protected class SpinnerHostAdapter extends EditorHost implements WheelHelper.Host<T> {
        public SpinnerHostAdapter(Activity application) {
            super(application);
        }

        @Override
        public View getAnchorView() {
            return AbstractSpinnerEditor.this.getAnchorView();
        }

        @Override
        public ViewGroup getRootView() {
            return AbstractSpinnerEditor.this.getHostItem().getContainer();
        }

        @Override
        public ArrayAdapter<T> getAdapter() {
            return adapter;
        }

        @Override
        public boolean isEnabledNow() {
            return AbstractSpinnerEditor.this.isEnabledNow();
        }

        @Override
        public TextView getDisplayView() {
            return displayView;
        }

        @Override
        public Activity getActivity() {
            return AbstractSpinnerEditor.this.getHostItem().getActivity();
        }

        @Override
        public Rect getDefaultBounds() {
            return defaultBounds;
        }

        @Override
        public Rect getWideBounds() {
            return wideBounds;
        }

        @Override
        public String formatValue(T value) {
            return AbstractSpinnerEditor.this.formatValue(value);
        }

        @Override
        public T parseItem(String value) {
            return AbstractSpinnerEditor.this.parseItem(value);
        }

        @Override
        public void onOpenIbot() {
            AbstractSpinnerEditor.this.openIbotUnsupported();
        }

        @Override
        public float measureItem(TextPaint paint, T data) {
            // Width of the formatted text in the given paint, so the wheel can size itself to its
            // entries.
            return paint.measureText(formatValue(data));
        }
    }

    /**
     * Order matters: beforeChange runs before the callback sees the new value, and the field is
     * refreshed only after the wheel is reset.
     */
    protected class WheelSelectionHandler extends WheelHelper<T> {
        public WheelSelectionHandler(SpinnerHostAdapter host) {
            super(host);
        }

        @Override
        protected void onSelectionChanged(T oldId, T newId) {
            AbstractSpinnerEditor.this.beforeChange();
            AbstractSpinnerEditor.this.onSelectionChanged(oldId, newId);
            reset();
            AbstractSpinnerEditor.this.refreshField();
        }
    }

    protected T parseItem(String str) {
        return valueOf(str);
    }

    /**
     * Finds the views beside the spinner that a subclass shows; called before the wheel is made.
     */
    protected void findOrthViews() {
    }

    protected T getPendingItem() {
        return pendingItem;
    }

    /**
     * The tapped value that shows the selection.
     */
    protected TextView getSpinner() {
        View anchor = getAnchorView();
        return anchor instanceof TextView ? (TextView) anchor : getTextView();
    }

    protected void setItems(List<T> items) {
        if (items != null) {
            this.items = items;
        }
    }

    @Override
    public void updateItems(final List<T> items) {
        new Runnable() {
            @Override
            public void run() {
                setItems(items);
                Object oldSelection = wheelHelper.getSelection();
                // Auto-notify is turned off, so the clear and the many adds raise a single
                // notification at the end of run.
                adapter.setNotifyOnChange(false);
                adapter.clear();
                boolean hasSelection = false;
                // With a null or empty list the adapter stays cleared and selectedItem and the
                // wheel position keep their old values.
                if (AbstractSpinnerEditor.this.items != null && !AbstractSpinnerEditor.this.items.isEmpty()) {
                    for (Object item : AbstractSpinnerEditor.this.items) {
                        if (filter != null && !filter.test(item)) continue;
                        adapter.add((T) item);
                        // Only the first item matching the old selection is selected; later equal
                        // items are still added.
                        if (!hasSelection && Logger.areEqual(oldSelection, item)) {
                            setSelectedItem((T) item);
                            hasSelection = true;
                        }
                    }
                    // Example: old selection B, items [A, B, C], all passing the filter, gives
                    // adapter [A, B, C] and wheel position 1; if the filter drops B, A is selected
                    // at position 0; if nothing passes, selectedItem becomes null.
                    if (hasSelection && oldSelection != null) {
                        selectedItem = (T) oldSelection;
                        setSelectedItem(selectedItem);
                        wheelHelper.setPosition(adapter.getPosition(selectedItem));
                    } else {
                        if (adapter.getCount() > 0) {
                            selectedItem = adapter.getItem(0);
                            setSelectedItem(selectedItem);
                            wheelHelper.setPosition(0);
                        } else {
                            selectedItem = null;
                        }
                    }
                }
                // Added after the rebuild because clear removed it from the adapter.
                addPendingItem();
                refreshField();
                adapter.notifyDataSetChanged();
            }
        }.run();
    }

    void setPendingItem(T pendingItem) {
        if (this.pendingItem == null) {
            this.pendingItem = pendingItem;
            addPendingItem();
        }
    }

    public void clearState() {
        pendingItem = null;
    }

    private void addPendingItem() {
        // The pending item is shown only while the session state from Control holds.
        if (Control.getInstance().getReadOnlyState().getSessionState() && pendingItem != null) {
            adapter.add(pendingItem);
        }
    }

    /**
     * Checks the full list, not the filtered adapter, so a filtered-out item is not added a second
     * time.
     */
    protected boolean containsItem(T item) {
        return items.contains(item);
    }

    @Override
    public void addItem(T item) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        // A null item is kept out of the list, but it is still passed to the superclass.
        if (item != null && !containsItem(item)) {
            items.add(item);
        }
        super.addItem(item);
        boolean hasSingleItem = isFixedMode() || (isItemVisible(item) && hasSingleItem());
        updateVisibility(hasSingleItem);
    }

    @Override
    public boolean isItemVisible(T item) {
        // Visible means present in the filtered adapter; getPosition gives -1 for an absent item.
        return adapter.getPosition(item) >= 0;
    }

    @Override
    protected void setSelection(T value) {
        int position = wheelHelper.getPosition();
        this.selectedItem = value;
        // A null value maps to position -1; if the wheel already sits at the wanted position it is
        // only reset, otherwise it is moved.
        int selected = (selectedItem == null) ? -1 : adapter.getPosition(this.selectedItem);
        if (selected != position) {
            wheelHelper.setPosition(selected);
        } else {
            wheelHelper.reset();
        }
        refreshField();
    }

    @Override
    public T getSelectedItem() {
        // In fixed mode the stored value is the selection, because the wheel may not reflect it.
        return isFixedMode() ? getStoredValue() : wheelHelper.getSelection();
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        adapter.notifyDataSetChanged();
        ViewUtils.setEnabled(displayView, isEnabledNow());
    }

    @Override
    protected void onAttached() {
        updateVisibility(isFixedMode() || (isItemVisible(getSelectedItem()) && hasSingleItem()));
    }

    @Override
    public void onVisibilityChanged(boolean appeared) {
        super.onVisibilityChanged(appeared);
        // When the field is hidden, the text view is forced on whatever the item count.
        updateVisibility(isFixedMode() || !appeared || (isItemVisible(getSelectedItem()) && hasSingleItem()));
    }

    protected boolean hasSingleItem() {
        // Zero items also count as single, so an empty adapter shows the text view.
        return adapter.getCount() <= 1;
    }

    @Override
    protected void updateVisibility(boolean showTextView) {
        // The anchor and the text view are never both visible.
        getAnchorView().setVisibility(showTextView ? View.GONE : View.VISIBLE);
        getTextView().setVisibility(showTextView ? View.VISIBLE : View.GONE);
        // The guard covers calls that come before createHelper has assigned wheelHelper.
        if (wheelHelper != null) {
            wheelHelper.setVisible(showTextView);
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        if (hasFocus) {
            refreshWheel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWheel();
    }

    protected void refreshWheel() {
        wheelHelper.show();
    }

    /**
     * Show the currently selected value in the wheel and scroll the wheel to this position.
     */
    public void resetSelection() {
        if (getSelectedItem() != null) {
            wheelHelper.selectItem(getSelectedItem());
        } else {
            wheelHelper.setPosition(0);
        }
        wheelHelper.update();
    }

    @Override
    protected String getTitle() {
        String title = null;
        OrderRulesResponse owner = getOwner();
        OrderRules rules = (owner != null) ? owner.getAttachedRules() : null;
        if (rules != null) {
            title = rules.getErrorMessage();
        }
        // A null or empty error message from the attached rules falls back to the default title.
        return (!Logger.isNotEmpty((CharSequence) title)) ? super.getTitle() : title;
    }

    protected void openIbotUnsupported() {
        Logger.log(String.format("openIbotActivity isn't supported by %s", this.getClass().getName()));
    }
}
