/*
 * Parses an order rules JSON reply: the first "DV" entry gives attached-order parameters, "D"
 * gives time in force, size and DSZ, "ERR" an error text and "FG" the flags. Fields the reply
 * marks invalid are collected by id in one insertion-ordered set that the parsers and the merge
 * helpers all add to. The static helpers build a secondary request in the same "D"/"DV" layout and
 * merge a later reply's rules into earlier presets, so callers parse first and merge after.
 * Objects built from an OrderRulesResponse only hand that reply's lists to the order entry form.
 */
package app.order.rules;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account2.Control;
import account2.OrderRuleSet;
import utils.Logger;
import utils.ObjectList;

public class OrderRules
{
	/**
	 * These three ids are the ones parseTimeInForce adds to invalidFields when the TIF value is
	 * invalid.
	 */
	protected static final AttachedOrderParams.FieldSpec TIF = new AttachedOrderParams.FieldSpec("TIF",8, 14, 15);
	/**
	 * parseSize records the id of its spec, not the key, when a value is invalid: 2 here, 3 for
	 * DSZ.
	 */
	private static final AttachedOrderParams.FieldSpec SIZE = new AttachedOrderParams.FieldSpec("SIZE", 2);

	public static final AttachedOrderParams.FieldSpec DSZ = new AttachedOrderParams.FieldSpec("DSZ", 3);

	private Tif timeInForce;
	/**
	 * Integer.MAX_VALUE when the value is invalid or default; null when "D" is absent or the value
	 * is not an integer.
	 */
	private Integer sizeValue;
	private Integer dszValue;
	private String errorMessage;
	private AttachedOrderParams ruleSet;
	private Set<Integer> invalidFields = new LinkedHashSet<Integer>();
	/**
	 * A Boolean so that null means no "FG" array came, while FALSE means an array came without
	 * "BLK".
	 */
	private Boolean blkFlag;
	private boolean clsFlag;
	private boolean scnFlag;
	private boolean combo;
	/**
	 * The rules reply these rules came with.
	 */
	private OrderRulesResponse response;

