/*
 * Holds the order rules parsed from a server reply: sizes, limit and stop prices, price display
 * rules, listed order types and accounts, price increments with their labels, and any
 * attached-order rules. fromMessage builds an instance from a FeaturesMessage's fix fields and
 * text, and defaultRules builds a minimal one with a single increment. The price display rule set
 * is made lazily from the display rule and value, so those must be set before it is first read.
 * Static helpers classify an OrderChangeType, and buildRequest hands a form's values to
 * OrderRules.
 */
package app.order.rules;

import account.AccountUtil;
import account2.Control;
import account2.OrderRuleSet;
import utils.FixGroup;
import utils.Logger;
import utils.ObjectList;
import com.connection.util.FieldReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import messages.FeaturesMessage;
import messages.FixFields;
import messages.FixParser;
import messages.fix.FixTags;

/**
 * Order rules received from the server.
 */
public class OrderRulesResponse {
	
    /**
     * Built once from priceDisplayRule and priceDisplayValue on first use; setting those
     * afterwards does not rebuild it.
     */
    private OrderRuleSet priceDisplayRules;

    private Double limitPrice, stopPrice;
	private Integer priceDisplayRule;
	private String priceDisplayValue;
    private Integer sizeIncrement, orderSize, minSize, requiredMultiple;
    private String optAccounts, orderTypes;
    private ObjectList priceIncrement;
    
    /**
     * Filled only by fromMessage from the message text; it starts empty and is never null.
     */
    private List<String> orderTypeList = new ArrayList<>();

    /**
     * Lower bounds searched by priceLabelFor, index-aligned with priceIncrementLabels; fromMessage
     * or defaultRules must size the array before addPriceIncrement writes into it.
     */
    private double[] priceIncrements;
    private final FixGroup priceIncrementLabels = new FixGroup();

	private OrderRules attachedRules;
	/**
	 * The rules of a reply without attached-order rules, made when first asked for.
	 */
	private OrderRules plainRules;
	private OrderChangeType changeType;

	public Double getLimitPrice() {
		return limitPrice;
	}

	public Double getStopPrice() {
		return stopPrice;
	}

	public Integer getSizeIncrement() {
		return sizeIncrement;
	}

	public Integer getOrderSize() {
		return orderSize;
	}

	public Integer getMinSize() {
		return minSize;
	}

	public Integer getRequiredMultiple() {
		return requiredMultiple;
	}

	public String getPriceIncrementLabel(int incrementIndex) {
		return priceIncrementLabels.getString(incrementIndex);
	}

	public boolean hasPriceIncrements() {
		return priceIncrementLabels != null && priceIncrementLabels.size() > 0;
	}

    public ObjectList getPriceIncrement() {
        return priceIncrement;
    }

	public List<String> getOrderTypeList() {
    	return orderTypeList;
	}
	
	public OrderRules getAttachedRules() {
		return attachedRules;
	}

	public OrderChangeType getChangeType() {
		return changeType;
	}

	public boolean isAttachable() {
		return attachedRules != null && attachedRules.isInvalidFields();
	}
	
	public void setLimitPrice(Double limitPrice) {
		this.limitPrice = limitPrice;
	}

	public void setStopPrice(Double stopPrice) {
		this.stopPrice = stopPrice;
	}

	public void setPriceDisplayRule(Integer priceDisplayRule) {
		this.priceDisplayRule = priceDisplayRule;
	}

	public void setPriceDisplayValue(String priceDisplayValue) {
		this.priceDisplayValue = priceDisplayValue;
	}

	public void setSizeIncrement(Integer sizeIncrement) {
		this.sizeIncrement = sizeIncrement;
	}

	public void setOrderSize(Integer orderSize) {
		this.orderSize = orderSize;
	}

	public void setMinSize(Integer minSize) {
		this.minSize = minSize;
	}

	public void setRequiredMultiple(Integer requiredMultiple) {
		this.requiredMultiple = requiredMultiple;
	}

	public void setOptAccounts(String optAccounts) {
		this.optAccounts = optAccounts;
	}

	public void setOrderTypes(String orderTypes) {
		this.orderTypes = orderTypes;
	}

	/**
	 * Despite the name, each ';'-separated key becomes a TifValue; keys that yield no time in
	 * force are logged and dropped.
	 */
	public void setPriceIncrement(String priceIncrement) {
		this.priceIncrement = parsePriceIncrements(priceIncrement);
	}

	public void setAttachedRules(OrderRules attachedRules) {
		// Gives the attached rules a link back to this reply before storing them; null simply
		// clears the field.
		if (attachedRules != null) {
			attachedRules.setResponse(this);
		}
		this.attachedRules = attachedRules;
	}

	public void setChangeType(OrderChangeType changeType) {
		this.changeType = changeType;
	}

	public void addPriceIncrement(double value, String label, int index) {
		// Writes the value at the given index but appends the label, so values and labels stay
		// aligned only when calls run in index order from 0, as they do in fromMessage and
		// defaultRules.
		priceIncrements[index] = value;
		priceIncrementLabels.add(label);
	}
    
