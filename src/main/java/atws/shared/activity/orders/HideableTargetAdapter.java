/*
 * Wraps an arbitrary view as an order field editor whose only real behaviour is visibility.
 * isVisible and setVisible act directly on the wrapped view, while every list, parsing and
 * selection hook does nothing or returns null, so the editor never holds or reports a value.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Adapter overrides all list-related methods and uses
 * this for controlling visibility state of target.
 */
public class HideableTargetAdapter<T> extends OrderFieldEditor<T> {

    private final View targetView;

    public HideableTargetAdapter(final View controlledTarget, final Activity context, final OrderFieldEditor.ItemCallback callback) {
        // The base editor gets a new empty View built from the context, no item list and
        // Integer.MAX_VALUE for both numeric arguments; the controlled target is kept only in this
        // class and is never handed to the base.
        super(context, null, new View(context),
                Integer.MAX_VALUE, Integer.MAX_VALUE, callback);
        targetView = controlledTarget;
    }

    @Override
    public boolean isVisible() {
        return targetView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setVisible(boolean visible) {
        // Hiding uses GONE rather than INVISIBLE, so the target gives up its layout space;
        // isVisible reports true only for VISIBLE, so INVISIBLE also counts as hidden.
        targetView.setVisibility(visible
                ? View.VISIBLE
                : View.GONE);
    }

    @Override
    protected String formatItem(T item) {
        return null;
    }

    @Override
    protected void loadItems(Activity activity, List<T> items) {
        // NOP
    }

    @Override
    protected void updateItems(List<T> items) {
        // NOP

    }

    @Override
    protected void setSelection(T item) {
        // NOP
    }

    @Override
    protected void addItem(T item) {
        // NOP
    }

    @Override
    protected T parseItem(String itemName) {
        return null;
    }

    @Override
    public T getSelectedItem() {
        return null;
    }

    @Override
    public void applySelection(Object orderDetails) {
        // NOP
    }
}
