package account2;

import utils.Logger;
import utils.MessageBuilder;
import utils.NumberParser;

/**
 * A price formatted either as decimals (tickDenominator 0) or as a whole part plus a tick
 * fraction. Double.MAX_VALUE marks an unset price and formats as an empty string.
 */
public class FractionalPrice {
    private final double rawValue;

    private int tickDenominator;
    private int decimalPlaces = 2;
    private int fractionStyle;
    /**
     * Both setters clear this cache. An empty cache also counts as unset, so "" is recomputed on
     * every call.
     */
    private String cachedString;

    FractionalPrice(double rawValue) {
        this.rawValue = rawValue;
    }

    FractionalPrice(double rawValue, int tickDenominator) {
        this.rawValue = rawValue;
        this.tickDenominator = tickDenominator;
    }

    public double getValue() {
        return rawValue;
    }

    public double value() {
        return getValue();
    }

    public Double boxedValue() {
        return new Double(rawValue);
    }

    /**
     * Set the number of decmal places for this value (for non-fractional formatting only).
     *
     * @param decimalPlaces number of decimal places after this value's decimal point
     */
    public void setDecimalPlaces(int decimalPlaces) {
        this.cachedString = null;
        this.decimalPlaces = decimalPlaces;
    }

    /**
     * Set the style for formatting fractional prices.  Style 0, the default, will be represented
     * with the fraction after a '/' character.  Any other style is represented with the fraction
     * after a ''' character and the fraction is shown as ticks.
     *
     * @param fractionStyle the style for formatting fractional prices
     */
    public void setFractionStyle(int fractionStyle) {
        this.cachedString = null;
        this.fractionStyle = fractionStyle;
    }

    @Override
            public String toString() {
        String buf = cachedString;
        if (Logger.isEmpty((CharSequence) buf)) {
            if (rawValue == Double.MAX_VALUE) {
                buf = cachedString = "";
            } else {
                if (tickDenominator == 0) {
                    // check the desired decimal places
                    if (decimalPlaces == 0) {
                        buf = Double.toString(rawValue);
                    } else {
                        buf = formatDecimal();
                    }
                } else {
                    buf = formatWithFraction();
                }
                cachedString = buf;
            }
        }
        return buf;
    }

    private String formatDecimal() {
        // With decimalPlaces 2, 12.5 gives "12.50". -0.5 gives "-0.50", because wholeString
        // restores the sign lost when the whole part is 0.
        return wholeString() + '.' + fractionPart();
    }

    public String wholeString() {
        String s = Integer.toString(tickDenominator == 0 || rawValue == Double.MAX_VALUE ? wholePart() : (int) rawValue);
        if (rawValue < 0.0 && !s.startsWith("-"))
            s = "-" + s;
        return s;
    }

    private String formatWithFraction() {
        String fractionPart = fractionPart();
        final int wholePart = (int) rawValue;

        // When the whole part is 0, non-zero styles print "0" or "-0" before the tick text. Style
        // 0 prints "-" for negatives, "0" for exactly zero, and the bare fraction otherwise, e.g.
        // 0.5 over 2 gives "1/2".
        if (wholePart == 0) {
            if (fractionStyle != 0) {
                if (rawValue < 0.0) {
                    fractionPart = "-0" + fractionPart;
                } else {
                    fractionPart = "0" + fractionPart;
                }
            } else {
                if (rawValue < 0.0) {
                    fractionPart = "-" + fractionPart;
                } else if (!(rawValue > 0.0)) {
                    fractionPart = "0";
                }
            }
        } else if (Logger.isEmpty((CharSequence) fractionPart)) {
            fractionPart = Integer.toString(wholePart);
        } else {
            // Style 0 joins with a space, so 5.5 over 32 gives "5 16/32". Other styles join with
            // nothing, giving "5'160".
            fractionPart = new StringBuffer(Integer.toString(wholePart))
                    .append(fractionSeparator())
                    .append(fractionPart)
                    .toString();
        }
        return fractionPart;
    }

