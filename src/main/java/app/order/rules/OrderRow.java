/*
 * Defines the row of values an order form reads, in two implementations. The interface's default
 * methods map the form's names (tif, action, stop-loss prices and so on) onto generic getters, so
 * an implementation supplies only those getters. OrderRowWrapper reads an existing order's
 * OrderData. Most of its getters return null unless that data is present and available. When rules
 * are set, it uses an OrderRulesResponse to turn price texts into numbers and order-type codes
 * into listed items. SimulatedOrderRow stands for a new order and fills the same getters from a
 * rules reply, its attached-order rules and an Account.
 */
package app.order.rules;

import account.Account;
import account.AccountUtil;
import account.ConversionMode;
import account.Feature;
import account2.Control;
import account2.FractionalPrice;
import utils.Logger;
import tif.TifDefaults;
import java.util.ArrayList;
import java.util.List;

/**
 * Getters return Object, and the two implementations put different kinds of value behind the same
 * getter: getPrice is the order's price value in the wrapper but the chosen minimum size in the
 * simulated row.
 */
public interface OrderRow {
	public boolean isEnabled();
	public boolean isModifiable();
	public boolean isActive();
	
	public Object getDisplayName();
	public Object getPrice();
	public Object getQuantity();
	public Object getLabel();
	public Object getSide();
	public Object getAccountInfo();
	public Object getAccount();
	public Object getOrderSize();	// also enabled flag
	public Object getSizeValue();
	public Object getLimitValue();
	public Object getStopValue();
	public Object getPriceType();
	public Object getPctChange();
	public Object getFieldA();
	public Object getFieldB();
	public Object getFieldC();
	public Object getFieldE();
	public Object getFieldF();
	public Object getFieldG();
	public Object getFieldH();
	public Integer getRequiredMultiple();
	public Object getFieldL();
	public Object getFieldM();
	public Object getFieldN();
	public Object getFieldO();
	public Object getFieldP();
	public Object getSubValueO();
	public Object getSubValueP();
	public Object getSubValueQ();
	public Object getSubValueR();
	public Object getSubValueS();
	public Object getSubValueT();
	public Object getSubValueU();
	public Object getSubValueV();
	public Object getSubValueX();
	public Object getSubValueY();
	public Object getSubValueZ();

	public boolean isFlagged();
	public boolean isAttached();
	public Integer addRequiredSize(Integer size);
	public Object getPctChangeLimit();
	public Object getRequiredSizes();

	// The names the order entry form reads a row by, on the values above.
	default Object tif() { return getSubValueS(); }
	default Object orderType() { return getAccountInfo(); }
	default Object orderSubType() { return getFieldC(); }
	/**
	 * The order's side: the base order's flag of a new order, else the order's side.
	 */
	default Object action() { return getFieldL() != null ? getFieldL() : getSide(); }
	default Object outsideRth() { return getSubValueX(); }
	default Object optAccount() { return getSubValueQ(); }
	default Object profitTakerTif() { return getFieldE(); }
	default Object stopLossTif() { return getFieldF(); }
	/**
	 * The rows carry no outside-hours choice of their attached orders.
	 */
	default Object profitTakerOutsideRth() { return null; }
	default Object stopLossOutsideRth() { return null; }
	default Object profitTakerAttached() { return getFieldG(); }
	default Object stopLossAttached() { return getFieldH(); }
	default Object profitTakerPrice() { return getSubValueY(); }
	default Object stopLossStopPrice() { return getFieldB(); }
	default Object stopLossLimitPrice() { return getSubValueZ(); }
	default Object stopLossType() { return getFieldA(); }
	default Object statusText() { return getLabel(); }
	default Object statusColor() { return getSubValueO(); }
	default Object statusBackground() { return null; }
	default Object orderStatus() { return getSubValueV(); }
	default Object statusDetails() { return null; }
	/**
	 * False whenever getSubValueV is null, which for the wrapper includes every inactive order;
	 * the simulated row returns an empty string, so it always has a status.
	 */
	default boolean hasStatus() { return orderStatus() != null; }
	default Object getStatus() { return orderStatus(); }
	/**
	 * The names of the fields an order that is no longer edited may still change.
	 */
	default Object editableFields() { return null; }
	/**
	 * Both follow isActive, so a simulated row is always loaded and a wrapper only while its data
	 * is present and available.
	 */
	default boolean isLoaded() { return isActive(); }
	default boolean hasOrderData() { return isActive(); }
	/**
	 * A row built from order rules stands for a new order.
	 */
	default boolean isExistingOrder() { return !(this instanceof SimulatedOrderRow); }
	/**
	 * A simulated row is never transmitted; a wrapper is transmitted only when active and its
	 * enabled value is true.
	 */
	default boolean isTransmitted() { return isEnabled(); }
	default Object attributes() { return null; }
	/**
	 * The wrapper may add its order's sub value P to the quantity; the simulated row returns the
	 * quantity unchanged.
	 */
	default Integer adjustQuantity(Integer quantity) { return addRequiredSize(quantity); }
	/**
	 * "true" when the rules brought an attached-order preset.
	 */
	default Object presetsLoaded() { return getFieldP(); }
	default Object presetAppliedHidden() { return null; }

