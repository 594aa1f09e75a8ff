package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.order.rules.OrderParamKey;
import app.order.rules.OrderRow;
import app.order.rules.OrderRules;
import app.order.rules.OrderRulesResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * One field of an order or alert form: a holder view with its control (a wheel, spinner, edit
 * text or panel) and the text view that shows the value. It keeps the value, its items and the
 * field's state (read-only, touched, modified, visible), and tells its callback when the user
 * changes the value.
 */
public abstract class OrderFieldEditor<T> {

    /**
     * The callbacks told of no user change now (see ChangeCallback.suspend).
     */
    private static final Set<ValueCallback> SUSPENDED = Collections.newSetFromMap(new WeakHashMap<ValueCallback, Boolean>());

    /**
     * Told of a value change.
     */
    public interface ValueCallback {
        void onValueChanged(Object item, Object value);
    }

    /**
     * The listener an editor is made with; every kind of change comes to onChanged.
     */
    public interface ItemCallback extends ValueCallback {
        ItemCallback DEFAULT = new ItemCallback() {
            @Override
            public void onChanged(Object sender, Object data) {
            }
        };

        void onChanged(Object sender, Object data);

        @Override
        default void onValueChanged(Object item, Object value) {
            onChanged(item, value);
        }

        default void onItemSelected(Object sender, Object value) {
            onChanged(sender, value);
        }

        default void onItemChanged(Object sender, Object value) {
            onChanged(sender, value);
        }

        default void onTextChanged(Object sender, String text) {
            onChanged(sender, text);
        }
    }

    /**
     * A listener that handles changes in onValueChanged.
     */
    public interface ChangeCallback extends ItemCallback {
        @Override
        void onValueChanged(Object item, Object value);

        /**
         * The editors tell this callback of no change until resume (while the form moves itself).
         */
        default void suspend() {
            SUSPENDED.add(this);
        }

        default void resume() {
            SUSPENDED.remove(this);
        }

        @Override
        default void onChanged(Object sender, Object data) {
            onValueChanged(sender, data);
        }
    }

    /**
     * A listener that also gets the value before the change.
     */
    public interface ExtendedCallback extends ChangeCallback {
        void onValueChanged(Object item, Object value, Object previous);

        default void dispatchCallback(Object sender, Object value, Object previous) {
            onValueChanged(sender, value, previous);
        }

        default void onItemChanged(Object sender, Object value, Object previous) {
            onValueChanged(sender, value, previous);
        }
    }

    /**
     * What shows and edits the value (a wheel, a drop-down); the editor tells it of its state.
     */
    public static class EditorHelper {
        public void init() {
        }

        public void show() {
        }

        public void update() {
        }

        public void refresh() {
        }

        public void setVisible(boolean visible) {
        }

        protected void onEnabledChanged(boolean enabled) {
        }
    }

    /**
     * The editor as its helper sees it: the screen and the holder view.
     */
    public class EditorHost {
        private final Activity activity;

        public EditorHost(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }

        public ViewGroup getContainer() {
            return OrderFieldEditor.this.getContainer();
        }
    }

    private final Activity activity;
    private final View container;
    private final View control;
    private final TextView textView;
    private final ItemCallback callback;
    private final ResponseSink responseSink;
    private final EditorHost hostItem;
    private final EditorHelper helper;
    private T storedValue;
    private boolean valueStored;
    private boolean readOnly;
    private boolean valueEnabled = true;
    private boolean touched;
    private boolean modified;
    private boolean frozen;
    private boolean locked;
    private boolean selected;
    private boolean editable = true;
    private boolean changedByUser;
    private boolean attached;
    private OrderRules rules;

    public OrderFieldEditor(Activity activity, List<T> items, View parentView, int controlId, int textViewId,
                            ItemCallback callback) {
        this(activity, items, parentView, controlId, textViewId, callback, null);
    }

    public OrderFieldEditor(Activity activity, List<T> items, View parentView, int controlId, int textViewId,
                            ItemCallback callback, ResponseSink responseSink) {
        this.activity = activity;
        this.container = parentView;
        this.control = findView(parentView, controlId);
        View text = findView(parentView, textViewId);
        this.textView = text instanceof TextView ? (TextView) text : null;
        this.callback = callback != null ? callback : ItemCallback.DEFAULT;
        this.responseSink = responseSink;
        this.hostItem = new EditorHost(activity);
        this.helper = createHelper(activity);
        this.storedValue = emptyValue();
        loadItems(activity, items);
        attached = true;
        onAttached();
    }

