package atws.shared.activity.orders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import utils.Logger;

import java.util.List;

/**
 * The choice of a spinner editor: the selected position in its adapter, the value text that shows
 * it, and the drop-down list that opens under the value when it is tapped. Picking another item
 * calls onSelectionChanged.
 */
public class WheelHelper<T> extends OrderFieldEditor.EditorHelper {

    /**
     * The editor as the wheel sees it.
     */
    public interface Host<T> {
        View getAnchorView();

        ViewGroup getRootView();

        ArrayAdapter<T> getAdapter();

        boolean isEnabledNow();

        TextView getDisplayView();

        Activity getActivity();

        Rect getDefaultBounds();

        Rect getWideBounds();

        String formatValue(T value);

        T parseItem(String value);

        void onOpenIbot();

        float measureItem(TextPaint paint, T data);

        /**
         * The margins of the drop-down around the value.
         */
        default Rect getDropDownPadding() {
            return getDefaultBounds();
        }

        /**
         * The view that shows the selected item: the tapped value itself where it is a text.
         */
        default TextView getValueView() {
            View anchor = getAnchorView();
            return anchor instanceof TextView ? (TextView) anchor : getDisplayView();
        }

        default String itemLabel(T item) {
            return item != null ? formatValue(item) : "";
        }
    }

    private final Host<T> host;
    private int position = -1;
    private boolean hidden;
    private ListPopupWindow popup;

    public WheelHelper(Host<T> host) {
        this.host = host;
    }

    public Host<T> getHost() {
        return host;
    }

    @Override
    public void init() {
        View anchor = host.getAnchorView();
        if (anchor != null) {
            attachClick(anchor);
        }
        onInitialize();
        refresh();
    }

    public void onInitialize() {
    }

    /**
     * A tap on the view opens the drop-down.
     */
    protected void attachClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(v);
            }
        });
    }

    /**
     * Whether the editor shows now (its holder is visible).
     */
    protected boolean isApplicable() {
        ViewGroup root = host.getRootView();
        return root == null || root.getVisibility() == View.VISIBLE;
    }

    protected void open(View anchor) {
        ArrayAdapter<T> adapter = host.getAdapter();
        if (!host.isEnabledNow() || adapter == null || adapter.getCount() == 0 || host.getActivity() == null) {
            return;
        }
        reset();
        popup = new ListPopupWindow(host.getActivity());
        popup.setAnchorView(anchor);
        popup.setAdapter(adapter);
        popup.setModal(true);
        Rect padding = host.getDropDownPadding();
        if (padding != null) {
            popup.setHorizontalOffset(padding.left);
        }
        popup.setContentWidth(measureWidth(adapter, anchor));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                choose(pos);
            }
        });
        popup.show();
        if (position >= 0 && popup.getListView() != null) {
            popup.setSelection(position);
        }
    }

    private int measureWidth(ArrayAdapter<T> adapter, View anchor) {
        TextPaint paint = anchor instanceof TextView ? ((TextView) anchor).getPaint() : new TextPaint();
        float width = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            float w = adapter instanceof WheelAdapter ? ((WheelAdapter<T>) adapter).getItemWidth(paint, i)
                    : host.measureItem(paint, adapter.getItem(i));
            width = Math.max(width, w);
        }
        int min = Math.max(AbstractSpinnerEditor.MIN_WIDTH, anchor.getWidth());
        return Math.max(min, (int) width + AbstractSpinnerEditor.RIGHT_MARGIN * 2);
    }

    /**
     * The user picked the item at the position.
     */
    protected void choose(int pos) {
        ArrayAdapter<T> adapter = host.getAdapter();
        if (pos < 0 || pos >= adapter.getCount() || itemViewType(adapter.getItem(pos)) != ItemViewType.ITEM.getViewType()) {
            return;
        }
        T old = getSelection();
        T item = adapter.getItem(pos);
        position = pos;
        reset();
        if (Logger.areEqual(old, item)) {
            refresh();
        } else {
            onSelectionChanged(old, item);
        }
    }

    /**
     * The user chose another item.
     */
    protected void onSelectionChanged(T oldItem, T newItem) {
        refresh();
    }

    protected void onItemSet(T item) {
        refresh();
    }

    /**
     * The kind of row an item is shown in (ItemViewType).
     */
    protected int itemViewType(T item) {
        return ItemViewType.ITEM.getViewType();
    }

    public T getSelection() {
        ArrayAdapter<T> adapter = host.getAdapter();
        return adapter != null && position >= 0 && position < adapter.getCount() ? adapter.getItem(position) : null;
    }

    public T getSelected() {
        return getSelection();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        refresh();
    }

    public void selectItem(T item) {
        ArrayAdapter<T> adapter = host.getAdapter();
        position = adapter != null ? adapter.getPosition(item) : -1;
        onItemSet(item);
    }

    /**
     * Closes the drop-down; the value shows the selected item again.
     */
    public void reset() {
        if (popup != null) {
            ListPopupWindow p = popup;
            popup = null;
            p.dismiss();
        }
        refresh();
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Shows the selected item in the value view.
     */
    @Override
    public void refresh() {
        TextView valueView = host.getValueView();
        if (valueView != null) {
            valueView.setText(host.itemLabel(getSelection()));
        }
    }

    @Override
    public void show() {
        refresh();
    }

    @Override
    public void update() {
        ArrayAdapter<T> adapter = host.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refresh();
    }

    /**
     * True when the plain value text shows in place of the wheel; the drop-down closes then.
     */
    @Override
    public void setVisible(boolean showTextView) {
        hidden = showTextView;
        if (hidden) {
            reset();
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        if (!enabled) {
            reset();
        }
    }

    /**
     * The rows of the drop-down: each item's label.
     */
    public static class WheelAdapter<T> extends ArrayAdapter<T> {
        private final WheelHelper<T> owner;
        private final LayoutInflater inflater;

        public WheelAdapter(Context context, int layoutId, List<T> items, WheelHelper<T> owner) {
            super(context, layoutId, items);
            this.owner = owner;
            inflater = LayoutInflater.from(context);
        }

        public WheelHelper<T> getOwner() {
            return owner;
        }

        protected LayoutInflater getInflater() {
            return inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null && !(convertView instanceof TextView)) {
                convertView = null;
            }
            View view = super.getView(position, convertView, parent);
            if (view instanceof TextView && owner != null) {
                ((TextView) view).setText(owner.getHost().itemLabel(getItem(position)));
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            return owner != null ? owner.itemViewType(getItem(position)) : ItemViewType.ITEM.getViewType();
        }

        @Override
        public int getViewTypeCount() {
            return ItemViewType.values().length;
        }

        public float getItemWidth(TextPaint paint, int position) {
            return owner != null ? owner.getHost().measureItem(paint, getItem(position)) : paint.measureText(String.valueOf(getItem(position)));
        }
    }

    /**
     * A drop-down adapter whose subclasses show some rows their own way (getItemViewType).
     */
    public static class ItemAdapter<T> extends WheelAdapter<T> {
        public ItemAdapter(Context context, int layoutId, List<T> items, WheelHelper<T> owner) {
            super(context, layoutId, items, owner);
        }
    }
}