	// The names the order form's field editors read a row by.
	default Object getStopPrice() { return getStopValue(); }
	default Object getTriggerPrice() { return getSubValueR(); }
	default Object getTrailingAmount() { return getSubValueT(); }
	default Object getTrailingUnit() { return getSubValueU(); }
	default Object getOrderId() { return getFieldM(); }
	// the names the order screen reads a row by
	default boolean hasOrder() { return isLoaded(); }
	/**
	 * The row itself serves as the order data.
	 */
	default Object getOrderData() { return this; }
	default Object getOrderAccount() { return getAccount(); }
	/**
	 * Accepts three shapes of orderType(): an OrderTypeItem is unwrapped, an OrderType is used as
	 * is, and anything else, null included, gives OrderType.NONE.
	 */
	default OrderType getOrderType() {
		Object item = orderType();
		return item instanceof OrderTypeItem ? ((OrderTypeItem) item).getOrderType() : item instanceof OrderType ? (OrderType) item : OrderType.NONE;
	}
	/**
	 * A relative order while previews are off: its prices are not edited.
	 */
	default boolean isRelativeNoPreview() {
		// The preview feature is read through the Control singleton on each call, so the answer
		// can change during a row's life.
		return getOrderType() == OrderType.RELATIVE && !Control.getInstance().features().previewEnabled();
	}


	/**
	 * Adapts an existing order's OrderData. The rules may be null, and setRules may replace them
	 * later; this changes how prices and order types are read from then on.
	 */
	public static class OrderRowWrapper implements OrderRow {
		private final OrderData source;
		private OrderRulesResponse rules;

		@Override
		public boolean isFlagged() {
			// Only the code 'Y' counts; any other code, a null code or an inactive order gives
			// false.
			final Character code = isActive() ? source.getFlagCode() : null;
			return code != null && code.charValue() == yesCode;
		}

		@Override
		public Object getFieldL() {
			// Always null here, so action() falls back to getSide for this row.
			return null;
		}

		@Override
		public Object getPriceType() {
			return getPriceTypeValue();
		}

		@Override
		public Object getPctChange() {
			return getPctChangeValue();
		}

		public OrderRowWrapper(OrderData source, OrderRulesResponse rules) {
			this.source = source;
			this.rules = rules;
		}

		public void setRules(OrderRulesResponse rules) {
			this.rules = rules;
		}

		public void setOrderRules(OrderRulesResponse rules) {
			setRules(rules);
		}

		@Override
		public boolean isActive() {
			// Most getters below check this first, so a null source or one that is not available
			// makes them return null or false.
			return source != null && source.isAvailable();
		}

		@Override
		public boolean isModifiable() {
			// An unset lock (null) counts as unlocked; only a true lock blocks modification.
			return isActive() && (source.isLocked() == null || !source.isLocked());
		}

		@Override
		public boolean isEnabled() {
			return isActive() && Logger.asBoolean(source.getEnabled(), false);
		}

		@Override
		public Object getDisplayName() {
			final String sourceName = isActive() ? source.getAccountName() : null;
			// With no account name (or an inactive order), falls back to the account selected in
			// Control; otherwise the name goes through AccountUtil.normalize.
			return Logger.isEmpty(sourceName) ? Control.getInstance().getSelectedAccount() : AccountUtil.normalize(sourceName);
		}

		@Override
		public Object getLabel() {
			return isActive() ? source.getLabel() : null;
		}

		@Override
		public Object getPrice() {
			return isActive() ? source.getPriceValue() : null;
		}

		@Override
		public Object getSide() {
			return isActive() ? source.getSideValue() : null;
		}

		@Override
		public Object getOrderSize() {
			return isActive() ? source.getOrderSizeValue() : null;
		}


		@Override
		public Object getSizeValue() {
			final Number sizeValue = isActive() ? source.getSizeValue() : null;
			// intValue narrows a fractional number; for example, a Double of 12.7 comes back as
			// 12.
			return sizeValue != null ? sizeValue.intValue() : null;
		}

