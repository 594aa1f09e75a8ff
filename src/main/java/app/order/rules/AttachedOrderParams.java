package app.order.rules;

import account2.FractionalPrice;
import account2.OrderRuleSet;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * The values an order type brings in the order rules (JSON tag 8082), with the profit-taker
 * ("PTOD") and stop-loss ("SLOD") orders attached to it. Each of those holds one entry, its order
 * type code mapped to its own values. A value may be the marker "invalid", which records the
 * field's id, or "default", which leaves the value unset.
 */
public class AttachedOrderParams {

    /**
     * A JSON key with the field ids of the base order, the profit taker and the stop loss.
     */
    public static class FieldSpec {
        private final String key;
        private final int[] ids;

        public FieldSpec(String key, int... ids) {
            this.key = key;
            this.ids = ids;
        }

        public String getKey() {
            return key;
        }

        public int getId() {
            return ids[0];
        }

        int getId(int leg) {
            return ids[Math.min(leg, ids.length - 1)];
        }
    }

    public static final FieldSpec PRICE = new FieldSpec("PRC", 1, 9, 12);
    public static final FieldSpec AUX_PRICE = new FieldSpec("AUX", 5, 5, 10);
    public static final FieldSpec LIMIT_OFFSET = new FieldSpec("LOF", 13);
    public static final FieldSpec TRAIL_AMOUNT = new FieldSpec("TRA", 4);
    public static final FieldSpec TRAIL_TYPE = new FieldSpec("TRT", 17);
    public static final FieldSpec TRIGGER_METHOD = new FieldSpec("TRG", 18);
    private static final int[] ORDER_TYPE_IDS = {16, 16, 11};

    private OrderType orderType;
    private Double price;
    private Double auxPrice;
    private Double limitOffset;
    private Double trailAmount;
    private String trailType;
    private String triggerMethod;
    private Integer size;
    private Double limitPrice;
    private Integer minSize;
    private Integer sizeIncrement;
    private Character flag;
    private AttachedOrderParams profitTaker;
    private AttachedOrderParams stopLoss;
    private final Set<Integer> invalidFields = new LinkedHashSet<Integer>();

    public static boolean isInvalid(String value) {
        return "invalid".equals(value);
    }

    public static boolean isDefault(String value) {
        return "default".equals(value);
    }

    /**
     * Reads the values of an order type; rules turn price text into numbers.
     */
    public static AttachedOrderParams parse(OrderType orderType, JSONObject obj, OrderRuleSet rules) {
        return parse(orderType, obj, rules, 0);
    }

    private static AttachedOrderParams parse(OrderType orderType, JSONObject obj, OrderRuleSet rules, int leg) {
        AttachedOrderParams p = new AttachedOrderParams();
        p.setOrderType(orderType);
        p.price = p.readPrice(obj, PRICE, rules, leg);
        p.auxPrice = p.readPrice(obj, AUX_PRICE, rules, leg);
        p.limitOffset = p.readPrice(obj, LIMIT_OFFSET, rules, leg);
        p.trailAmount = p.readPrice(obj, TRAIL_AMOUNT, rules, leg);
        p.trailType = p.readText(obj, TRAIL_TYPE, leg);
        p.triggerMethod = p.readText(obj, TRIGGER_METHOD, leg);
        if (leg == 0) {
            p.profitTaker = readAttached(obj.optJSONObject("PTOD"), rules, 1);
            p.stopLoss = readAttached(obj.optJSONObject("SLOD"), rules, 2);
        }
        return p;
    }

    private static AttachedOrderParams readAttached(JSONObject obj, OrderRuleSet rules, int leg) {
        Iterator<String> it = obj != null ? obj.keys() : null;
        if (it == null || !it.hasNext()) {
            return null;
        }
        String key = it.next();
        AttachedOrderParams p = parse(OrderType.fromCode(key), obj.optJSONObject(key) != null ? obj.optJSONObject(key) : new JSONObject(), rules, leg);
        if (isInvalid(key)) {
            p.invalidFields.add(ORDER_TYPE_IDS[leg]);
        }
        return p;
    }

    private String readText(JSONObject obj, FieldSpec spec, int leg) {
        String value = obj.optString(spec.getKey(), null);
        if (isInvalid(value)) {
            invalidFields.add(spec.getId(leg));
            return null;
        }
        return isDefault(value) ? null : value;
    }

    private Double readPrice(JSONObject obj, FieldSpec spec, OrderRuleSet rules, int leg) {
        String value = readText(obj, spec, leg);
        if (value == null) {
            return null;
        }
        FractionalPrice fraction = rules != null ? rules.findFraction(value) : null;
        if (fraction != null) {
            return fraction.getValue();
        }
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            invalidFields.add(spec.getId(leg));
            return null;
        }
    }

    /**
     * The base order a new order starts from: the rules' first valid type, size, prices and side.
     */
    public static AttachedOrderParams build(OrderRulesResponse rules, char side) {
        AttachedOrderParams p = new AttachedOrderParams();
        OrderTypeCollection types = rules.getOrderRows(true);
        p.setOrderType(types.isEmpty() ? OrderType.NONE : types.get(0).getOrderType());
        p.size = rules.getOrderSize();
        p.limitPrice = rules.getLimitPrice();
        p.price = rules.getLimitPrice();
        p.auxPrice = rules.getStopPrice();
        p.minSize = rules.getMinSize();
        p.sizeIncrement = rules.getSizeIncrement();
        p.flag = side;
        return p;
    }

    public Set<Integer> getInvalidFields() {
        return invalidFields;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    /**
     * An order of a valid type is sent.
     */
    public boolean isEnabled() {
        return orderType != null && orderType.isValid();
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getAuxPrice() {
        return auxPrice;
    }

    public void setAuxPrice(Double auxPrice) {
        this.auxPrice = auxPrice;
    }

    public Double getLimitOffset() {
        return limitOffset;
    }

    public void setLimitOffset(Double limitOffset) {
        this.limitOffset = limitOffset;
    }

    public Double getTrailAmount() {
        return trailAmount;
    }

    public void setTrailAmount(Double trailAmount) {
        this.trailAmount = trailAmount;
    }

    public String getTrailType() {
        return trailType;
    }

    public void setTrailType(String trailType) {
        this.trailType = trailType;
    }

    public String getTriggerMethod() {
        return triggerMethod;
    }

    public void setTriggerMethod(String triggerMethod) {
        this.triggerMethod = triggerMethod;
    }

    public Integer getSize() {
        return size;
    }

    public Double getLimitPrice() {
        return limitPrice;
    }

    public Integer getMinSize() {
        return minSize;
    }

    public Integer getSizeIncrement() {
        return sizeIncrement;
    }

    public Character getFlag() {
        return flag;
    }

    public AttachedOrderParams getProfitTaker() {
        return profitTaker;
    }

    public void setProfitTaker(AttachedOrderParams profitTaker) {
        this.profitTaker = profitTaker;
    }

    public AttachedOrderParams getStopLoss() {
        return stopLoss;
    }

    public void setStopLoss(AttachedOrderParams stopLoss) {
        this.stopLoss = stopLoss;
    }

    // the names the order entry form calls
    public AttachedOrderParams profitTaker() {
        return getProfitTaker();
    }

    public AttachedOrderParams stopLoss() {
        return getStopLoss();
    }

    public Double price() {
        return getPrice();
    }

    public Double auxPrice() {
        return getAuxPrice();
    }

    public OrderType orderType() {
        return getOrderType();
    }
}