    private static View findView(View parent, int id) {
        return (parent != null && id != Integer.MAX_VALUE && id != View.NO_ID) ? parent.findViewById(id) : null;
    }

    // ---- views

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getContainer() {
        return container instanceof ViewGroup ? (ViewGroup) container : null;
    }

    public View getRootView() {
        return container;
    }

    /**
     * The control that edits the value (wheel, spinner, edit text).
     */
    public View getAnchorView() {
        return control;
    }

    public View getControl() {
        return control;
    }

    public View getEditorView() {
        return control;
    }

    public View editorView() {
        return getEditorView();
    }

    /**
     * The text view that shows the value.
     */
    public TextView getTextView() {
        return textView;
    }

    public TextView getDisplayView() {
        return textView;
    }

    public TextView valueView() {
        return textView;
    }

    /**
     * The field's label: the first text of its row.
     */
    public TextView labelView() {
        ViewGroup row = getContainer();
        return row != null && row.getChildAt(0) instanceof TextView ? (TextView) row.getChildAt(0) : null;
    }

    public EditText getEditText() {
        if (control instanceof EditText) {
            return (EditText) control;
        }
        return textView instanceof EditText ? (EditText) textView : null;
    }

    protected EditorHost getHostItem() {
        return hostItem;
    }

    protected EditorHelper getHelper() {
        return helper;
    }

    protected ResponseSink getResponseSink() {
        return responseSink;
    }

    protected OrderRulesResponse getOwner() {
        return null;
    }

    public ItemCallback getCallback() {
        return callback;
    }

    public ValueCallback callback() {
        return callback;
    }

    // ---- hooks of the subclasses

    /**
     * Makes what shows and edits the value; called once, before the items are loaded.
     */
    protected EditorHelper createHelper(Activity context) {
        return new EditorHelper();
    }

    /**
     * Takes the initial items.
     */
    protected void loadItems(Activity context, List<T> items) {
        initSpinner(context, items);
    }

    protected void initSpinner(Activity context, List<T> items) {
        initItems(context, items);
    }

    protected void initItems(Activity context, List<T> items) {
        bindEditor(context, items);
        bindList(items);
    }

    protected void bindEditor(Activity context, List<T> items) {
    }

    protected void bindList(List<T> items) {
    }

    protected void onAttached() {
    }

    protected void updateItems(List<T> items) {
        bindList(items);
    }

    protected void setItems(List<T> items) {
        updateItems(items);
    }

    // the alert editor's fields

    /**
     * The user picked an item of the field's list.
     */
    protected void onItemSelect(Object selected) {
        onUserValue(castItem(selected));
    }

    @SuppressWarnings("unchecked")
    private T castItem(Object item) {
        return (T) item;
    }

    /**
     * The value a stored condition's text stands for.
     */
    protected Object parseCondition(String text) {
        return parseValue(text);
    }

    /**
     * Shows the field's items again.
     */
    protected void refreshItems() {
        refreshField();
    }

    /**
     * Whether the user may mark the field as selected; turning it off clears the mark.
     */
    public void setSelectionEnabled(boolean selectionEnabled) {
        if (!selectionEnabled) {
            setSelected(false);
        }
    }

    /**
     * Takes the field's part of a server reply.
     */
    public void loadFromResponse(Object response) {
        bindData(response);
    }

    protected void addItem(T item) {
    }

    /**
     * The item with the given text; null when none has it.
     */
    protected Object findItemForKey(String key) {
        return null;
    }

    protected String itemText(Object item) {
        return textOf(item);
    }

    public boolean isItemVisible(T item) {
        return true;
    }

    protected T parseItem(String text) {
        return valueOf(text);
    }

    protected T parseValue(String text) {
        return parseItem(text);
    }

    /**
     * The value for the given text; fallbackValue where none has that text.
     */
    @SuppressWarnings("unchecked")
    protected T valueOf(String text) {
        Object item = resolveItem(text);
        return (T) (item != null ? item : fallbackValue(text));
    }

    /**
     * The item a saved or typed text stands for: the item with that text (findItemForKey).
     */
    protected Object resolveItem(String serialized) {
        return findItemForKey(serialized);
    }

    protected Object fallbackValue(String text) {
        return null;
    }

    protected T createItem(String text) {
        return parseItem(text);
    }

    protected String formatItem(T item) {
        return itemText(item);
    }

