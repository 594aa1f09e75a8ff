package atws.shared.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

/**
 * A wheel shown as a drop-down list: it shows the visible items from its model's current item on, each row a
 * choice that the click listener gets; the row whose text is the reference text (the value now) is selected.
 */
public class DropDownWheelView extends WheelView {
    private final View.OnClickListener m_itemClickListener;
    private String m_text;

    public DropDownWheelView(Context context, View.OnClickListener itemClickListener, String referenceText) {
        super(context);
        m_itemClickListener = itemClickListener;
        m_text = referenceText;
    }

    /**
     * Sets the reference text: the value that the selected row shows.
     */
    public void setText(String text) {
        m_text = text;
        update();
    }

    public String getText() {
        return m_text;
    }

    @Override
    protected int getFirstVisibleIndex() {
        return getAdapter().getCurrentItem();
    }

    @Override
    protected void bindItem(ViewHolder holder, int index) {
        holder.getView().setSelected(m_text != null && TextUtils.equals(m_text.trim(), holder.getText().getText().toString().trim()));
        holder.getView().setOnClickListener(m_itemClickListener);
    }

    @Override
    public void scroll(int rows) {
        int first = getAdapter().getCurrentItem() + rows;
        if (first >= 0 && first + getVisibleItems() <= getAdapter().getItemCount()) {
            super.scroll(rows);
        }
    }
}
