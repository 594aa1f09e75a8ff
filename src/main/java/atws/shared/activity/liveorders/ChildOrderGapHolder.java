/*
 * Indents child order rows by setting the width of a gap view from the row's nesting level;
 * top-level rows, which have level 0, hide the gap.
 */
package atws.shared.activity.liveorders;

import android.view.View;
import android.view.ViewGroup;

import utils.Logger;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.TableViewHolder;

import control.orders.model.OrderRow;
import control.rows.RowItem;

public class ChildOrderGapHolder extends TableViewHolder {

    /**
     * Read once when the class loads and shared by every holder.
     */
    private static final int shiftStepPx = StringResources.getDimensionPixelSize(AppResources.DimenRes.child_order_shift_step);

    private final View gapView;

    public ChildOrderGapHolder(View view) {
        super(view);
        gapView = view.findViewById(AppResources.IdRes.child_order_gap);
        // Without the gap view the holder only logs here, and every later bind does nothing.
        if (gapView == null) {
            Logger.warning("Unable to find order child gap view");
        }
    }

    @Override
    public void bind(RowItem model) {
        // Rows that are not an OrderRow are ignored.
        if (model instanceof OrderRow) {
            bindChildOrder((OrderRow)model);
        }
    }
    
    public void bindChildOrder(OrderRow model) {
        if (gapView != null) {
            int level = model.getLevel();
            if (level == 0) {
                gapView.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams gapLayoutParams = gapView.getLayoutParams();
                gapLayoutParams.width = calculateGapWidth(level);
                gapView.setLayoutParams(gapLayoutParams);
                gapView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static int calculateGapWidth(int level) {
        // Width grows linearly with level: for example, level 3 with a 10 px step gives 30 px.
        return shiftStepPx * level;
    }
}