    /**
     * The value's text; none without a value.
     */
    protected String formatValue(T value) {
        return value != null ? formatItem(value) : "";
    }

    protected String textOf(Object value) {
        return value != null ? value.toString() : "";
    }

    protected String getItemText(Object item) {
        return textOf(item);
    }

    protected String getTitle() {
        TextView label = labelView();
        return label != null && label.getText() != null ? label.getText().toString() : "";
    }

    public String getLabel() {
        return getTitle();
    }

    // ---- the value

    /**
     * The value the field holds before one is set: none.
     */
    protected T emptyValue() {
        return null;
    }

    public T getValue() {
        return getSelectedItem();
    }

    public T getSelectedItem() {
        return storedValue;
    }

    protected T getCurrentValue() {
        return storedValue;
    }

    protected T getStoredValue() {
        return storedValue;
    }

    protected boolean isValueStored() {
        return valueStored;
    }

    protected void setSelectedItem(T item) {
        storedValue = item;
    }

    protected void selectItem(T item) {
        setSelectedItem(item);
    }

    public void setDefaultValue(T value) {
        if (getValue() == null) {
            setValue(value);
        }
    }

    /**
     * Sets the value without telling the callback; null is the field's empty value (a price field's no price).
     */
    public void setValue(T value) {
        storedValue = value != null ? value : emptyValue();
        valueStored = true;
        setSelection(value);
    }

    /**
     * Shows the value in the control.
     */
    protected void setSelection(T value) {
        applySelection(value);
    }

    protected void applySelection(T value) {
        applyValue(value);
    }

    /**
     * Applies a value; an order row gives the field's value in it (valueFrom).
     */
    protected void applyValue(Object value) {
        if (value instanceof OrderRow) {
            setValueFrom(valueFrom((OrderRow) value));
        } else {
            refreshField();
        }
    }

    /**
     * Takes the value as the order row holds it.
     */
    @SuppressWarnings("unchecked")
    protected void setValueFrom(Object value) {
        setValue((T) value);
    }

    /**
     * Sets the value as the user would: marks the editor changed by the user and tells the
     * callback.
     */
    protected void onUserValue(T value) {
        T previous = getValue();
        beforeChange();
        setValue(value);
        changedByUser = true;
        updateValidity();
        onValueChanged(value);
        if (SUSPENDED.contains(callback)) {
            return;
        }
        if (callback instanceof ExtendedCallback) {
            ((ExtendedCallback) callback).onValueChanged(this, value, previous);
        } else {
            callback.onValueChanged(this, value);
        }
    }

    protected void beforeChange() {
    }

    /**
     * The user gave the editor a new value (before the callback hears of it).
     */
    public void onValueChanged(Object newValue) {
    }

    public Object displayedValue() {
        return getValue();
    }

    public String valueText() {
        return formatValue(getValue());
    }

    public Double numericValue() {
        Object value = getValue();
        return isValid(value) && value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    /**
     * A value is valid when it is set: not null and not the MAX_VALUE that stands for none.
     */
    protected boolean isValid(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Double) {
            double d = (Double) value;
            return !Double.isNaN(d) && d != Double.MAX_VALUE;
        }
        if (value instanceof Integer) {
            return (Integer) value != Integer.MAX_VALUE;
        }
        return true;
    }

    public boolean isValidValue(T value) {
        return isValid(value);
    }

    public boolean isValid() {
        return !isVisible() || !isMandatory() && getValue() == null || isValidValue(getValue());
    }

    public boolean isMandatory() {
        return true;
    }

    /**
     * Marks the field's value valid or not after the user changed it (an invalid one shows an
     * error mark on the value); fields checked together override it.
     */
    protected void updateValidity() {
        setValidState(isValidValue(getValue()));
    }

    public void setValidState(boolean valid) {
        TextView view = getEditText() != null ? getEditText() : textView;
        if (view != null) {
            view.setError(valid ? null : getLabel());
        }
    }

    protected boolean clearValue() {
        setValue(null);
        return true;
    }

    // ---- the order

    public OrderParamKey getParamType() {
        return null;
    }

    public OrderParamKey paramKey() {
        return getParamType();
    }

    /**
     * The name a live order's editable fields list the field by: its key id.
     */
    public String paramName() {
        OrderParamKey key = paramKey();
        return key != null ? String.valueOf(key.id()) : null;
    }

    /**
     * The request code of the field's wheel editor, by which its result comes back: the field's key id.
     */
    public int getMessageId() {
        OrderParamKey key = paramKey();
        return key != null ? key.id() : 0;
    }

