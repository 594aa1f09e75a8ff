/*
 * Shows a drop-down price wheel whose positions are counts of minimum ticks. showPriceDialog
 * divides the price by the tick to get the starting position and installs a
 * BidAskPriceWheelController. On confirm it multiplies the count back by the tick, rounds the
 * result through the order rule set and writes it to the field. When the controller has bid/ask
 * data, fewer wheel rows fit. OK clicks are passed on to the picker when it handles them.
 */
package atws.shared.activity.wheeleditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import account2.ContractRecord;
import account2.FractionalPrice;
import account2.OrderRuleSet;

import atws.shared.AppResources;
import atws.shared.activity.orders.OrderField;
import atws.shared.ui.component.BidAskPriceWheelController;
import atws.shared.ui.component.WheelPicker;
import atws.shared.util.OkHandler;

public class PriceWheelDropDownDialog extends WheelDropDownDialog implements OkHandler {

    public PriceWheelDropDownDialog(Activity parent, Intent intent,
                                    WheelEditorDialog.ConfirmListener confirmListener,
                                    ViewGroup main, View anchor) {
        super(parent, intent, confirmListener, main, anchor);
    }

    @Override protected ViewGroup inflateLayout(Context context) {
        final int layoutId = AppResources.LayoutRes.wheel_for_price_drop_down_new;
        return (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
    }

    @Override protected int getTopBottomGap() {
        return AppResources.DimenRes.order_entry_drop_down_item_top_bottom_gap_for_price;
    }

    @Override protected int getAvailableHeight() {
        int height = super.getAvailableHeight();

        // The cast depends on setupWheel installing a BidAskPriceWheelController, as
        // showPriceDialog does.
        BidAskPriceWheelController bidAskPriceWheelController = (BidAskPriceWheelController) getPicker();
        if (!bidAskPriceWheelController.hasBidAskData()) {
            return height;
        }

        // Three row heights are reserved for bid/ask data: with 1920 px and 96 px rows, 1632 px
        // remain and applyInitValues gets 1632/96 - 2 = 15 rows instead of 18.
        return height - getContentHeight() * 3;
    }

    public static Dialog showPriceDialog(final Activity activity, final OrderRuleSet orderRuleSet,
                                         final FractionalPrice currentValue, final FractionalPrice minTick,
                                         final OrderField<Double> field, final ContractRecord contractRecord,
                                         ViewGroup main, View anchor) {
        final Intent intent = new Intent();

        double curVal = currentValue.getValue();
        final double ticik = minTick.getValue();
        // A price of 12.35 with tick 0.05 starts the wheel at 247 with step 1; Double.MAX_VALUE,
        // the unset price, becomes Integer.MAX_VALUE instead of being divided.
        intent.putExtra("atws.activity.wheeleditor.intwheelcurvalue",
                new IntegerInitValues(null, null, (int) Math.round(curVal != Double.MAX_VALUE ? curVal / ticik : Integer.MAX_VALUE), 1));

        final PriceWheelDropDownDialog dialog = new PriceWheelDropDownDialog(activity, intent, new ConfirmListener() {
            @Override
            public void onConfirmed(DialogInterface dialog, Integer value1) {
                dialog.dismiss();
                // For example 247 * 0.05 is snapped by orderRuleSet.toPrice, and its double value
                // is what gets stored.
                field.setValue(orderRuleSet.toPrice(value1 * ticik).getValue());
            }
        }, main, anchor) {

            @Override protected void setupWheel(final ViewGroup container) {
                setWheel(new BidAskPriceWheelController(container, ticik, orderRuleSet, contractRecord));
            }
        };


        // The show is posted 110 ms later on the activity's decor view, so the returned dialog is
        // not yet visible.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 110);

        return dialog;
    }

    @Override public void onOkClicked() {
        final WheelPicker<Integer> picker = getPicker();
        // Only a picker that implements OkHandler reacts; for any other picker the click does
        // nothing.
        if (picker instanceof OkHandler) {
            ((OkHandler) picker).onOkClicked();
        }
    }
}
