package contract;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** An asset class by its code: options are options, futures futures, and a stock or a futures option neither. */
public class AssetClassTest {

    @Test
    public void eachCodeGivesItsOwnClass() {
        assertTrue(AssetClass.fromCode("OPT").isOption());
        assertTrue(AssetClass.fromCode("FUT").isFuture());
        assertSame(AssetClass.CODE_STOCK, AssetClass.fromCode("STK"));
        assertFalse(AssetClass.fromCode("STK").isOption() || AssetClass.fromCode("STK").isFuture());
        assertFalse(AssetClass.fromCode("FOP").isFuture());
    }
}
