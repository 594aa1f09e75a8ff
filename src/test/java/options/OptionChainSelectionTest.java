package options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import account2.LegSide;
import contract.OptionRight;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import org.junit.Test;

public class OptionChainSelectionTest {

    private static OptionChainLegData leg(String strike, String conidex, String bid, String ask, String last) {
        OptionChainLegData data = new OptionChainLegData(strike);
        data.setLegConidex(conidex);
        data.setBidPrice(bid);
        data.setAskPrice(ask);
        data.setLastPrice(last);
        return data;
    }

    @Test
    public void aSelectedLegIsRemovedWhenToggledAgainEvenFromAnotherRow() {
        OptionChainSelection selection = new OptionChainSelection();
        OptionChainLegData call = leg("100", new String("1001@SMART"), "2.4", "2.5", "2.4");
        assertTrue(selection.toggleLeg(call, OptionRight.CALL, "20240621", false, true));
        assertEquals(LegSide.ALTERNATE, call.getSelectedSide());

        // the same leg as a new row, with an id that is equal but not the same string
        OptionChainLegData again = leg("100", new String("1001@SMART"), "2.4", "2.5", "2.4");
        assertTrue(selection.toggleLeg(again, OptionRight.CALL, "20240621", false, true));
        assertTrue(selection.isEmpty());
        assertNull(again.getSelectedSide());
    }

    @Test
    public void legsStopAtTheLimit() {
        OptionChainSelection selection = new OptionChainSelection();
        for (int i = 0; i < 6; i++) {
            assertTrue(selection.toggleLeg(leg("10" + i, "10" + i + "@SMART", "1", "1", "1"), OptionRight.PUT, "20240621", true, false));
        }
        OptionChainLegData seventh = leg("110", "110@SMART", "1", "1", "1");
        assertFalse(selection.toggleLeg(seventh, OptionRight.PUT, "20240621", true, false));
        assertEquals(6, selection.getLegs().size());
        assertNull(seventh.getSelectedSide());
    }

    @Test
    public void aComboSerializesItsLegsWithSignedQuantitiesAndPricesThem() {
        OptionChainSelection selection = new OptionChainSelection();
        selection.setStoredSelection("265598@SMART;BAG;SMART;");
        selection.toggleLeg(leg("100", "1001@SMART", "2.4", "2.5", "2.4"), OptionRight.CALL, "20240621", false, true);
        selection.toggleLeg(leg("105", "1002@SMART", "1.0", "1.1", "1.0"), OptionRight.CALL, "20240621", false, false);

        assertEquals("265598;BAG;SMART;1001@SMART/+1,1002@SMART/-1", selection.serialize());
        // long 2.5 * 1 * 2.4 = 6.0, short -1.0 * 1 * 1.0 = -1.0, over the multiplier 100
        assertEquals(0.05, selection.getTotalPrice(), 1e-9);
    }

    @Test
    public void aChainReplyGivesItsLegsWithTheirQuotes() {
        FixMessageBuffer m = new FixMessageBuffer("C");
        m.add(FixTags.SYMBOL.create("IBM"));
        m.add(FixTags.RIGHT.create("CALL"));
        m.add(FixTags.STRIKE.create("100"));
        m.add(FixTags.LEG_CONIDEX.create("1001@SMART"));
        m.add(FixTags.BID.create("2.4"));
        m.add(FixTags.IMPLIED_VOLATILITY.create(0.25));
        m.add(FixTags.STRIKE.create("105"));
        m.add(FixTags.LEG_CONIDEX.create("1002@SMART"));
        final LegContractsReply[] loaded = new LegContractsReply[1];
        new ContractReplyHandler(new ContractListener() {
            @Override
            public void onContractsLoaded(String symbol, String tradingClass, String conid, String right, LegContractsReply legs) {
                assertEquals("IBM", symbol);
                assertEquals("CALL", right);
                loaded[0] = legs;
            }
        }).onMessage(new FeaturesMessage(m.encodeValue()));

        assertEquals(2, loaded[0].getContracts().size());
        LegContractDescription first = (LegContractDescription) loaded[0].getContracts().get(0);
        assertEquals("100", first.getStrike());
        assertEquals("1001@SMART", first.getLegConidex());
        assertEquals("2.4", first.getSnapshot().getBid());
        assertEquals(Double.valueOf(0.25), first.getSnapshot().getImpliedVolatility());
    }
}
