/*
 * Extends the integer wheel with a drop-down list of prices. A click on a row is turned into its
 * price text, which is parsed into the value before the listener is told to confirm. A click with
 * no text cancels. The adapter is scrolled so that the current value sits near the middle of the
 * visible rows. setListener must be called before any click, because both outcomes call the
 * listener.
 */
package atws.shared.ui.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.activity.wheeleditor.PriceWheelTextViewContainer;
import atws.shared.activity.wheeleditor.WheelDropDownDialog;

public class PriceWheelController extends IntegerWheelController {

    private WheelDropDownDialog.WheelDropDownListener listener;

    public void setListener(WheelDropDownDialog.WheelDropDownListener listener) {
        this.listener = listener;
    }

    public PriceWheelController(ViewGroup container) {
        super(container);
    }

    @Override
    protected WheelView createWheelView() {
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v);
            }
        };
        // The current value is formatted as reference text so the drop-down can compare its rows
        // against it.
        String referenceText = getWheelItems()[0].formatValue(getValue2());
        return createDropDownWheel(itemClickListener, referenceText);
    }

    protected WheelView createDropDownWheel(View.OnClickListener itemClickListener, String referenceText) {
        return new BaseDropDownItem(getContainer(), itemClickListener, referenceText);
    }

    protected void onItemClick(View v) {
        TextView tv = null;
        // A price container resolves to its inner price view; any other kind of view leaves tv
        // null and cancels.
        if (v instanceof PriceWheelTextViewContainer) {
            PriceWheelTextViewContainer content = (PriceWheelTextViewContainer) v;
            tv = content.getPriceTextView();
        } else if (v instanceof TextView) {
            tv = (TextView) v;
        }

        if (tv != null) {
            applySelectedText(tv.getText().toString());
        } else {
            listener.onCancel();
        }
    }

    protected void applySelectedText(String selectedValue) {
        // Unparsable text keeps the current value, but the listener is still told to confirm.
        setValue(parseValue(selectedValue, getValue2()));
        listener.onConfirm();
    }

    @Override
    protected IntRangeWheelAdapter[] createItems(int min, int max, int visibleItemsCount, int customMinValueLimit, int maxValueLimit) {
        return centerItems(visibleItemsCount, super.createItems(min, max, visibleItemsCount, customMinValueLimit, maxValueLimit));
    }

    protected IntRangeWheelAdapter[] centerItems(int visibleItemsCount, IntRangeWheelAdapter[] items) {
        IntRangeWheelAdapter wheelAdapter = items[0];
        int currentIndex = wheelAdapter.getIndex();
        // Moves the first shown row back by half the visible count. For example, index 7 with 5
        // visible rows shows from index 5, which puts the value in the middle row.
        int showIndex = currentIndex - visibleItemsCount / 2;
        if (showIndex >= 0) {
            wheelAdapter.setIndex(showIndex);
        } else if (wheelAdapter.getMinValue() > 0) { // partly show by the beginning of the list - if we have not enough elements
            wheelAdapter.setIndex(0);
        }
        return items;
    }
}
