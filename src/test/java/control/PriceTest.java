package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The order entry form's price rules: the stop price a trailing amount gives and the base price it
 * trailed from, the limit offset of a trailing stop limit, and the rounding of a price rule.
 */
public class PriceTest {

    @Test
    public void aTrailingAmountOrPercentPutsTheStopOnTheSideTheOrderGivesUp() {
        // a sell stop trails below the market, a buy stop above; an if-touched order the other way
        assertEquals(98.0, Price.stopPrice(100.0, 2.0, "amt", true, false, 'S'), 1e-9);
        assertEquals(102.0, Price.stopPrice(100.0, 2.0, "amt", true, false, 'B'), 1e-9);
        assertEquals(95.0, Price.stopPrice(100.0, 5.0, "%", true, false, 'S'), 1e-9);
        assertEquals(98.0, Price.stopPrice(100.0, 2.0, "amt", false, true, 'B'), 1e-9);
        // the base price is worked back from the stop, so a new trail moves the stop from it
        double base = Price.basePrice(5.0, 95.0, "%", true, false, 'S');
        assertEquals(100.0, base, 1e-9);
        assertEquals(97.0, Price.stopPrice(base, 3.0, "amt", true, false, 'S'), 1e-9);
        assertTrue(Price.trailingChanged(95.0, 5.0, 5.0, "%", "amt"));
        assertFalse(Price.trailingChanged(95.0, 5.0, 5.0, "%", "%"));
    }

    @Test
    public void aLimitOffsetFollowsTheStopAndAPriceIsRoundedByItsRule() {
        assertEquals(0.5, Price.limitOffset('B', 100.0, 100.5), 1e-9);
        assertEquals(99.5, Price.limitFromOffset('S', 100.0, 0.5), 1e-9);
        assertEquals(0.0, Price.touchPrice('B', null), 0.0);
        PriceRule rule = PriceRule.defaultRule();
        assertEquals("12.35", rule.round(12.345678).toString());
        assertNull(rule.parse("no price"));
        assertNull(rule.round(Double.MAX_VALUE));
    }
}
