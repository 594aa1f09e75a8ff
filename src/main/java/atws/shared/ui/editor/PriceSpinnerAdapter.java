package atws.shared.ui.editor;

import android.content.Context;

/**
 * The prices an alert's price editor offers around the current price (ten percent either way, in steps of a
 * hundredth of the price), for the condition's operator.
 */
public class PriceSpinnerAdapter extends NumericEditModel {

    private final Object m_operator;

    public PriceSpinnerAdapter(Context context, Object operator, double price) {
        super(context, Math.max(0, price * 0.9), price * 1.1, step(price), decimals(price));
        m_operator = operator;
    }

    public Object getOperator() {
        return m_operator;
    }

    private static double step(double price) {
        return price > 0 ? Math.pow(10, Math.floor(Math.log10(price)) - 2) : 0.01;
    }

    private static int decimals(double price) {
        return Math.max(0, (int) -Math.floor(Math.log10(step(price))));
    }
}