		@Override
		public Object getLimitValue() {
			return isActive() ? source.getLimitValue() : null;
		}

		@Override
		public Object getStopValue() {
			final Double value = isActive() ? source.getStopValue() : null;
			// Scales the stored stop value by 100: a stored 1.25 comes back as 125.0.
			return value != null ? new Double(value * 100) : null;
		}

		@Override
		public Object getSubValueR() {
			final String text = isActive() ? source.getSubValueRText() : null;
			// Three outcomes: a null text gives null; with rules set, the text is read as a
			// fraction price and its Double returned (null when no fraction is found); without
			// rules, the raw String is returned.
			return text != null ? rules != null ? priceFor(text) : text : null;
		}

		@Override
		public Object getQuantity() {
			final String text = isActive() ? source.getQuantityText() : null;
			// Same three outcomes as getSubValueR: null, a Double read through the rules, or the
			// raw text when no rules are set.
			return text != null ? rules != null ? priceFor(text) : text : null;
		}

		@Override
		public Object getAccountInfo() {
			// Resolves the order-type code. An empty code gives null. With rules, the item comes
			// from the full list of types (getOrderRows(false), invalid types included). With no
			// rules, or when that list has no match, a new OrderTypeItem is built from the code.
			OrderTypeItem item = null;
			final String code = isActive() ? source.getAccountText() : null;
			if(!Logger.isEmpty(code)) {
				if(rules == null) {
					item = new OrderTypeItem(code);
				} else {
					item = rules.getOrderRows(false).find(code);
					if(item == null) {
						item = new OrderTypeItem(code);
					}
				}
			}
			return item;
		}

		@Override
		public Object getAccount() {
			return getAccountCode();
		}

		public String getAccountCode() {
			return isActive() ? source.getAccountCode() : null;
		}

		@Override
		public Object getSubValueO() {
			return isActive() ? source.getSubValueO() : null;
		}

		@Override
		public Object getSubValueP() {
			return isActive() ? source.getSubValueP() : null;
		}

		@Override
		public Object getSubValueQ() {
			return isActive() ? source.getSubValueQ() : null;
		}

		@Override
		public Object getSubValueS() {
			return isActive() ? source.getSubValueS() : null;
		}

		@Override
		public Object getSubValueT() {
			return isActive() ? source.getSubValueT() : null;
		}

		@Override
		public Object getSubValueU() {
			return isActive() ? source.getSubValueU() : null;
		}

		@Override
		public Object getSubValueV() {
			return isActive() ? source.getSubValueV() : null;
		}

		@Override
		public Integer addRequiredSize(Integer size) {
			// Adds the order's sub value P to the size only when P is positive: size 5 with P 100
			// gives 105. A zero or negative P, a null size or an inactive order returns the size
			// unchanged.
			if(size != null && isActive() && source.getSubValueP() != null) {
				final int sizeP = source.getSubValueP().intValue();
				if(sizeP>0) {
					size = new Integer(sizeP + size);
				}
			}
			return size;
		}

		@Override
		public boolean isAttached() {
			Boolean value;
			value = isActive() ? source.isAttachedFlag() : null;
			// Defaults to true: a null flag, which every inactive order gives, counts as attached;
			// only an explicit false gives false.
			return value == null || value.booleanValue();
		}

		@Override
		public Object getSubValueX() {
			return isActive() ? source.getSubValueX() : null;
		}

		@Override
		public Integer getRequiredMultiple() {
			return isActive() ? source.getRequiredMultiple() : null;
		}

		/**
		 * The wrapper supplies none of fields A, B, E to H, M to P, Y and Z; they always come back
		 * null, so the attached-order names of the interface read null for an existing order.
		 */
		public Object getFieldA() {
			return null;
		}

		public Object getFieldB() {
			return null;
		}

		public Object getFieldC() {
			return isActive() ? source.getExtraValue() : null;
		}

		public Object getFieldE() {
			return null;
		}

		public Object getFieldF() {
			return null;
		}

		public Object getFieldG() {
			return null;
		}

		public Object getFieldH() {
			return null;
		}

		public Object getFieldM() {
			return null;
		}

		public Object getFieldN() {
			return null;
		}

		public Object getFieldO() {
			return null;
		}

		public Object getFieldP() {
			return null;
		}

		public Object getSubValueY() {
			return null;
		}

		public Object getSubValueZ() {
			return null;
		}

