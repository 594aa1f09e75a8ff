package atws.shared.activity.closeallpositions;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import account2.Control;

import app.order.rules.OrderType;
import app.order.rules.Tif;

import atws.shared.R;
import atws.shared.resources.StringResources;

import messages.fix.FixTags;
import orders.request.PlaceOrderRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The close all positions form: how much of every position to close (a percent, 100 by default)
 * and an optional limit price. Without a price the positions close at the market.
 */
public class CloseAllPositionsController {

    private static final List<Integer> AMOUNTS = Arrays.asList(25, 50, 75, 100);
    private static final int WHOLE = 100;

    private final AmountDropDown amount;
    private final DoubleDropDown limitPrice;

    public CloseAllPositionsController(Activity activity, ViewGroup contentView) {
        ViewGroup form = (ViewGroup) contentView.findViewById(R.id.cap_content);
        ViewGroup amountRow = addField(activity, form, R.string.QUANTITY);
        amount = new AmountDropDown(amountRow, activity, AMOUNTS, amountRow, null, null);
        amount.setValue(WHOLE);
        ViewGroup priceRow = addField(activity, form, R.string.LIMIT_PRICE);
        limitPrice = new DoubleDropDown(priceRow, null, activity, new ArrayList<Double>(), priceRow, Integer.MAX_VALUE,
                R.id.cap_value, R.id.cap_dropdown, R.id.cap_editor, Integer.MAX_VALUE, Integer.MAX_VALUE, null);
    }

    private static ViewGroup addField(Activity activity, ViewGroup form, int labelId) {
        ViewGroup row = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.close_all_positions_field, form, false);
        ((TextView) row.findViewById(R.id.cap_spinner_label)).setText(StringResources.getString(labelId));
        form.addView(row);
        return row;
    }

    public void resume() {
        amount.onResume();
        limitPrice.onResume();
    }

    /**
     * The screen went to the background: the fields' open wheels are closed.
     */
    public void pause() {
        amount.cleanup();
        limitPrice.cleanup();
    }

    public void stop() {
        pause();
    }

    /**
     * The order closing the chosen percent of every position of the selected account: at the limit
     * price when one is given, else at the market.
     *
     * @throws NoLimitPriceException when the price typed is not a positive number
     */
    public PlaceOrderRequest buildOrderRequest() throws NoLimitPriceException {
        Integer percent = (Integer) amount.getValue();
        Double quantity = (double) (percent != null ? percent : WHOLE);
        String priceText = limitPrice.getEditText() != null ? limitPrice.getEditText().getText().toString().trim() : "";
        OrderType orderType = OrderType.MARKET;
        Double price = null;
        if (priceText.length() > 0) {
            price = limitPrice.parseInput(priceText);
            if (price == null || price.isNaN() || price <= 0) {
                throw new NoLimitPriceException();
            }
            orderType = OrderType.LIMIT;
        }
        PlaceOrderRequest order = PlaceOrderRequest.create(null, null, null, Control.getInstance().getAccountIdOrDefault(), quantity,
                Tif.DAY.getName(), orderType.getCode(), null, null);
        order.add(FixTags.LIMIT_PRICE.value(price));
        return order;
    }
}