    /**
     * Takes the field's value from the order row.
     */
    public void updateFromData(Object data) {
        bindOrderValue(data);
    }

    public void bindOrderValue(Object orderValue) {
        applyValue(orderValue);
    }

    /**
     * Shows the field's part of the data it is bound to (an order row, an alert).
     */
    public void bindData(Object data) {
        applyValue(data);
    }

    /**
     * The field's value in the order row.
     */
    protected Object valueFrom(OrderRow row) {
        return null;
    }

    public boolean acceptsServerUpdate() {
        return false;
    }

    public void applyRules(OrderRules rules) {
        this.rules = rules;
    }

    public OrderRules rules() {
        return rules;
    }

    public boolean isReadOnlyByRules() {
        return false;
    }

    public boolean isActive() {
        return true;
    }

    /**
     * The current order offers this field.
     */
    protected boolean isOrderSupported() {
        return true;
    }

    /**
     * Takes the value again from the current order.
     */
    public void reloadValue() {
    }

    // ---- state

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        updateEditMode();
        onDataChanged();
    }

    protected void updateEditMode() {
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        onDataChanged();
    }

    public boolean isDisabled() {
        return !isEnabledNow();
    }

    /**
     * Read-only shows the value as plain text in place of the control.
     */
    protected boolean isFixedMode() {
        return readOnly;
    }

    public boolean isEnabledNow() {
        return !readOnly && valueEnabled && editable;
    }

    public void setValueEnabled(boolean enabled) {
        setEnabledState(enabled);
    }

    public void setEnabledState(boolean enabled) {
        valueEnabled = enabled;
        onDataChanged();
    }

    public void setEnabled(boolean enabled) {
        setValueEnabled(enabled);
    }

    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isChangedByUser() {
        return changedByUser;
    }

    public void setChangedByUser(boolean changedByUser) {
        this.changedByUser = changedByUser;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        updateState();
    }

    /**
     * A modified value shows in bold.
     */
    protected boolean isBold() {
        return modified || touched;
    }

    public void refreshState() {
        updateState();
    }

    public void updateState() {
        refreshField();
    }

    // ---- visibility

    public boolean isVisible() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        if (container != null) {
            boolean changed = isVisible() != visible;
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (changed) {
                onVisibilityChanged(visible);
            }
        }
    }

    /**
     * Shows or hides the field as the order needs it; the order form's items override it.
     */
    public void updateVisibility() {
    }

    /**
     * Shows the plain value text in place of the control, or the control.
     */
    protected void updateVisibility(boolean showTextView) {
        if (control != null && control != textView) {
            control.setVisibility(showTextView ? View.GONE : View.VISIBLE);
        }
        if (textView != null) {
            textView.setVisibility(showTextView ? View.VISIBLE : View.GONE);
        }
    }

    protected void setValueVisible(boolean visible) {
        if (textView != null) {
            textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void onVisibilityChanged(boolean appeared) {
    }

    public void setVisibleState(boolean visible) {
        setVisible(visible);
    }

    // ---- life

    public void onDataChanged() {
        boolean enabled = isEnabledNow();
        if (control != null) {
            control.setEnabled(enabled);
        }
        if (helper != null) {
            helper.onEnabledChanged(enabled);
        }
        refreshField();
    }

    /**
     * Shows the value in the value text.
     */
    public void refreshField() {
        if (attached && textView != null && !(textView instanceof EditText)) {
            textView.setText(formatValue(getValue()));
        }
    }

    public void refresh() {
        refreshField();
    }

    public void refreshView() {
        refreshField();
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    /**
     * Closes what the editor opened (its dialogs).
     */
    public void cleanup() {
    }

    /**
     * The id of the view that takes the focus when the field's editor closes.
     */
    protected int focusRequesterId() {
        return getFocusRequesterId();
    }

    protected int getFocusRequesterId() {
        return getHiddenFocusRequesterId();
    }

    protected int getHiddenFocusRequesterId() {
        return View.NO_ID;
    }

    protected void requestHiddenFocus() {
        int id = focusRequesterId();
        View root = activity != null && activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        View focus = (id != View.NO_ID && root != null) ? root.findViewById(id) : null;
        if (focus != null) {
            focus.requestFocus();
        }
    }

    protected static <E> List<E> copyOf(List<E> items) {
        return items != null ? new ArrayList<E>(items) : new ArrayList<E>();
    }
}