		@Override
		public Object getPctChangeLimit() {
			return isActive() ? source.getPctChangeLimit() : null;
		}

		@Override
		public Object getRequiredSizes() {
			List<Integer> values = null;
			final String text = isActive() ? source.getRequiredSizesText() : null;
			// sizes are separated by the record separator character
			if(Logger.isNotEmpty(text) && !Logger.isEqual(text, "\u001e")) {
				final String[] fields = text.split("\u001e");
				if(fields.length > 0) {
					values = new ArrayList<>();
					for(String s: fields) {
						values.add(Integer.parseInt(s));
					}
				}
			}
			return values;
		}

		private Double priceFor(String text) {
			FractionalPrice price = null;
			if(rules != null) {
				// Gives null when no rules are set or the display rules return no fraction for the
				// text.
				price = rules.getPriceDisplayRules().findFraction(text);
			}
			return price != null ? price.boxedValue() : null;
		}

		private static char yesCode = 'Y';

		public ConversionMode getPriceTypeValue() {
			ConversionMode mode = null;
			final Character type = isActive() ? source.getPriceTypeCode() : null;
			if(type != null) {
				mode = ConversionMode.fromCode(type);
			}
			return mode;
		}

		public Double getPctChangeValue() {
			return isActive() ? source.getPctChangeValue() : null;
		}

		@Override
		public Object editableFields() {
			return isActive() ? source.getEditableFields() : null;
		}
	}

	/**
	 * Builds a new order's row from a rules reply, fixing all of its state in the constructor. The
	 * reverse setting blanks the attached-order attributes (M, N), makes the price type a
	 * percentage change and sets that change to -100.
	 */
	public static class SimulatedOrderRow implements OrderRow {
		private final OrderTypeCollection orderRows;
		private final boolean reverse;
		private AttachedOrderParams baseOrder, profitTakerOrder, stopLossOrder;
		private boolean attached = false;
		private Integer limit, minSize;
		/**
		 * Holds a time-in-force value, returned by getSubValueS, getFieldE and getFieldF, so the
		 * order and both attached orders share it.
		 */
		private String account = TifDefaults.defaultValue();
		private final Account source;


		public SimulatedOrderRow(OrderRulesResponse rules, Integer size, char side, boolean reverse, Account source) {
			// Only valid order types are kept, and isModifiable is false when none are.
			orderRows = rules.getOrderRows(true);

			this.reverse = reverse;
			this.source = source;

			final OrderRules attachedRules = rules.getAttachedRules();

			// Attached-order rules are used only when the read-only state is enabled and the reply
			// carries them; otherwise the base order is built from the reply and the side.
			if(Control.getInstance().getReadOnlyState().isEnabled() && attachedRules != null) {
				final boolean clsFlag = attachedRules.isClsFlag();
				// Non-reverse always takes the attached rules' size. Reverse keeps the caller's
				// size unless clsFlag is set or the size is null. For example, reverse with
				// clsFlag false and size 300 keeps 300, while a null size takes the rules' size.
				if(reverse) {
					if(clsFlag || size == null) {
						size = attachedRules.getSize();
					}
				} else {
					size = attachedRules.getSize();
				}
				limit = size;
				// Reverse with clsFlag, or any non-reverse row, takes the attached rules' Dsz
				// value; reverse without clsFlag takes the reply's minimum size.
				minSize = reverse ? clsFlag ? attachedRules.getDszValue() : rules.getMinSize() : attachedRules.getDszValue();
				account = attachedRules.getTimeInForce().getValue();
				final AttachedOrderParams rule = attachedRules.getRuleSet();
				// With a rule set, its profit taker and stop loss are kept and attached becomes
				// true, which getFieldP reports as "true". Without one, an empty
				// AttachedOrderParams is used, so baseOrder is still set on this path.
				if(rule != null) {
					baseOrder = rule;
					profitTakerOrder = rule.getProfitTaker();
					stopLossOrder = rule.getStopLoss();
					attached = true;
				} else {
					baseOrder = new AttachedOrderParams();
				}
			} else {
				baseOrder = AttachedOrderParams.build(rules, side);
				// A null size falls back to the reply's order size.
				limit = size == null ? rules.getOrderSize() : size;
				minSize = rules.getMinSize();
				account = TifDefaults.defaultValue();
			}
		}

		@Override
		public boolean isFlagged() {
			return false;
		}

		@Override
		public boolean isActive() {
			return true;
		}

		@Override
		public boolean isModifiable() {
			return !orderRows.isEmpty();
		}

		@Override
		public boolean isEnabled() {
			return false;
		}