	/**
	 * A JSONException stops parsing where it happens, so later fields keep their defaults; the
	 * error is only logged, never thrown.
	 */
	public OrderRules(String json, OrderRuleSet ruleSet)
	{
		if (Logger.isNotEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				if (Control.isRelaxedMode()) Logger.log("OrderPresets<> json=" + obj);

				JSONObject dvObj = obj.optJSONObject("DV");

				// only the first order type entry is read
				Iterator<String> it = dvObj != null ? dvObj.keys() : null;
				if (it != null && it.hasNext()) {
					String key = it.next();
					OrderType orderType = OrderType.fromCode(key);
					// A known order type parses its parameters against the given ruleSet; an
					// unknown key that is the invalid marker still gets a NONE rule set, with
					// field id 16 flagged.
					if (!OrderType.NONE.equals(orderType)) {
						AttachedOrderParams attachedOrderParams = AttachedOrderParams.parse(orderType,
								dvObj.getJSONObject(key), ruleSet);

						if (attachedOrderParams != null) {
							setRuleSet(attachedOrderParams);
							// Copying the attached params' invalid ids up lets isInvalidFields
							// report them without walking the rule set.
							invalidFields.addAll(attachedOrderParams.getInvalidFields());
						}
					} else if (AttachedOrderParams.isInvalid(key)) {
						AttachedOrderParams attachedOrderParams = new AttachedOrderParams();
						attachedOrderParams.setOrderType(OrderType.NONE);
						setRuleSet(attachedOrderParams);
						invalidFields.add(16);
					}

					if (Control.isRelaxedMode()) Logger.log(" invalidFields=" + invalidFields);

				}

				JSONObject dObj = obj.optJSONObject("D");

				if (dObj != null) {
					// Each parser adds to invalidFields as a side effect, after any ids already
					// taken from "DV".
					timeInForce = parseTimeInForce(dObj);
					sizeValue = parseSize(dObj, SIZE);
					dszValue = parseSize(dObj, DSZ);
				}

				// Parse error response
				String errorParam = obj.optString("ERR");
				// optString gives an empty string rather than null when "ERR" is missing, so the
				// message is non-null once parsing reaches here.
				errorMessage = errorParam;

				// Parse  FLAGS
				JSONArray array = obj.optJSONArray("FG");
				if (Control.isRelaxedMode()) Logger.log(" FLAGS=" + array);

				if (array != null) {

					// Reset to FALSE only when the array exists; walking from the end changes
					// nothing, since each flag can only turn on.
					blkFlag = Boolean.FALSE;
					for (int i = array.length() - 1; i >= 0; i--) {
						String s = array.getString(i);

						if (Logger.areEqual(s, "BLK")) blkFlag = Boolean.TRUE;
						else if (Logger.areEqual(s, "CLS")) 
							clsFlag = true;
						else if (Logger.areEqual(s, "SCN")) scnFlag = true;
					}

				}

			} catch (JSONException e) {
				Logger.err("Could not parse json payload (8082) from OrderRulesResponse message.");
			}
		} else {
			Logger.err("JSON payload (8082) in OrderRulesResponse message is null. Cannot create Order Presets.");
		}
	}

	public Tif getTimeInForce()
	{
		return timeInForce;
	}

	public Integer getSize()
	{
		return sizeValue;
	}


	public Integer getDszValue()
	{
		return dszValue;
	}

	/**
	 * Null unless "DV" gave a known order type that parsed, or the invalid marker, or a merge set
	 * one.
	 */
	public AttachedOrderParams getRuleSet()
	{
		return ruleSet;
	}

	/**
	 * The rules are a combo order's.
	 */
	public void setCombo(boolean combo) {
		this.combo = combo;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * Returns the set itself, so the merge helpers add straight into it.
	 */
	public Set<Integer> getInvalidFields()
	{
		return invalidFields;
	}

	public boolean isInvalidFields()
	{
		return !invalidFields.isEmpty();
	}
	
	public Boolean getBlkFlag() {
		return blkFlag;
	}
	
	public boolean isClsFlag()
	{
		return clsFlag;
	}
	
	public boolean isScnFlag() {
		return scnFlag;
	}

	public void setRuleSet(AttachedOrderParams ruleSet)
	{
		this.ruleSet = ruleSet;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	/**
	 * Invalid and default values both yield Tif.DEFAULT; only the invalid case also flags ids 8,
	 * 14 and 15.
	 */
	protected Tif parseTimeInForce(JSONObject obj)
	{
		Tif result = null;

		String hiddenParam = obj.optString(TIF.getKey());
		if (AttachedOrderParams.isInvalid(hiddenParam)) {
			invalidFields.add(8);
			invalidFields.add(14);
			invalidFields.add(15);
			result = Tif.DEFAULT;
		}	else if (AttachedOrderParams.isDefault(hiddenParam)) {
			result = Tif.DEFAULT;
		}	else {
			result = Tif.parse(hiddenParam, false);
		}
		return result;
	}

	/**
	 * Example: "100" gives 100, "abc" is swallowed and gives null, and the invalid marker gives
	 * Integer.MAX_VALUE with the spec's id added.
	 */
	private Integer parseSize(JSONObject obj, AttachedOrderParams.FieldSpec paramName)
	{
		Integer size = null;
		String sizeParam = obj.optString(paramName.getKey());
		if (sizeParam != null) {
			if (AttachedOrderParams.isInvalid(sizeParam)) {
				invalidFields.add(paramName.getId());
				size = Integer.MAX_VALUE;
			}	else if (AttachedOrderParams.isDefault(sizeParam)) {
				size = Integer.MAX_VALUE;
			}	else {
				try{
					size = Integer.parseInt(sizeParam);
				} catch (NumberFormatException ex) {
					// catching error silently
				}
			}
		}

		return size;
	}

	/**
	 * Returns null for empty json instead of an object that has only logged the problem.
	 */
	public static OrderRules parse(String json, OrderRuleSet ruleSet)
	{
		return Logger.isEmpty(json) ? null : new OrderRules(json, ruleSet);
	}

	/**
	 * Builds {"D": base size, DSZ and TIF, "DV": {key: attached fields}}, leaving out null
	 * arguments; for a profit taker or stop loss a "PTOD" or "SLOD" entry nests an order-type
	 * object in the attached fields. Returns null if any put throws.
	 */
	public static JSONObject buildSecondaryRequest(OrderChangeType opType, Object baseSize, Object baseDsz,
										String key, Object secondarySize, Object secondaryDSZ, Object triggerMethod,
										Object limitOffset,Object trailAmount,Object tifValue,Object orth,Object trailType,String orderType, 
										Object dsz, Object tif)
	{
		JSONObject request = null;
		try {
			request = new JSONObject();
			JSONObject obj = new JSONObject();
			if (baseSize != null) obj.put(SIZE.getKey(), baseSize);
			if (baseDsz != null) obj.put(DSZ.getKey(), baseDsz);
			if (tifValue != null) obj.put(TIF.getKey(), tifValue);
			request.put("D",  obj);

			JSONObject dv = new JSONObject();
			obj = new JSONObject();

			// The secondary size and DSZ go under the price and aux price keys of the attached
			// order, not under SIZE and DSZ.
			if (secondarySize != null) obj.put(AttachedOrderParams.PRICE.getKey(), secondarySize);
			if (secondaryDSZ != null) obj.put(AttachedOrderParams.AUX_PRICE.getKey(), secondaryDSZ);
			if (limitOffset != null) obj.put(AttachedOrderParams.LIMIT_OFFSET.getKey(), limitOffset);
			if (trailAmount != null) obj.put(AttachedOrderParams.TRAIL_AMOUNT.getKey(), trailAmount);
			if (orth != null) obj.put("ORTH", orth);
			if (trailType != null) obj.put(AttachedOrderParams.TRAIL_TYPE.getKey(), trailType);
			if (triggerMethod != null) obj.put(AttachedOrderParams.TRIGGER_METHOD.getKey(), triggerMethod);

			JSONObject orderObj = new JSONObject();
			String orderTag =null;
			// A profit taker always nests an empty object under the "invalid" type key, whatever
			// orderType was passed.
			if (opType == OrderChangeType.ATTACH_PROFIT_TAKER) {
				orderType = "invalid";
				orderTag = "PTOD";
				
			} else if (opType == OrderChangeType.ATTACH_STOP_LOSS) {
				// Only a stop loss with an orderType keeps that type and carries dsz and tif;
				// example: type "X" and dsz 5 give "SLOD": {"X": {aux price key: 5}}.
				if (orderType != null) {
					
					if (dsz != null) orderObj.put(AttachedOrderParams.AUX_PRICE.getKey(), dsz);
					if (tif != null) orderObj.put(TIF.getKey(), tif);
					orderTag = "SLOD";
					
				} else {
					orderType = "invalid";
					orderTag = "SLOD";
				}
			} else {
				// Other change types add no tag entry, because orderTag stays null.
				orderType = "invalid";
			}
			if (orderTag != null) {
				JSONObject orderTagObj = new JSONObject();
				orderTagObj.put(orderType, orderObj);
				obj.put(orderTag, orderTagObj);
			}

			dv.put(key,  obj);

			request.put("DV",  dv);

		} catch (JSONException e1) {
			request = null;
			Logger.err("Could not create secondary order rules request");
		}

		return  request;
	}
	

	/**
	 * Copies only the attached order matching chType from from's rule set into presets' rule set,
	 * falling back to a default when from has none; the error message is copied even when presets
	 * has no rule set.
	 */
	public static void applyAttachRules(OrderChangeType chType, OrderRules presets, OrderRules from)
	{
		if (presets != null && from != null) {

			AttachedOrderParams to = presets.getRuleSet();
			if (to != null) {
				AttachedOrderParams params = from.getRuleSet();

				if (OrderChangeType.ATTACH_PROFIT_TAKER == chType) {
					AttachedOrderParams attached = params != null ? params.getProfitTaker() : null;
					to.setProfitTaker(attached != null ? attached : defaultProfitTakerRules());
				} else if (OrderChangeType.ATTACH_STOP_LOSS == chType) {
					AttachedOrderParams attached = params != null ? params.getStopLoss() : null;
					to.setStopLoss(attached != null ? attached : defaultStopLossRules());
				}

				// All of the target rule set's invalid ids, old ones included, are added; the set
				// drops duplicates.
				presets.getInvalidFields().addAll(to.getInvalidFields());
			}

			presets.setErrorMessage(from.getErrorMessage());
		}
	}


	/**
	 * A LIMIT profit taker with no invalid fields.
	 */
	private static AttachedOrderParams defaultProfitTakerRules()
	{
		AttachedOrderParams pt = new AttachedOrderParams();
		pt.setOrderType(OrderType.LIMIT);

		return pt;
	}


	/**
	 * A NONE stop loss with field id 11 added to its invalid fields.
	 */
	private static AttachedOrderParams defaultStopLossRules()
	{
		AttachedOrderParams pt = new AttachedOrderParams();
		pt.setOrderType(OrderType.NONE);

		Set<Integer> pf = pt.getInvalidFields();
		pf.add(11);

		return pt;
	}

	/**
	 * Merges two order rule sets
	 *
	 * @param to to
	 * @param params params
	 */
	public static void mergeRules(OrderRules to, OrderRules params)
	{
		if (to != null && params != null) {

			AttachedOrderParams targetRuleSet = to.getRuleSet();
			// rule sets
			AttachedOrderParams from = params.getRuleSet();

			if (targetRuleSet != null) {
				if (from != null) {
					if (from.getOrderType() != null) targetRuleSet.setOrderType(from.getOrderType());
					if (from.getPrice() != null) targetRuleSet.setPrice(from.getPrice());
					if (from.getAuxPrice() != null) targetRuleSet.setAuxPrice(from.getAuxPrice());
					if (from.getTrailAmount() != null) targetRuleSet.setTrailAmount(from.getTrailAmount());
					if (from.getTrailType() != null) targetRuleSet.setTrailType(from.getTrailType());
					if (from.getLimitOffset() != null) targetRuleSet.setLimitOffset(from.getLimitOffset());
					if (from.getTriggerMethod() != null) targetRuleSet.setTriggerMethod(from.getTriggerMethod());
				} else {
					targetRuleSet.setOrderType(OrderType.NONE);
				}
			} else {
				to.setRuleSet(from);
			}

			if (from != null) {
				to.getInvalidFields().addAll(from.getInvalidFields());
			}
			// Replaced by params' message whatever it holds, so an older message does not survive
			// a merge.
			to.setErrorMessage(params.getErrorMessage());
		}
	}

	/**
	 * The rules of a reply without attached-order rules.
	 */
	OrderRules(OrderRulesResponse response)
	{
		this.response = response;
	}

	void setResponse(OrderRulesResponse response)
	{
		this.response = response;
	}

	// what the order entry form reads of the reply
	public OrderRulesResponse response()
	{
		return response;
	}

	public ObjectList tifs()
	{
		// Without a reply, tifs and orderTypes return empty collections, while optAccounts and
		// changeType return null.
		return response != null ? response.getPriceIncrement() : new ObjectList();
	}

	public OrderTypeCollection orderTypes(boolean activeOnly)
	{
		return response != null ? response.getOrderRows(activeOnly) : new OrderTypeCollection();
	}

	public ObjectList optAccounts()
	{
		return response != null ? response.getOptAccountList() : null;
	}

	public OrderChangeType changeType()
	{
		return response != null ? response.getChangeType() : null;
	}

	/**
	 * The server works out the attached orders' prices (its "SCN" flag): the form asks it for them.
	 */
	public boolean isServerCalculated()
	{
		// The same value as isScnFlag.
		return scnFlag;
	}

	public static void merge(OrderChangeType chType, OrderRules presets, OrderRules from)
	{
		// Same as applyAttachRules; mergeOrderTypes likewise just calls mergeRules.
		applyAttachRules(chType, presets, from);
	}

	public static void mergeOrderTypes(OrderRules to, OrderRules params)
	{
		mergeRules(to, params);
	}
}