    public String formatPrice(String price) {
		// Reads the price text as a fraction through the display rules, then labels its value by
		// increment.
		return priceLabelFor(getPriceDisplayRules().findFraction(price).getValue());
    }

    public String priceLabelFor(double target) {
        if(!hasPriceIncrements()) {
            return null;
        }
        // Keeps the last index whose value does not exceed the target and stops at the first
        // larger one. With increments 0, 1 and 10, a target of 5 gives index 1. A target below the
        // first value falls back to index 0.
        int start = 0;
        for(int i = 0; i < priceIncrements.length; i++) {
            if(target >= priceIncrements[i]) {
                start = i;
            } else {
                break;
            }
        }
		return priceIncrementLabels.getString(start);
    }

	/**
	 * Builds a new collection on each call from the ';'-separated orderTypes. With activeOnly,
	 * types whose OrderType is not valid are skipped. Empty or null orderTypes gives an empty
	 * collection.
	 */
	public OrderTypeCollection getOrderRows(boolean activeOnly) {
		final OrderTypeCollection items = new OrderTypeCollection();
		if(Logger.isNotEmpty(orderTypes)) {
			for(FieldReader it = new FieldReader(orderTypes, ";"); it.hasNext();) {
				final String key = it.next();
				final OrderTypeItem item = new OrderTypeItem(key);
				if(activeOnly && !item.getOrderType().isValid()) {
					continue;
				}
				items.add(item);
			}
		}
		return items;
	}

	private static ObjectList parsePriceIncrements(String text) {
		ObjectList values = new ObjectList();
		if(Logger.isNotEmpty(text)) {
			for(FieldReader it = new FieldReader(text, ";"); it.hasNext();) {
				final String key = it.next();
				TifValue tif = new TifValue(key);
				if(tif.getTif() != null) {
					values.add(tif);
				} else {
					Logger.warn("Not found TimeInForce with key='" + key + "'");
				}
			}
		}
		return values;
	}

	public ObjectList getOptAccountList() {
    	ObjectList accounts = new ObjectList();
    	if(Logger.isNotEmpty(optAccounts)) {
    		// Each character is one account code: "ABC" gives 'A', 'B' and 'C'.
    		for(int i = 0, n = optAccounts.length();  i < n; i++) {
                accounts.add(new Character(optAccounts.charAt(i)));
            }
    	}
    	return accounts;
    }
    
    public static OrderRulesResponse fromMessage(FeaturesMessage rm) {
		OrderRulesResponse response = new OrderRulesResponse();
		FixFields fields = FixParser.parse(rm.getFields());

		response.setLimitPrice(FixTags.LIMIT_PRICE.getValue(fields, 0));
		response.setStopPrice(FixTags.STOP_PRICE.getValue(fields, 0));
		response.setPriceDisplayRule(FixTags.PRICE_DISPLAY_RULE.getValue(fields, 0));
		response.setPriceDisplayValue(FixTags.PRICE_DISPLAY_VALUE.getValue(fields, 0));
		response.setSizeIncrement(FixTags.SIZE_INCREMENT.getValue(fields, 0));
		Number number = FixTags.ORDER_SIZE.getValue(fields, 0);
		// The order size may arrive as any Number and is narrowed with intValue.
		response.setOrderSize(number != null ? number.intValue() : null);
		response.setMinSize(FixTags.MIN_SIZE.getValue(fields, 0));
		response.setRequiredMultiple(FixTags.REQUIRED_MULTIPLE.getValue(fields, 0));
		response.setOptAccounts(FixTags.OPT_ACCOUNTS.getValue(fields, 0));
		response.setOrderTypes(FixTags.ORDER_TYPES.getValue(fields, 0));
		response.setPriceIncrement(FixTags.PRICE_INCREMENT.getValue(fields, 0));

		// The order type list is read from the message text, not from the parsed fields.
		final String orderTypeList = FixTags.ORDER_TYPE_LIST.extractValue(rm.getText());
		if(!Logger.isEmpty(orderTypeList)) {
			// The split uses AccountUtil.ALT_DELIMITER when the read-only state asks for the
			// legacy delimiter, and a comma otherwise.
			final String delimiter = Control.getInstance().getReadOnlyState().isLegacyDelimiter() ? AccountUtil.ALT_DELIMITER : ",";
			response.orderTypeList.addAll(Arrays.asList(orderTypeList.split(delimiter)));
		}

		FixGroup priceIncrements = fields.getGroup(FixTags.PRICE_INCREMENT_VALUES.getTagNumber());
		FixGroup labels = fields.getGroup(FixTags.PRICE_INCREMENT_LABELS.getTagNumber());
        // The count comes from the values group; the labels group is read at the same indexes, so
        // it must hold at least as many entries.
        final int size = priceIncrements.size();
		response.priceIncrements = new double[size];
		// The display rule set is built here, after its rule and value have been set above; both
		// the increments and the attached rules are parsed with it.
		final OrderRuleSet rules = response.getPriceDisplayRules();
		for(int i = 0; i < size; i++) {
			response.addPriceIncrement(rules.parseFraction(priceIncrements.getString(i)).getValue(), labels.getString(i), i);
		}

		response.setAttachedRules(OrderRules.parse(FixTags.ATTACHED_RULES.getValue(fields, 0), rules));

		// Empty increments only log a warning. The reply is still returned, with
		// hasPriceIncrements false and priceLabelFor giving null.
		if(size == 0) {
			Logger.warn("Empty price increment rules received:" + rm);
		}
		return response;
	}

