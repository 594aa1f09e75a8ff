package account2;

/**
 * How prices of a contract are written: with a number of decimals, or as a whole part and ticks
 * of a denominator. Reads the forms FractionalPrice writes: "12.50", "5 16/32", "1/2", "5'160".
 */
public class OrderRuleSet {
    private int decimals = 2;
    private int denominator;
    private int multiplier = 1;
    private boolean fractional;
    /** A price may be below zero (a spread's) or zero; else the price wheel starts above zero. */
    private boolean negativeAllowed;
    private boolean zeroAllowed;

    /**
     * @param rule  the number of decimals, null for the default of 2
     * @param value the tick denominator, empty or 0 for decimal prices
     */
    public static OrderRuleSet of(Integer rule, String value) {
        OrderRuleSet rules = new OrderRuleSet();
        if (rule != null) {
            rules.decimals = rule;
        }
        try {
            rules.denominator = value != null && value.trim().length() > 0 ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            rules.denominator = 0;
        }
        rules.fractional = rules.denominator > 0;
        return rules;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    /**
     * The decimals a price is shown with.
     */
    public int getPrecision() {
        return decimals;
    }

    public int getDenominator() {
        return denominator;
    }

    public void setDenominator(int denominator) {
        this.denominator = denominator;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    /**
     * Prices are written as a whole part and ticks of the denominator.
     */
    public boolean isNegativeAllowed() {
        return negativeAllowed;
    }

    public void setNegativeAllowed(boolean negativeAllowed) {
        this.negativeAllowed = negativeAllowed;
    }

    public boolean isZeroAllowed() {
        return zeroAllowed;
    }

    public void setZeroAllowed(boolean zeroAllowed) {
        this.zeroAllowed = zeroAllowed;
    }

    public boolean isFractional() {
        return fractional;
    }

    public void setFractional(boolean fractional) {
        this.fractional = fractional;
    }

    /**
     * Prices have no decimals.
     */
    public boolean isWholeNumber() {
        return decimals == 0;
    }

    /**
     * @return the price written by these rules, or null for no price (null or not a number)
     */
    public FractionalPrice toFractional(Double value) {
        return value != null && !value.isNaN() ? price(value) : null;
    }

    public FractionalPrice toPrice(double value) {
        return price(value);
    }

    /**
     * The price the text stands for, or null when the text is no price.
     */
    public FractionalPrice parseFractional(String text) {
        return findFraction(text);
    }

    /**
     * The price the text stands for; text that is no price gives the unset price.
     */
    public FractionalPrice parseFractionalStrict(String text) {
        return parseFraction(text);
    }

    /**
     * @return the price the text stands for, or null when the text is no price
     */
    public FractionalPrice findFraction(String text) {
        String s = text != null ? text.trim() : "";
        if (s.length() == 0) {
            return null;
        }
        try {
            boolean negative = s.startsWith("-");
            double value;
            int tick = s.indexOf('\'');
            int slash = s.indexOf('/');
            if (tick >= 0 && denominator > 0) {
                // the ticks take as many digits as the denominator has; later digits are tenths
                String rest = s.substring(tick + 1);
                int width = Math.min(Integer.toString(denominator).length(), rest.length());
                double ticks = Integer.parseInt(rest.substring(0, width));
                if (rest.length() > width) {
                    ticks += Integer.parseInt(rest.substring(width)) / Math.pow(10, rest.length() - width);
                }
                value = wholeOf(s.substring(0, tick)) + ticks / denominator;
            } else if (slash >= 0) {
                int space = s.lastIndexOf(' ', slash);
                double numerator = Math.abs(Double.parseDouble(s.substring(space + 1, slash)));
                double fraction = numerator / Double.parseDouble(s.substring(slash + 1));
                value = (space >= 0 ? wholeOf(s.substring(0, space)) : 0) + fraction;
            } else {
                return price(Double.parseDouble(s));
            }
            return price(negative ? -value : value);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Like findFraction, but text that is no price gives the unset price (Double.MAX_VALUE).
     */
    public FractionalPrice parseFraction(String text) {
        FractionalPrice price = findFraction(text);
        return price != null ? price : price(Double.MAX_VALUE);
    }

    /**
     * The price a stored price text stands for (the alert condition's saved price).
     */
    public FractionalPrice parsePrice(String text) {
        return parseFraction(text);
    }

    /**
     * The price a shown price label stands for, in the contract's price form.
     */
    public FractionalPrice displayPrice(String label) {
        return parseFraction(label);
    }

    /**
     * The price in the contract's price form (decimals or ticks).
     */
    public FractionalPrice convertPrice(double value) {
        return price(value);
    }

    private static double wholeOf(String text) {
        String s = text.trim();
        return s.length() == 0 || "-".equals(s) ? 0 : Math.abs(Double.parseDouble(s));
    }

    private FractionalPrice price(double value) {
        FractionalPrice price = new FractionalPrice(value, fractional ? denominator : 0);
        price.setDecimalPlaces(decimals);
        return price;
    }
}