    public String fractionSeparator() {
        return (fractionStyle == 0) ? ((tickDenominator == 0) ? "." : " ") : "";
    }

    public String fractionPart() {
        final String buf;
        if (rawValue == Double.MAX_VALUE) {
            buf = "0";
        } else {
            // The int cast truncates toward zero and clamps values beyond int range. The remainder
            // is therefore only meaningful for prices within ±2^31.
            double fractionalRemainder = Math.abs(rawValue - (int) rawValue);
            // check for decimal points
            if (tickDenominator == 0) {
                long mask = 1;
                for (int i = decimalPlaces; i > 0; i--) {
                    mask *= 10;
                }
                // mask is 10^decimalPlaces, i.e. 100 for 2 places. If the remainder rounds up to
                // mask, % mask turns it into 0, matching wholePart, which has already rounded up.
                int fractionalPart = (int) (Math.abs((int) NumberParser.round(mask * fractionalRemainder)) % mask);
                buf = NumberParser.zeroPad(fractionalPart, decimalPlaces);
            } else {
                double tix = tickDenominator * fractionalRemainder;
                // Ticks are truncated, not rounded: 0.3 over 32 is 9.6 ticks, printed as 9.
                final int fractionalTicks = (int) ((rawValue <= -1.0) ? Math.abs(tix) : tix);
                if (fractionStyle == 0) {
                    buf = (fractionalTicks == 0)
                            ? ""
                            : MessageBuilder.concat(
                            Integer.toString(fractionalTicks), "/", Integer.toString(tickDenominator));
                } else {
                    // Ticks are zero-padded to the digit count of tickDenominator (2 digits for
                    // 32) and then followed by the scaled sub-tick remainder.
                    buf = MessageBuilder.concat(
                            "'",
                            NumberParser.zeroPad(fractionalTicks,
                                    Integer.toString(tickDenominator).length()),
                            formatFractionRemainder(tix - fractionalTicks));
                }
            }
        }
        return buf;
    }

    /**
     * Same split as fractionPart, but returned as a number: decimal digits when tickDenominator is
     * 0, truncated ticks otherwise.
     */
    public int fractionDigitValue() {
        final int fractionPart;
        if (rawValue == Double.MAX_VALUE) {
            fractionPart = 0;
        } else {
            double fractionalRemainder = Math.abs(rawValue - (int) rawValue);
            // check if we're a decimal value
            if (tickDenominator == 0) {
                long mask = 1;
                for (int i = decimalPlaces; i > 0; i--) {
                    mask *= 10;
                }
                fractionPart = (int) ((int) NumberParser.round(mask * fractionalRemainder) % mask);
            } else {
                // return tick part
                fractionPart = (int) (tickDenominator * fractionalRemainder);
            }
        }
        return fractionPart;
    }

    private String formatFractionRemainder(double fraction) {
        return formatScaled(fraction, fractionStyle);
    }

    protected static String formatScaled(double datum, int scalePower) {
        return Long.toString(scaledValue(datum, scalePower));
    }

    /**
     * Only reached with a non-zero fractionStyle, so scalePower is never 0 through
     * formatFractionRemainder.
     */
    protected static int scaledValue(double source, int scalePower) {
        return (int) ((NumberParser.round(scalePower * source) / scalePower) * 10.0);
    }

    /**
     * rawValue * 10^decimalPlaces must fit in an int, which at 2 places is about ±21.4 million.
     * The value is rounded at decimalPlaces before truncating toward zero. decimalPlaces is used
     * here in tick mode as well.
     */
    public int wholePart() {
        long mask = 1;
        for (int i = decimalPlaces; i > 0; i--) {
            mask *= 10;
        }
        double value = (rawValue != Double.MAX_VALUE) ? rawValue * mask : 0.0;
        return (int) ((int) NumberParser.round(value) / mask);
    }