	public static OrderRulesResponse defaultRules() {
		final OrderRulesResponse response = new OrderRulesResponse();
		// A single increment of 1 labelled "1", so priceLabelFor returns "1" for any target.
		response.priceIncrements = new double[1];
		response.addPriceIncrement(1,"1",0);
		return response;
	}

    public OrderRuleSet getPriceDisplayRules() {
    	if(priceDisplayRules == null) {
    		priceDisplayRules = OrderRuleSet.of(priceDisplayRule, priceDisplayValue);
		}
		return priceDisplayRules;
	}

	public String toString() {
        StringBuffer sb = new StringBuffer("OrderRulesResponse[");
        sb.append("limitPrice=");
        sb.append(limitPrice);
        sb.append(", stopPrice=");
        sb.append(stopPrice);
        sb.append(", orderSize=");
        sb.append(orderSize);
        sb.append(", sizeIncrement=");
        sb.append(sizeIncrement);
        sb.append(", orderTypes=");
        sb.append(orderTypes);
        sb.append(", optAccounts=");
        sb.append(optAccounts);
        sb.append(", priceDisplayRule=");
        sb.append(priceDisplayRule);
        sb.append(", priceDisplayValue=");
        sb.append(priceDisplayValue);
        if(requiredMultiple != null) {
            sb.append(", requiredMultiple=");
            sb.append(requiredMultiple);
        }
        sb.append(", priceIncrement=");
        // Only the first increment's label is shown.
        sb.append(hasPriceIncrements() ? getPriceIncrementLabel(0) : "NOT AVAILABLE");

        sb.append("]");
        return sb.toString();
    }

	public boolean isNotMultipleOf(int size) {
		// True only when a multiple is set, the size is positive and integer division leaves a
		// remainder. For example, multiple 100 with size 250 gives 100 * 2 = 200, not 250, so
		// true; size 300 gives false.
		return requiredMultiple != null && size > 0 && requiredMultiple  * (size / requiredMultiple) != size;
	}

    public static boolean isAttachmentSet(OrderChangeType changeType) {
		return changeType != null && changeType.isChange();
	}

    public static boolean isAttachment(OrderChangeType changeType) {
		return changeType != null && changeType.isAttachedStop();
	}

	/**
	 * The rules the order entry form applies: the attached-order rules, with this reply behind them.
	 */
	public OrderRules getOrderRules() {
		// Attached rules win; otherwise one OrderRules wrapping this reply is made on first call
		// and reused afterwards.
		if (attachedRules != null) {
			return attachedRules;
		}
		if (plainRules == null) {
			plainRules = new OrderRules(this);
		}
		return plainRules;
	}

	public AttachedOrderParams attachedParams() {
		return attachedRules != null ? attachedRules.getRuleSet() : null;
	}

	public Set<Integer> invalidFields() {
		return attachedRules != null ? attachedRules.getInvalidFields() : null;
	}

	/**
	 * Whether the preset applied is blank (the "BLK" flag); null when the reply has no flags.
	 */
	public Boolean isBlankPreset() {
		return attachedRules != null ? attachedRules.getBlkFlag() : null;
	}

	/**
	 * The accounts the order may go to; the rules reply names none, so every account may.
	 */
	public String getAccountRange() {
		return null;
	}

	// the names the order screen calls

	public OrderRules getRules() {
		return getOrderRules();
	}

	/**
	 * The rules' settings the screen adds to (whether the order is a combo's).
	 */
	public OrderRules getSettings() {
		return getOrderRules();
	}

	public static boolean isSecondary(OrderChangeType changeType) {
		return changeType != null && changeType.isSecondary();
	}

	/**
	 * A reply with the values the server suggests for an attached order.
	 */
	public static boolean isSuggestedValues(OrderChangeType changeType) {
		return isAttachment(changeType);
	}

	/**
	 * Attached-order rules merge into the rules held.
	 */
	public static boolean isPartialUpdate(OrderChangeType changeType) {
		return isAttachment(changeType);
	}

	/**
	 * The JSON (8082) of a rules request for the form's values: the base order's values and the
	 * attached order of the change.
	 */
	public static org.json.JSONObject buildRequest(OrderChangeType changeType, Object quantity, Object displaySize, String orderType,
			Object limitPrice, Object stopPrice, Object triggerPrice, Object offset, Object trailingAmount, Object tif,
			Object outsideRth, Object trailingUnit, String stopLossOrderType, Object stopLossStopPrice, Object stopLossLimitPrice) {
		return OrderRules.buildSecondaryRequest(changeType, quantity, displaySize, orderType, limitPrice, stopPrice, triggerPrice,
				offset, trailingAmount, tif, outsideRth, trailingUnit, stopLossOrderType, stopLossStopPrice, stopLossLimitPrice);
	}
}
