/*
 * Drop-down dialog for a display size. It shows an integer wheel next to two fixed choices,
 * "hidden" and "show all". The wheel comes from a PriceWheelController whose adapter is widened to
 * fit the two choice labels. The controller maps item text back to integers through the order
 * record's parseInteger, using Integer.MAX_VALUE when parsing yields null. Clicking either fixed
 * choice confirms at once with the integer parsed from its text. The record's trimmed summary text
 * is put on the wheel view, and the choice equal to it gets the selection background. The wheel
 * view reference is captured when the controller creates it.
 */
package atws.shared.activity.wheeleditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.connection.util.StringUtils;

import atws.shared.AppResources;
import atws.shared.activity.orders.DisplaySizeItem;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.DropDownWheelView;
import atws.shared.ui.component.IntRangeWheelAdapter;
import atws.shared.ui.component.PriceWheelController;
import atws.shared.ui.component.WheelPicker;
import atws.shared.ui.component.WheelView;

public class DropDownWheelEditorDialog extends WheelDropDownDialog
{

    /**
     * Read by the wheel's parseValue through this field, so item parsing depends on the field
     * being assigned after the super constructor returns.
     */
    private final DisplaySizeItem orderRecord;
    /**
     * Assigned inside createWheelView during setupWheel, and stays null if that hook never runs.
     */
    private DropDownWheelView wheelComponent;

    @Override
    protected int getAvailableHeight() {
        // The available height is the parent's value minus two content heights.
        return super.getAvailableHeight() - 2 * getContentHeight();
    }

    public DropDownWheelEditorDialog(Activity activity, Intent intentIn, WheelEditorDialog.ConfirmListener listener, ViewGroup windowHolder, final DisplaySizeItem orderRecord, View anchorView) {
        super(activity, intentIn, listener, windowHolder, anchorView);
        final String summaryText = StringUtils.nullToEmpty(orderRecord.getSummaryText()).trim();
        // Guarded because wheelComponent is set only if createWheelView ran during setup.
        if (wheelComponent != null) {
            wheelComponent.setText(summaryText);
        }

        this.orderRecord = orderRecord;

        final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's own text is parsed into the confirmed integer, so each choice
                // confirms the value its label maps to.
                listener.onConfirmed(DropDownWheelEditorDialog.this, orderRecord.parseInteger(((TextView) v).getText().toString()));
            }

        };

        WheelPicker<Integer> picker = getPicker();
        View viewHidden = picker.findView(AppResources.IdRes.hidden);
        viewHidden.setOnClickListener(clickListener);

        View viewShowAll = picker.findView(AppResources.IdRes.show_all);
        viewShowAll.setOnClickListener(clickListener);

        //Change the selection colors.
        if (StringUtils.areEqual(summaryText, DisplaySizeItem.HIDDEN_TEXT)) {
            viewHidden.setBackgroundDrawable(StringResources.getDrawable(AppResources.IconResources.oe_drop_down_popup_selection_bg));
        } else if (StringUtils.areEqual(summaryText, DisplaySizeItem.SHOW_ALL_TEXT)) {
            viewShowAll.setBackgroundDrawable(StringResources.getDrawable(AppResources.IconResources.oe_drop_down_popup_selection_bg));
        }
    }

    @Override
    protected ViewGroup inflateLayout(Context ctx)
    {
        return (ViewGroup) LayoutInflater.from(ctx).inflate(AppResources.LayoutRes.wheel_for_display_drop_down_new, null);
    }

    @Override
    protected void setupWheel(ViewGroup wheelRoot) {
        PriceWheelController wheel = new PriceWheelController(wheelRoot)
        {
            @Override
            protected IntRangeWheelAdapter[] createItems(int minValue, int maxValue, int initialValue, int step, int maxLength) {
                IntRangeWheelAdapter iStamps = new IntRangeWheelAdapter(minValue, maxValue, maxLength, step) {
                    //Allows to calculate the max length based on the 2 texts, "SHOW ALL" and "HIDDEN"
                    @Override
                    public int getMaxLength() {
                        // The result is the largest of the numeric length and the trimmed lengths
                        // of the two labels, so either label fits in the wheel's width.
                        int maxLength = super.getMaxLength();
                        maxLength = Math.max(maxLength, DisplaySizeItem.SHOW_ALL_TEXT.trim().length());
                        maxLength = Math.max(maxLength, DisplaySizeItem.HIDDEN_TEXT.trim().length());
                        return maxLength;
                    }
                };
                IntRangeWheelAdapter adapters[] = new IntRangeWheelAdapter[]{iStamps};
                // The single adapter is centred on the initial value before it is returned to the
                // controller.
                centerItems(initialValue, adapters);
                return adapters;
            }

            @Override
            protected int parseValue(CharSequence aItemText, int aDefaultValue) {
                // Empty item text keeps the caller's default; otherwise the order record parses
                // it.
                Integer res = aDefaultValue;
                final String itemText = aItemText.toString();
                if (StringUtils.isNotEmpty(itemText)) {
                    res = orderRecord.parseInteger(itemText);
                }

                // Text the order record cannot parse (a null result) becomes Integer.MAX_VALUE
                // rather than null.
                return res == null ? Integer.MAX_VALUE : res;
            }

            @Override
            protected WheelView createWheelView() {
                WheelView wv = super.createWheelView();
                // The cast requires the controller to create a DropDownWheelView; any other
                // WheelView type throws ClassCastException here.
                wheelComponent = (DropDownWheelView)wv;
                return wv;
            }

            @Override
            public void setRangeWithLimits(Integer min, Integer max, int lineHeight, int width) {
                final int padding = 2;
                // The width passed on is 2 less than requested; min, max and line height are
                // passed unchanged.
                super.setRangeWithLimits(min, max, lineHeight, width - padding);
            }
        };
        setWheel(wheel);
    }
}