		@Override
		public Object getDisplayName() {
			return source;
		}

		@Override
		public Object getLabel() {
			return null;
		}

		@Override
		public Object getPrice() {
			return minSize;
		}

		@Override
		public Object getQuantity() {
			return baseOrder.getSize();
		}

		@Override
		public Object getFieldL() {
			return baseOrder.getFlag();
		}

		@Override
		public Object getSide() {
			return new Character('c');
		}

		@Override
		public Object getAccountInfo() {
			return baseOrder.getOrderType();
		}

		@Override
		public Object getAccount() {
			return null;
		}

		@Override
		public Object getOrderSize() {
			return baseOrder.isEnabled();
		}

		@Override
		public Object getSizeValue() {
			return limit;
		}

		@Override
		public Object getLimitValue() {
			return baseOrder.getLimitPrice();
		}

		@Override
		public Object getStopValue() {
			return 0.0;
		}

		@Override
		public Object getSubValueO() {
			return null;
		}

		@Override
		public Object getSubValueP() {
			return null;
		}

		@Override
		public Object getSubValueQ() {
			return null;
		}

		@Override
		public Object getSubValueR() {
			return baseOrder.getPrice();
		}

		@Override
		public Object getSubValueS() {
			return account;
		}

		@Override
		public Object getSubValueT() {
			return baseOrder.getMinSize();
		}

		@Override
		public Object getSubValueU() {
			return baseOrder.getSizeIncrement();
		}

		@Override
		public Object getSubValueV() {
			// Non-null, so hasStatus is always true for this row.
			return "";
		}

		@Override
		public Object getSubValueX() {
			return null;
		}

		@Override
		public Integer addRequiredSize(Integer size) {
			return size;
		}

		@Override
		public boolean isAttached() {
			// Independent of the attached field, which feeds only getFieldP.
			return false;
		}

		public Object getFieldO() {
			return null;
		}

		public Object getFieldP() {
			return Boolean.toString(attached);
		}

		@Override
		public Object getFieldM() {
			// A reverse row, or one without profit-taker params, passes null to
			// OrderAttributes.of; getFieldN does the same for the stop loss.
			return OrderAttributes.of(reverse ? null : profitTakerOrder != null ? profitTakerOrder.getOrderType() : null);
		}

		@Override
		public Object getFieldN() {
			return OrderAttributes.of(reverse ? null : stopLossOrder != null ? stopLossOrder.getOrderType() : null);
		}

		@Override
		public Object getSubValueY() {
			return profitTakerOrder != null ? profitTakerOrder.getSize() : null;
		}

		@Override
		public Object getSubValueZ() {
			return stopLossOrder != null ? stopLossOrder.getPrice() : null;
		}

		@Override
		public Object getFieldA() {
			// Without stop-loss params the type defaults to the order type of StopType.STOP; the
			// result is that type's code, null only when the type is null.
			final OrderType type = stopLossOrder != null ? stopLossOrder.getOrderType() : StopType.STOP.getOrderType();
			return type != null ? type.getCode() : null;
		}

		@Override
		public Object getFieldB() {
			return stopLossOrder != null ? stopLossOrder.getSize() : null;
		}

		@Override
		public Object getFieldC() {
			return null;
		}

		@Override
		public Object getFieldE() {
			return account;
		}

		@Override
		public Object getFieldF() {
			return account;
		}

		@Override
		public Object getFieldG() {
			// False when there are no profit-taker params; the boolean is boxed as the Object
			// result.
			final boolean value = profitTakerOrder != null && profitTakerOrder.isEnabled();
			return value;
		}

		@Override
		public Object getFieldH() {
			final boolean value = stopLossOrder != null && stopLossOrder.isEnabled();
			return value;
		}

		@Override
		public Integer getRequiredMultiple() {
			return null;
		}

		public Object getPriceType() {
			ConversionMode mode = null;
			// Reverse always gives PctChange; otherwise the account's allocation feature decides,
			// and a missing account or feature gives null.
			if(reverse) {
				mode = ConversionMode.PctChange;
			} else {
				final Feature feature = source != null ? source.getAllocation() : null;
				if(feature != null) {
					mode = feature.getConversion();
				}
			}
			return mode;
		}

		public Object getPctChange() {
			// -100.0 for a reverse row and null otherwise, matching the PctChange price type
			// above.
			return reverse ? Double.valueOf(-100.0) : null;
		}

		@Override
		public Object getPctChangeLimit() {
			return null;
		}

		@Override
		public Object getRequiredSizes() {
			return null;
		}
	}
}
