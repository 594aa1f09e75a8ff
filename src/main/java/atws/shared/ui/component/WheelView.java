package atws.shared.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: it shows the visible items around its model's current item, the current one in the middle and
 * selected; dragging it up or down by a row's height moves the current item by one and tells the scroll listeners.
 */
public class WheelView extends LinearLayout {
    private final List<WheelScrollListener> m_scrollListeners = new ArrayList<>();
    private final List<ViewHolder> m_holders = new ArrayList<>();
    private WheelModel m_adapter;
    private int m_visibleItems = 5;
    private int m_textSize;
    private int m_itemPadding;
    private float m_lastY;
    private float m_dragged;

    /**
     * The views of one row: the text that shows the item and the row's own view.
     */
    public static class ViewHolder {
        private final TextView m_text;
        private final View m_view;

        public ViewHolder(TextView text, View view) {
            m_text = text;
            m_view = view;
        }

        public TextView getText() {
            return m_text;
        }

        public View getView() {
            return m_view;
        }
    }

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        applyResources(context.getResources());
    }

    /**
     * Sets the sizes of the rows' texts from the resources.
     */
    protected void applyResources(Resources resources) {
        m_textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, resources.getDisplayMetrics());
        m_itemPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics());
    }

    public void setTextSize(int pixels) {
        m_textSize = pixels;
    }

    public void setItemPadding(int pixels) {
        m_itemPadding = pixels;
    }

    public WheelModel getAdapter() {
        return m_adapter;
    }

    public void setAdapter(WheelModel adapter) {
        m_adapter = adapter;
        update();
    }

    public int getVisibleItems() {
        return m_visibleItems;
    }

    public void setVisibleItems(int count) {
        m_visibleItems = count;
        update();
    }

    public void addScrollListener(WheelScrollListener listener) {
        m_scrollListeners.add(listener);
    }

    public void removeScrollListener(WheelScrollListener listener) {
        m_scrollListeners.remove(listener);
    }

    /**
     * The layout that holds the rows.
     */
    public LinearLayout getItemsLayout() {
        return this;
    }

    /**
     * Makes the views of a row: a centred text by default.
     */
    protected ViewHolder createViewHolder(LayoutInflater inflater) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        return new ViewHolder(text, text);
    }

    /**
     * The model's index the first visible row shows: the current item sits in the middle.
     */
    protected int getFirstVisibleIndex() {
        return m_adapter.getCurrentItem() - m_visibleItems / 2;
    }

    /**
     * Shows the model's items again, as they are now.
     */
    public void update() {
        if (m_adapter == null) {
            return;
        }
        LinearLayout layout = getItemsLayout();
        if (m_holders.size() != m_visibleItems) {
            layout.removeAllViews();
            m_holders.clear();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < m_visibleItems; i++) {
                ViewHolder holder = createViewHolder(inflater);
                m_holders.add(holder);
                layout.addView(holder.getView(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        int first = getFirstVisibleIndex();
        for (int i = 0; i < m_holders.size(); i++) {
            int index = first + i;
            ViewHolder holder = m_holders.get(i);
            TextView text = holder.getText();
            String itemText = index >= 0 && index < m_adapter.getItemCount() ? m_adapter.getItemText(index) : null;
            text.setText(itemText == null ? "" : itemText);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_textSize);
            text.setPadding(m_itemPadding, m_itemPadding, m_itemPadding, m_itemPadding);
            holder.getView().setSelected(index == m_adapter.getCurrentItem());
            bindItem(holder, index);
        }
    }

    /**
     * Told when a row shows the model's item at the index.
     */
    protected void bindItem(ViewHolder holder, int index) {
    }

    /**
     * Moves the current item by the count of rows, within the model's items, and tells the scroll listeners.
     */
    public void scroll(int rows) {
        int old = m_adapter.getCurrentItem();
        int current = Math.max(0, Math.min(m_adapter.getItemCount() - 1, old + rows));
        if (current != old) {
            m_adapter.setCurrentItem(current);
            update();
            for (WheelScrollListener listener : new ArrayList<>(m_scrollListeners)) {
                listener.onWheelScrolled(this, old, current);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return m_adapter != null && event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_adapter == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_lastY = event.getY();
                m_dragged = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                m_dragged += m_lastY - event.getY();
                m_lastY = event.getY();
                int rowHeight = Math.max(1, getHeight() / Math.max(1, m_visibleItems));
                int rows = (int) (m_dragged / rowHeight);
                if (rows != 0) {
                    m_dragged -= rows * rowHeight;
                    scroll(rows);
                }
                return true;
            default:
                return true;
        }
    }
}
