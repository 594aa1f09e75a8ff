package atws.shared.ui.component;

import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import account2.FractionalPrice;
import account2.OrderRuleSet;

/**
 * The price wheel of the price editor: one wheel of prices a step apart around the current price,
 * written by the contract's price rules (decimals or ticks of a fraction), with the minus and plus
 * buttons (a step of the wheel) and the typed price.
 */
public class PriceWheelView extends WheelPicker<Double> {

    private static final int HALF_RANGE = 50;

    private OrderRuleSet rules;
    private double step;
    private boolean priceRequired;
    private boolean noneAllowed;
    private double price = Double.MAX_VALUE;
    private final PriceAdapter adapter = new PriceAdapter();

    public PriceWheelView(ViewGroup container) {
        super(container);
    }

    /**
     * @param rules         how prices are written
     * @param value         the starting price (Double.MAX_VALUE for none)
     * @param step          the distance of the wheel's prices
     * @param priceRequired an empty price is not taken
     * @param noneAllowed   an empty price stands for no price
     */
    public void setRange(OrderRuleSet rules, double value, double step, boolean priceRequired, boolean noneAllowed) {
        this.rules = rules;
        this.step = step > 0 ? step : tick(rules);
        this.priceRequired = priceRequired;
        this.noneAllowed = noneAllowed;
        price = value;
        setupWheels(new WheelSettings("-", "+"), adapter);
        update();
    }

    public Double getPrice() {
        return price;
    }

    @Override
    public Double getValue() {
        return getPrice();
    }

    @Override
    protected void bindEditText(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    /**
     * A typed price the rules read is taken; other text shows the price again.
     */
    @Override
    protected void applyText(CharSequence text) {
        FractionalPrice typed = parseWithRules(text != null ? text.toString() : "", priceRequired, noneAllowed, rules);
        if (typed != null) {
            price = typed.getValue();
        }
        update();
    }

    @Override
    protected void onPlusClicked() {
        price = stepUp(price, rules, step).getValue();
        update();
    }

    @Override
    protected void onMinusClicked() {
        price = stepDown(price, rules, step).getValue();
        update();
    }

    @Override
    protected void onWheelChanged() {
        price = adapter.priceAt(adapter.getCurrentItem());
        setEditorText(format(price));
    }

    @Override
    public void onRulesChanged() {
        update();
    }

    private void update() {
        adapter.center(price);
        setEditorText(format(price));
        resetWheels();
    }

    private String format(double value) {
        FractionalPrice formatted = rules != null ? rules.toFractional(value) : null;
        return formatted != null ? formatted.toString() : value == Double.MAX_VALUE ? "" : Double.toString(value);
    }

    /**
     * The price the text stands for by the rules; empty text is no price (Double.MAX_VALUE) where
     * none is allowed or no price is required. Null when the text is not taken.
     */
    public static FractionalPrice parseWithRules(String text, boolean priceRequired, boolean noneAllowed, OrderRuleSet rules) {
        if (text == null || text.trim().length() == 0) {
            return noneAllowed || !priceRequired ? rules.toPrice(Double.MAX_VALUE) : null;
        }
        return rules.parseFractional(text);
    }

    /**
     * The price a step above: the step given (a price band's step of the rules), else a tick of the
     * rules. No price steps to one tick.
     */
    public static FractionalPrice stepUp(Double price, OrderRuleSet rules, Double step) {
        double tick = tick(rules);
        if (price == null || price == Double.MAX_VALUE) {
            return rules.toPrice(tick);
        }
        return onGrid(rules, price + (step != null && step > 0 ? step : tick));
    }

    /**
     * The price a step below.
     */
    public static FractionalPrice stepDown(Double price, OrderRuleSet rules, Double step) {
        double tick = tick(rules);
        if (price == null || price == Double.MAX_VALUE) {
            return rules.toPrice(0);
        }
        return onGrid(rules, price - (step != null && step > 0 ? step : tick));
    }

    /**
     * The price rounded to the rules' ticks (a step adds no digits the rules don't write).
     */
    private static FractionalPrice onGrid(OrderRuleSet rules, double value) {
        double ticks = Math.round(1 / tick(rules));
        return rules.toPrice(Math.round(value * ticks) / ticks);
    }

    /**
     * The smallest price step the rules write: a tick of the fraction, or the last decimal.
     */
    private static double tick(OrderRuleSet rules) {
        if (rules == null) {
            return 0.01;
        }
        return rules.isFractional() && rules.getDenominator() > 0 ? 1.0 / rules.getDenominator() : Math.pow(10, -rules.getDecimals());
    }

    /**
     * The wheel's prices: HALF_RANGE steps either side of the price it was centred on.
     */
    private class PriceAdapter extends WheelAdapter {
        private double center;

        void center(double value) {
            center = value == Double.MAX_VALUE ? 0 : value;
            setCurrentItem(HALF_RANGE);
        }

        double priceAt(int index) {
            return center + (index - HALF_RANGE) * step;
        }

        @Override
        public int getMaxLength() {
            return Math.max(format(priceAt(0)).length(), format(priceAt(2 * HALF_RANGE)).length());
        }

        @Override
        public String getItemText(int adapterIndex) {
            return format(priceAt(adapterIndex));
        }

        @Override
        public int getItemCount() {
            return 2 * HALF_RANGE + 1;
        }
    }
}