    /**
     * Adjust the order price by the specified amount, increment or decrement based on
     * the order action.
     *
     * @param action the order action; 'B' for buy or 'S' for sell
     * @param orderPrice the order price to adjust
     * @param priceAdjustment the amount to adjust the price up or down
     *
     * @return the adjusted price
     */
    public static double adjustPrice(char action, double orderPrice, double priceAdjustment) {
        // Any action other than 'B' moves the price down. If either input is MAX_VALUE, the result
        // is MAX_VALUE. A result below zero becomes 0.0, e.g. selling at 1.00 with an adjustment
        // of 1.50 gives 0.0.
        final double price;
        if (priceAdjustment != Double.MAX_VALUE && orderPrice != Double.MAX_VALUE) {
            double prc;
            if (action == 'B') {
                // increase the buy price
                prc = orderPrice + priceAdjustment;
            } else {
                prc = orderPrice - priceAdjustment;
            }
            price = (prc < 0.0) ? 0.0 : prc;
        } else {
            price = Double.MAX_VALUE;
        }
        return price;
    }

    /**
     * Compute the delta to move an order residing at <code>currentOrderPrice</code> to the specified
     * <code>toPrice</code>, signed according to the order action.
     *
     * @param action the action (buy/sell) of the order under consideration
     * @param currentOrderPrice currently the order price
     * @param toPrice the target price to move the current order price to
     *
     * @return the amount to adjust the order price
     */
    public static double adjustmentDelta(char action, double currentOrderPrice, double toPrice) {
        // This is the inverse of adjustPrice while the target is non-negative. Buying from 10 to
        // 12 gives 2 and selling gives -2, and adjustPrice returns 12 from either. There is no
        // clamp to zero here.
        final double price;
        if (toPrice != Double.MAX_VALUE && currentOrderPrice != Double.MAX_VALUE) {
            if (action == 'B') {
                price = toPrice - currentOrderPrice;
            } else {
                price = currentOrderPrice - toPrice;
            }
        } else {
            price = Double.MAX_VALUE;
        }
        return price;
    }

    /**
     * Steps by one whole price unit, up for 'B' and down otherwise, never below 0. Null is treated
     * like MAX_VALUE.
     */
    public static double adjustPriceLevel(char action, Double orderPrice) {
        final double lvl;
        if (orderPrice == null || orderPrice == Double.MAX_VALUE) {
            lvl = Double.MAX_VALUE;
        } else {
            final double p = orderPrice;
            if (p != Double.MAX_VALUE) {
                lvl = Math.max(0.0, p + (action == 'B' ? 1 : -1));
            } else {
                lvl = 0;
            }
        }
        return lvl;
    }

    /**
     * Steps in the opposite direction to adjustPriceLevel. Null is treated as 0.0 rather than
     * unset, so a buy gives 0 and any other action gives 1.
     */
    public static double adjustPriceLevelInverse(char action, Double orderPrice) {

        final double lvl;
        if (orderPrice == null || orderPrice != Double.MAX_VALUE) {
            double p = (orderPrice != null) ? orderPrice : 0.0;
            if (p != Double.MAX_VALUE) {
                lvl = Math.max(0.0, p + (action == 'B' ? -1 : 1));
            } else {
                lvl = 0;
            }
        } else {
            lvl = Double.MAX_VALUE;
        }
        return lvl;
    }

    /**
     * If both values are set, determine if the first offset is the less than the second offset
     *
     * @param firstOffsetType percentage or amount term of the first offset
     * @param secondOffsetType percentage or amount term of the second offset
     *
     * @return true if the first offset is better, otherwise false
     */
    public static boolean isOrderPriceBetter(
            double market,
            double firstBasis,
            double secondBasis,
            String firstOffsetType,
            String secondOffsetType) {
        // Any offset type other than "amt", null included, is taken as a percent of market. With
        // market 200, a first offset of 1% gives 2.0 and a second "amt" offset of 3 gives 3.0, so
        // the result is true. Equal offsets give false.
        boolean better = false;
        if (firstBasis != Double.MAX_VALUE && secondBasis != Double.MAX_VALUE && market != Double.MAX_VALUE) {
            final double firstOffset;
            if (!Logger.isEqual(firstOffsetType, "amt")) {
                firstOffset = (market * firstBasis) / 100.0;
            } else {
                firstOffset = firstBasis;
            }
            final double secondOffset;
            if (!Logger.isEqual(secondOffsetType, "amt")) {
                secondOffset = (market * secondBasis) / 100.0;
            } else {
                secondOffset = secondBasis;
            }
            better = (secondOffset > firstOffset);
        }
        return better;
    }

