package control;

import account2.FractionalPrice;

/**
 * An order price as a rule writes it, and the price arithmetic of the order entry form: the limit
 * offset of a trailing stop limit, the stop price a trailing amount gives, and the touch price of an
 * if-touched order.
 */
public class Price {
    /**
     * The trailing unit of a percentage; any other unit ("amt") is an amount.
     */
    public static final String PERCENT = "%";

    private final FractionalPrice m_price;

    Price(FractionalPrice price) {
        m_price = price;
    }

    public Double getValue() {
        return m_price.boxedValue();
    }

    public Double toDouble() {
        return getValue();
    }

    @Override
    public String toString() {
        return m_price.toString();
    }

    /**
     * The distance of the limit price from the stop price, on the side the order gives up: a buy
     * limit above its stop and a sell limit below it give a positive offset.
     */
    public static double limitOffset(char side, double stopPrice, double limitPrice) {
        return side == 'B' ? limitPrice - stopPrice : stopPrice - limitPrice;
    }

    /**
     * The limit price that lies the offset away from the stop price (the inverse of limitOffset).
     */
    public static double limitFromOffset(char side, double stopPrice, double offset) {
        return side == 'B' ? stopPrice + offset : stopPrice - offset;
    }

    /**
     * Whether a change of the trailing amount or unit moves the stop price.
     */
    public static boolean trailingChanged(double stopPrice, double oldTrail, double newTrail, String oldUnit, String newUnit) {
        return stopPrice != Double.MAX_VALUE && newTrail != Double.MAX_VALUE
                && (oldTrail != newTrail || !String.valueOf(oldUnit).equals(String.valueOf(newUnit)));
    }

    /**
     * The stop (or trigger) price that trails the base price by the amount or percentage. A stop
     * sells below and buys above the market; an if-touched order triggers the other way round.
     */
    public static double stopPrice(double basePrice, double trail, String unit, boolean withStopPrice, boolean ifTouched, char side) {
        double distance = distance(basePrice, trail, unit);
        return isBelow(withStopPrice, ifTouched, side) ? basePrice - distance : basePrice + distance;
    }

    /**
     * The base price a stop price was trailing from (the inverse of stopPrice).
     */
    public static double basePrice(double trail, double stopPrice, String unit, boolean withStopPrice, boolean ifTouched, char side) {
        boolean below = isBelow(withStopPrice, ifTouched, side);
        if (PERCENT.equals(unit)) {
            double factor = trail / 100.0;
            return below ? stopPrice / (1.0 - factor) : stopPrice / (1.0 + factor);
        }
        return below ? stopPrice + trail : stopPrice - trail;
    }

    /**
     * The trigger price of an if-touched order from its limit price: one unit better than the
     * limit, below for a buy and above for a sell. An unset limit gives 0.
     */
    public static double touchPrice(char side, Double limitPrice) {
        if (limitPrice == null || limitPrice.doubleValue() == Double.MAX_VALUE) {
            return 0.0;
        }
        return side == 'B' ? limitPrice.doubleValue() - 1.0 : limitPrice.doubleValue() + 1.0;
    }

    private static double distance(double basePrice, double trail, String unit) {
        return PERCENT.equals(unit) ? basePrice * trail / 100.0 : trail;
    }

    // a sell stop trails below the market, a buy stop above; if-touched orders the reverse
    private static boolean isBelow(boolean withStopPrice, boolean ifTouched, char side) {
        boolean sell = side != 'B';
        return ifTouched && !withStopPrice ? !sell : sell;
    }
}
