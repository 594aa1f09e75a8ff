/*
 * Implements a single-wheel integer picker with text entry and minus/plus buttons. applyRange must
 * run first: it builds the wheel adapter, sets the step and the starting value, and configures the
 * wheels. After that, the buttons, wheel changes and typed text each update the shared value,
 * rewrite the editor text and, when the change did not come from the wheel, move the wheel to the
 * value. Subclasses change the adapters, formatting and parsing through createItems, appendValue
 * and parseValue.
 */
package atws.shared.ui.component;

import android.text.method.DigitsKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;

import utils.Logger;

public class IntegerWheelController extends WheelPicker {

    private IntRangeWheelAdapter[] wheelItems;
    /**
     * Starting value used until applyRange resets it to min.
     */
    private int value = 100;
    private int step;

    @Override
    public Object getValue() {
        return getValueObject();
    }

    public IntegerWheelController(ViewGroup container) {
        super(container);
    }

    protected IntRangeWheelAdapter[] getWheelItems() {
        return wheelItems;
    }

    protected int getValue2() {
        return value;
    }

    protected void setValue(int value) {
        this.value = value;
    }


    public void setRange(Integer min, Integer max) {
        setRangeWithLimits(min, max, 5, Integer.MAX_VALUE);
    }

    public void setRangeWithLimits(Integer min, Integer max, int visibleItemsCount, int maxValueLimit) {
        // max also becomes the minimum limit here. In this class that value is passed on to
        // createItems unchanged.
        applyRange(min, max, visibleItemsCount, max, maxValueLimit);
    }

    public void applyRange(Integer min, Integer max, int visibleItemsCount, int customMinValueLimit, int maxValueLimit) {
        // limits default to one million either way unless the initial value already goes beyond that
        if (maxValueLimit == Integer.MAX_VALUE) {
            maxValueLimit = min >= 1000000
                    ? Integer.MAX_VALUE - 1
                    : 1000000;
        }

        if (customMinValueLimit == Integer.MIN_VALUE) {
            customMinValueLimit = min <= -1000000
                    ? -Integer.MAX_VALUE
                    : -1000000;
        }

        wheelItems = createItems(min, max, visibleItemsCount, customMinValueLimit, maxValueLimit);
        // The button step is ten times max, and it also labels the buttons. For example, max 1
        // gives a step of 10 and buttons labelled "-10" and "+10".
        step = max * 10;
        value = min;
        // Shows no more rows than the adapter holds.
        int itemsVisibleCount = wheelItems[0].getItemCount() < visibleItemsCount
                ? wheelItems[0].getItemCount()
                : visibleItemsCount;
        WheelSettings settings = new WheelSettings("-" + step, "+" + step, itemsVisibleCount);
        setupWheels(settings, wheelItems);
        refreshText();
    }

    protected void appendValue(StringBuffer sb, int value) {
        sb.append(value);
    }

    protected IntRangeWheelAdapter[] createItems(int min, int max, int visibleItemsCount, int customMinValueLimit, int maxValueLimit) {
        IntRangeWheelAdapter[] items = new IntRangeWheelAdapter[1];
        // The same defaults are repeated here so that callers going straight to createItems still
        // get finite limits.
        maxValueLimit = maxValueLimit == Integer.MAX_VALUE ? 1000000 : maxValueLimit;
        customMinValueLimit = customMinValueLimit == Integer.MIN_VALUE ? -1000000 : customMinValueLimit;
        items[0] = new IntRangeWheelAdapter(min, max, maxValueLimit, customMinValueLimit);
        return items;
    }

    @Override
    protected void applyText(CharSequence s) {
        // Unparsable text keeps the previous value. The editor text is then rewritten, which
        // normalizes what was typed.
        value = parseValue(s, value);
        refreshText();
        updateItems();
    }

    protected int parseValue(CharSequence s, int resultingDefault) {
        return parseIntOrDefault(s, resultingDefault);
    }

    @Override
    protected void onMinusClicked() {
        // Rounds down to the previous multiple of the step, with the adapter's step as a lower
        // floor.
        value = roundToStep(value, step, wheelItems[0].getStep());
        refreshText();
        updateItems();
    }

    @Override
    protected void onPlusClicked() {
        value = roundUpToStep(value, step, wheelItems[0].getStep());
        refreshText();
        updateItems();
    }

    @Override
    protected void onWheelChanged() {
        // The wheel already shows this value, so only the text is refreshed and updateItems is not
        // called.
        value = wheelItems[0].getValue();
        refreshText();
    }

    private static int truncateToStep(int value, int step) {
        return value / step * step;
    }

    private static int checkLowerLimit(int value, int step, boolean mobileQtyReset) {
        // When the reset flag is set, zero is kept; otherwise any result below the floor is raised
        // to the floor.
        if (value == 0 && mobileQtyReset) {
            return value;
        } else {
            return Math.max(value, step);
        }
    }

    protected void updateItems() {
        wheelItems[0].setValue(value);
        resetWheels();
    }

    protected void refreshText() {
        StringBuffer sb = getBuffer();
        sb.setLength(0);
        appendValue(sb, value);
        setEditorText(sb);
    }

    public Integer getValueObject() {
        return value;
    }

    @Override
    protected void bindEditText(EditText editText) {
        if (editText != null) {
            // The key listener accepts digits only, with no sign and no decimal point, so negative
            // or fractional values cannot be typed.
            editText.setKeyListener(new DigitsKeyListener(false, false));
        }
    }

    /**
     * Returns the default for empty text or text that is not an int, such as "12.5" or a number
     * too large for an int.
     */
    public static int parseIntOrDefault(CharSequence s, int defaultValue) {
        String qtyStr = s.toString().trim();
        int result = defaultValue;
        if (Logger.isNotEmpty(qtyStr)) {
            try {
                result = Integer.parseInt(qtyStr);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    public static int roundToStep(int value, int step, int lowerValueMin) {
        return roundToStep(value, step, lowerValueMin, false);
    }

    public static int roundToStep(int value, int step, int lowerValueMin, boolean mobileQtyReset) {
        int remaining = value % step;
        // Always moves down at least one step. For example, at step 10, 25 becomes 20 and 30 also
        // becomes 20, before the floor is applied.
        return checkLowerLimit(value - (remaining == 0 ? step : remaining), lowerValueMin, mobileQtyReset);
    }

    public static int roundUpToStep(int value, int step, int lowerValueMin) {
        // Adds a step, applies the floor, then truncates. For example, at step 10, 25 gives 35 and
        // then 30, while 30 gives 40.
        return truncateToStep(checkLowerLimit(value + step, lowerValueMin, false), step);
    }
}