    /**
     * Compute the "safe" price.
     *
     * Note that percentage is always interpreted as a percentage not a fraction.
     *
     * @param safePrx either the safe price or the safe offset % basis
     * @param basis either percent or dollar
     * @param priceBasis true if price is safe
     * @param percentBasis true if offset % is safe
     *
     * @return the base price from which to compute the safe price with an offset
     */
    public static final double computeBasePrice(
            double safePrx,
            double market,
            String basis,
            boolean priceBasis,
            boolean percentBasis, char action) {
        // This undoes computeAdjustedPrice. Market 110 with 10% on the primary side gives 100,
        // which computeAdjustedPrice turns back into 110. On the secondary side, 100% divides by
        // zero and gives an infinite result.
        double order;
        if (Logger.isInvalid(safePrx)) {
            order = Double.MAX_VALUE;
        } else {
            final double xo = safePrx / 100.0;
            if (isPrimarySide(priceBasis, percentBasis, action)) {
                if (Logger.isEqual(basis, "amt")) {
                    order = market - safePrx;
                } else {
                    order = market / (1 + xo);
                }
            } else if (isSecondarySide(priceBasis, percentBasis, action)) {
                if (Logger.isEqual(basis, "amt")) {
                    order = market + safePrx;
                } else {
                    order = market / (1 - xo);
                }
            } else {
                order = Double.MAX_VALUE;
            }
        }
        return order;
    }
    /**
     * Primary means a buy with priceBasis or a sell with percentBasis. This is checked before
     * isSecondarySide, so with both flags true, both 'B' and 'S' count as primary. With both flags
     * false, callers return MAX_VALUE.
     */
    private static boolean isPrimarySide(boolean priceBasis, boolean percentBasis, char action) {
        return (action == 'B' && priceBasis) || ('S' == action && percentBasis);
    }

    private static boolean isSecondarySide(boolean priceBasis, boolean percentBasis, char action) {
        return ('S' == action && priceBasis) || (action == 'B' && percentBasis);
    }



    /**
     * Compute the adjusted price based on the specified base price and a percentage or amount adjustment.
     *
     * @param safestPrice the base price from which to adjust the price
     * @param offsetPercent the percentage to adjust the safest price with
     * @param offsetType percentage or amount term of the offset
     * @param priceBasis true if the safest price is used as a base price to compute the order price
     * @param offsetBasis true if the offset is used to compute the order price from the basis price
     * @param action the order action
     *
     * @return the order price
     */
    public static double computeAdjustedPrice(
            double safestPrice,
            double offsetPercent,
            String offsetType,
            boolean priceBasis,
            boolean offsetBasis,
            char action) {
        double order;
        if (Logger.isInvalid(safestPrice) || Logger.isInvalid(offsetPercent)) {
            order = Double.MAX_VALUE;
        } else {
            // offsetPercent is used as an absolute amount when offsetType is "amt".
            final double xo = offsetPercent / 100.0;
            if (isPrimarySide(priceBasis, offsetBasis, action)) {
                if (Logger.isEqual(offsetType, "amt")) {
                    order = safestPrice + offsetPercent;
                } else {
                    order = safestPrice * (1 + xo);
                }
            } else if (isSecondarySide(priceBasis, offsetBasis, action)) {
                if (Logger.isEqual(offsetType, "amt")) {
                    order = safestPrice - offsetPercent;
                } else {
                    order = safestPrice * (1 - xo);
                }
            } else {
                order = Double.MAX_VALUE;
            }
        }
        return order;
    }
}
