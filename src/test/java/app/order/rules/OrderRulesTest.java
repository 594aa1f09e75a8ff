package app.order.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import account2.AllowedFeaturesUpdater;
import account2.FractionalPrice;
import account2.OrderRuleSet;
import java.util.Arrays;
import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class OrderRulesTest {

    private static FeaturesMessage reply(String type, Object... tagsAndValues) {
        FixMessageBuffer m = new FixMessageBuffer(type);
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            m.add(((FixTags.Definition) tagsAndValues[i]).create(tagsAndValues[i + 1]));
        }
        return new FeaturesMessage(m.encodeValue());
    }

    @Before
    public void features() {
        // a session whose server sends allowed features lists with ',' and is not read-only
        AllowedFeaturesUpdater.applyFeaturesMessage(reply("AF", FixTags.ALLOWED_FEATURES, "0"));
    }

    @Test
    public void aRulesReplyGivesPricesTypesIncrementsAndAttachedRules() {
        String attached = "{\"DV\":{\"LMT\":{\"PRC\":\"101 8/32\",\"PTOD\":{\"LMT\":{\"PRC\":\"102\"}},"
                + "\"SLOD\":{\"STP\":{\"AUX\":\"invalid\"}}}},\"D\":{\"TIF\":\"GTC\",\"SIZE\":\"200\",\"DSZ\":\"default\"},\"FG\":[\"CLS\"]}";
        OrderRulesResponse rules = OrderRulesResponse.fromMessage(reply("c",
                FixTags.LIMIT_PRICE, 101.25, FixTags.STOP_PRICE, 99.5,
                FixTags.PRICE_DISPLAY_RULE, 2, FixTags.PRICE_DISPLAY_VALUE, "32",
                FixTags.ORDER_SIZE, 100, FixTags.MIN_SIZE, 1, FixTags.SIZE_INCREMENT, 1,
                FixTags.ORDER_TYPES, "LMT;MKT;STP;XYZ", FixTags.ORDER_TYPE_LIST, "LMT,MKT",
                FixTags.PRICE_INCREMENT, "DAY;GTC;XYZ",
                FixTags.PRICE_INCREMENT_VALUES, "0", FixTags.PRICE_INCREMENT_LABELS, "1/32",
                FixTags.PRICE_INCREMENT_VALUES, "1", FixTags.PRICE_INCREMENT_LABELS, "4/32",
                FixTags.ATTACHED_RULES, attached));

        assertEquals(Double.valueOf(101.25), rules.getLimitPrice());
        assertEquals(Integer.valueOf(100), rules.getOrderSize());
        assertEquals(3, rules.getOrderRows(true).size());
        assertEquals(OrderType.STOP, rules.getOrderRows(true).find("STP").getOrderType());
        assertEquals(2, rules.getPriceIncrement().size());
        assertEquals(Arrays.asList("LMT", "MKT"), rules.getOrderTypeList());
        assertEquals("1/32", rules.priceLabelFor(0.5));
        assertEquals("4/32", rules.formatPrice("5 16/32"));

        OrderRules presets = rules.getAttachedRules();
        assertEquals(Tif.GTC, presets.getTimeInForce());
        assertEquals(Integer.valueOf(200), presets.getSize());
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), presets.getDszValue());
        assertTrue(presets.isClsFlag());
        assertEquals(Boolean.FALSE, presets.getBlkFlag());
        AttachedOrderParams base = presets.getRuleSet();
        assertEquals(OrderType.LIMIT, base.getOrderType());
        assertEquals(Double.valueOf(101.25), base.getPrice());
        assertEquals(Double.valueOf(102), base.getProfitTaker().getPrice());
        assertEquals(OrderType.STOP, base.getStopLoss().getOrderType());
        assertTrue(base.getStopLoss().getInvalidFields().contains(10));

        // a new order's row starts from the rules: first valid type, order size, limit price
        OrderRow row = new OrderRow.SimulatedOrderRow(rules, null, 'B', false, null);
        assertEquals(OrderType.LIMIT, row.getAccountInfo());
        assertEquals(100, row.getSizeValue());
        assertEquals(Double.valueOf(101.25), row.getLimitValue());
        assertTrue(row.isModifiable());
    }

    @Test
    public void markersGiveDefaultsAndRecordInvalidFields() {
        OrderRules rules = new OrderRules("{\"DV\":{\"invalid\":{}},\"D\":{\"TIF\":\"invalid\",\"SIZE\":\"default\"}}", null);
        assertEquals(OrderType.NONE, rules.getRuleSet().getOrderType());
        assertEquals(Tif.DEFAULT, rules.getTimeInForce());
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), rules.getSize());
        assertNull(rules.getDszValue());
        assertEquals(Arrays.asList(16, 8, 14, 15), Arrays.asList(rules.getInvalidFields().toArray()));

        // attaching a stop loss the server gave no rules for uses the default stop loss
        OrderRules from = new OrderRules("{\"DV\":{\"LMT\":{}},\"D\":{}}", null);
        OrderRules.applyAttachRules(OrderChangeType.ATTACH_STOP_LOSS, from, new OrderRules("{\"DV\":{},\"D\":{}}", null));
        assertEquals(OrderType.NONE, from.getRuleSet().getStopLoss().getOrderType());
        assertTrue(from.getRuleSet().getStopLoss().getInvalidFields().contains(11));
    }

    @Test
    public void theStopLossRequestCarriesItsTimeInForce() throws Exception {
        JSONObject request = OrderRules.buildSecondaryRequest(OrderChangeType.ATTACH_STOP_LOSS, 100, null, "LMT",
                null, null, null, null, null, "DAY", null, null, "STP", 95.5, "GTC");
        JSONObject stopLoss = request.getJSONObject("DV").getJSONObject("LMT").getJSONObject("SLOD").getJSONObject("STP");
        assertEquals("GTC", stopLoss.getString("TIF"));
        assertEquals(95.5, stopLoss.getDouble("AUX"), 0);
        assertFalse(stopLoss.has("PRC"));
    }

    @Test
    public void fractionalPricesFormatAndParseBack() {
        OrderRuleSet ticks = OrderRuleSet.of(2, "32");
        FractionalPrice price = ticks.findFraction("5 16/32");
        assertEquals(5.5, price.getValue(), 0);
        assertEquals("5 16/32", price.toString());
        price.setFractionStyle(1);
        assertEquals("5'160", price.toString());
        assertEquals(5.5, ticks.findFraction("5'160").getValue(), 0);
        assertEquals("-1/2", OrderRuleSet.of(2, "2").findFraction("-1/2").toString());

        OrderRuleSet decimals = OrderRuleSet.of(2, null);
        assertEquals("12.50", decimals.findFraction("12.5").toString());
        assertEquals("-0.50", decimals.findFraction("-0.5").toString());
        assertNull(decimals.findFraction("abc"));
        assertEquals("", decimals.parseFraction("abc").toString());
    }

    @Test
    public void theOrderFormIsOfferedTheValidTypesAndTheTimesInForceWithTheTypesTheyAllow() {
        OrderRules rules = OrderRulesResponse.fromMessage(reply("c", FixTags.ORDER_TYPES, "LMT;XYZ;MKT",
                FixTags.PRICE_INCREMENT, "DAY;OPG")).getOrderRules();
        assertEquals(Arrays.asList(new OrderTypeItem("LMT"), new OrderTypeItem("MKT")), rules.orderTypes(true));
        assertEquals(3, rules.orderTypes(false).size());
        TifValue day = (TifValue) rules.tifs().get(0);
        TifValue opening = (TifValue) rules.tifs().get(1);
        // a day order may take any type and fill outside regular hours; an opening order is MKT or LMT
        assertTrue(day.orderTypes().isEmpty());
        assertTrue(day.allowsOutsideRth());
        assertEquals(Arrays.asList(OrderType.MARKET, OrderType.LIMIT), opening.orderTypes());
        assertFalse(opening.allowsOutsideRth());
        assertTrue(Arrays.asList(Tif.STANDARD).contains(day.tif()));
        assertFalse(Arrays.asList(Tif.STANDARD).contains(opening.tif()));
    }

    @Test
    public void aPriceJustBelowAWholeUnitKeepsItsWholePart() {
        // 99 255/256 rounds to 100.00 at two decimals, but its whole part stays 99
        assertEquals("99 255/256", OrderRuleSet.of(2, "256").convertPrice(99 + 255 / 256.0).toString());
    }
}
