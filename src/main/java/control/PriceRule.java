package control;

import account2.FractionalPrice;
import account2.OrderRuleSet;

/**
 * How an order price is rounded and read: the price display rule of the contract (decimals or a
 * tick denominator).
 */
public class PriceRule {
    private final OrderRuleSet m_rules;

    public PriceRule(OrderRuleSet rules) {
        m_rules = rules;
    }

    /**
     * Two decimals.
     */
    public static PriceRule defaultRule() {
        return new PriceRule(OrderRuleSet.of(null, null));
    }

    /**
     * The price rounded to the rule's last digit, or tick.
     */
    public Price round(double value) {
        if (Double.isNaN(value) || value == Double.MAX_VALUE) {
            return null;
        }
        FractionalPrice written = m_rules.parseFraction(Double.toString(value));
        return parse(written.toString());
    }

    /**
     * @return the price the text stands for, or null when the text is no price
     */
    public Price parse(String text) {
        FractionalPrice price = m_rules.findFraction(text);
        return price != null ? new Price(price) : null;
    }
}
