/*
 * Edits one price field of an order: typed text becomes a Double price, the price is formatted for
 * display, and it can be stepped up or down or picked in a wheel editor or drop-down dialog.
 * Double.MAX_VALUE is the "no price" value throughout, produced by empty text, failed parses and
 * an empty field that allows none. Once setPriceRules stores a rules response, its display rules
 * drive parsing and formatting; before that, plain Double parsing and toString are used.
 * toRuleValue, stepPrice and showPriceEditor read the rules without a null check, so setPriceRules
 * must have run with a response before they are used. Subclasses tune the behaviour through the
 * four protected hooks.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import atws.shared.AppResources;
import atws.shared.activity.wheeleditor.PriceInitValues;
import atws.shared.activity.wheeleditor.PriceWheelDropDownDialog;
import atws.shared.i18n.Localization;
import atws.shared.services.ServiceLocator;
import atws.shared.ui.component.PriceWheelView;
import atws.shared.util.ViewUtils;
import account2.ContractRecord;
import account2.FractionalPrice;
import account2.OrderRuleSet;
import app.order.rules.OrderRulesResponse;
import utils.GeneralUtils;
import control.PriceRule;
import columns.ColumnIds;

import java.util.ArrayList;

public abstract class OrderParamItemPrice extends OrderParamItem {
   /**
    * Host that supplies the activity, the contract, the order side and the container for the
    * editor dialog and the default price.
    */
   private final OrderHost parent;
   /**
    * Latest rules response. It is null until setPriceRules runs, and while it is null toPrice and
    * formatPrice fall back to plain Double handling.
    */
   private OrderRulesResponse priceRules;

   /**
    * When true, the price dialog also gets the host's contract. The stop and trigger price fields
    * return true.
    */
   protected boolean hasSecondaryRule() {
      return false;
   }

   /**
    * Sent to the wheel editor as an intent extra. The trailing amount field returns true.
    */
   protected boolean hideStepButtons() {
      return false;
   }

   /**
    * Sent to the wheel editor and passed to PriceWheelView.parseWithRules when typed text is
    * applied.
    */
   protected boolean isPriceRequired() {
      return true;
   }

   /**
    * When true, empty text reads as Double.MAX_VALUE in getPrice, and Double.MAX_VALUE formats as
    * empty text.
    */
   protected boolean isNoneAllowed() {
      return false;
   }

   /**
    * A price field starts with no price.
    */
   @Override
   protected Object emptyValue() {
      // Double.MAX_VALUE is the sentinel that parsePrice, toPrice, formatPrice and getPrice all
      // treat as "no price".
      return Double.MAX_VALUE;
   }

   @Override
   protected Object parseValue(String text) {
      return parsePrice(text);
   }

   @Override
   protected String formatValue(Object value) {
      return formatPrice((Double) value);
   }

   @Override
   public Object getValue() {
      return getPrice();
   }

   @Override
   public boolean isValidValue(Object value) {
      return isValidPrice((Double) value);
   }

   void setPriceRules(OrderRulesResponse rules) {
      // The response is stored before it is applied. If the text view already exists, its display
      // rules are applied to it at once.
      priceRules = rules;
      if (getTextView() != null) {
         ViewUtils.applyRules(getTextView(), getPriceRules());
      }
   }

   @Override
   public void applyRules(app.order.rules.OrderRules rules) {
      // The base class applies the rules first, then the response's price rules are stored. rules
      // must not be null here.
      super.applyRules(rules);
      setPriceRules(rules.response());
   }

   public OrderParamItemPrice(OrderEntryDataHolder header, OrderHost parent, ArrayList<Double> defaultSets, View parentView,
                              int entryEditorId, int labelPriceId, OrderFieldEditor.ItemCallback callback, int dropDownId,
                              int editorId, int minusId, int plusId, int kvLabelViewId, int kvLabelValueId) {
      // Chains to the main constructor, then sets the extra label's text from the string resource,
      // but only when that view is a TextView.
      this(header, parent, defaultSets, parentView, entryEditorId, labelPriceId, callback, dropDownId, editorId, minusId, plusId);
      View kvLabel = parentView.findViewById(kvLabelViewId);
      if (kvLabel instanceof TextView) {
         ((TextView) kvLabel).setText(kvLabelValueId);
      }
   }

   public OrderParamItemPrice(OrderEntryDataHolder header, OrderHost parent, ArrayList<Double> defaultSets, View parentView,
                              int entryEditorId, int labelPriceId, OrderFieldEditor.ItemCallback callback, int dropDownId, int editorId, int minusId,
                              int plusId) {
      // The superclass gets the host's activity. The host itself is kept for contract, side and
      // container lookups.
      super(header, parent.getActivity(), defaultSets, parentView, entryEditorId,
            labelPriceId, dropDownId, editorId, minusId, plusId,
            callback);
      this.parent = parent;
   }

   @Override
   protected Intent createEditorIntent(Activity activity) {
      final Double curValue = getPrice();
      // The wheel activity class comes from the service locator, and the extras carry the current
      // price together with its rule-aligned value.
      Intent intent = new Intent(activity, ServiceLocator.getActivityClassProvider().getPriceWheelClass());
      putEditorExtras(curValue, intent);
      return intent;
   }

   private void putEditorExtras(Double curValue, Intent intent) {
      // These string keys must match those the wheel editor reads. Market data is always flagged
      // as available here.
      intent.putExtra("atws.activity.wheeleditor.hasMktData", true);
      intent.putExtra("atws.activity.wheeleditor.hideStepButtons", hideStepButtons());
      // toRuleValue needs the rules to be set, so this intent can only be built after
      // setPriceRules.
      intent.putExtra("atws.activity.wheeleditor.intwheelcurvalue",
            new PriceInitValues(
                  getParamType().getKey(),
                  Localization.getString(AppResources.StringRes.WHEEL_CONFIRMATION_ORDER),
                  getPriceRules(),
                  curValue,
                  toRuleValue(curValue)
            )
      );

      intent.putExtra("atws.activity.wheeleditor.price.required", isPriceRequired());
      intent.putExtra("atws.activity.wheeleditor.none_allowed", isNoneAllowed());
   }

   protected void setValueFrom(Object value) {
      // Doubles pass straight through. Any other value is parsed from its toString, and null is
      // parsed as empty text, which gives Double.MAX_VALUE.
      setValue(value instanceof Double
            ? (Double) value
            : parsePrice(value != null ? value.toString() : ""));
   }

   protected Double parsePrice(String text) {
      // No NumberFormatException leaves this method. With no rules, "" gives MAX_VALUE and "abc"
      // makes parseDouble throw, which is caught and also gives MAX_VALUE.
      text = normalizeText(text);
      Double dblPrice;

      if (GeneralUtils.isEmpty(text)) {
         dblPrice = Double.MAX_VALUE;
      } else {
         try {
            dblPrice = toPrice(text);
         } catch (NumberFormatException e) {
            dblPrice = Double.MAX_VALUE;
         }
      }
      return dblPrice;
   }

   /**
    * Converts the text to a price, using the price display rules when they are set.
    */
   protected Double toPrice(final String text) {
      Double result;
      // Without rules, parseDouble may throw, and the callers catch that. With rules, empty text
      // and the toString of MAX_VALUE map back to the sentinel, so a formatted sentinel
      // round-trips. A null parseFractional result also becomes the sentinel.
      if (priceRules == null) {
         result = Double.parseDouble(text);
      } else {
         if (GeneralUtils.isEmpty(text) || GeneralUtils.isEqual(Double.toString(Double.MAX_VALUE), text)) {
            result = Double.MAX_VALUE;
         } else {
            final FractionalPrice fracVal = getPriceRules().parseFractional(text);
            result = fracVal != null ? fracVal.boxedValue() : Double.MAX_VALUE;
         }
      }
      return result;
   }

   /**
    * Formats the price to a user readable String.
    */
   protected String formatPrice(Double pPrice) {
      String ret;
      // A sentinel in a field that allows none shows as empty text. A real price under rules is
      // formatted by them, or shows as empty when toFractional cannot represent it. In every other
      // case null shows empty and anything else uses Double.toString, so with no rules 1.5 shows
      // as "1.5", and a sentinel in a field that does not allow none shows as Double.MAX_VALUE's
      // text.
      if (isNoneAllowed() && GeneralUtils.isEqual(pPrice, Double.MAX_VALUE)) {
         ret = "";
      } else if (priceRules != null && !GeneralUtils.isEqual(pPrice, Double.MAX_VALUE)) {
         ret = (getPriceRules().toFractional(pPrice) != null) ? formatPriceByRules(pPrice, getPriceRules()) : "";
      } else {
         if (pPrice == null) {
            ret = "";
         } else {
            ret = pPrice.toString();
         }
      }
      return ret;
   }

   public Double getPrice() {
      Double price;
      // Empty text in a field that allows none gives the sentinel whatever value is stored. In
      // every other case the stored value must be a non-null Double.
      if (GeneralUtils.isEmpty(normalizeText(getRawText())) && isNoneAllowed()) {
         price = Double.MAX_VALUE;
      } else {
         price = ((Double) super.getValue()).doubleValue();
      }
      return price;
   }

   /**
    * The contract's price rule the field's prices are rounded by; null before the rules arrive.
    */
   public PriceRule priceRule() {
      // A new PriceRule wrapper is built on each call.
      return getPriceRules() != null ? new PriceRule(getPriceRules()) : null;
   }

   protected OrderRuleSet getPriceRules() {
      return priceRules != null ? priceRules.getPriceDisplayRules() : null;
   }

   protected double toRuleValue(Double pPrice) {
      // A null price or the sentinel is looked up as 0. The label the response gives for the price
      // is parsed back strictly with the display rules, so the result is the price exactly as the
      // rules present it. priceRules must be set.
      String bid = priceRules.priceLabelFor(pPrice != null && pPrice != Double.MAX_VALUE ? pPrice : 0);
      return getPriceRules().parseFractionalStrict(bid).getValue();
   }

   /**
    * convert order price type double to user readable string.
    */
   @Deprecated
   public static String formatPriceByRules(Double price, OrderRuleSet rules) {
      // Under whole-number rules an exact 0 gives "0". Otherwise, under whole-number rules a whole
      // part of 0 is dropped and only a '-' is kept for a negative price. The separator and the
      // fraction part are then appended in both cases.
      StringBuilder text = new StringBuilder();
      final FractionalPrice dblPrice = rules.toFractional(price);
      if (rules.isWholeNumber() && (price != null) && price == 0) {
         text = new StringBuilder("0");
      } else {
         if (rules.isWholeNumber() && (dblPrice.wholePart() == 0)) {
            if (price < 0) {
               text.append('-');
            }
         } else {
            text.append(dblPrice.wholeString());
         }
         text.append(dblPrice.fractionSeparator()).append(dblPrice.fractionPart());
      }

      return text.toString();
   }

   @Override
   protected void applyText(String text) {
      // The previous value is read before parsing so that it can be restored if the text is
      // rejected.
      final OrderRuleSet rules = getPriceRules();
      Double currentValue = (Double) getCurrentValue();
      if (rules != null) {
         // Parsing honours the required and none-allowed hooks. A null result means the text was
         // rejected.
         final FractionalPrice fracPrice = PriceWheelView.parseWithRules(text, isPriceRequired(), isNoneAllowed(), rules);
         if (fracPrice != null) {
            applyValue(fracPrice.boxedValue());
         } else {
            // restore the previous valid value
            setDisplayText(isValidPrice(currentValue) ? formatPrice(currentValue) : "");
         }
      } else {
         // restore the previous valid value
         setDisplayText(isValidPrice(currentValue) ? formatPrice(currentValue) : "");
         // Without rules, typed text is never applied. Only the previous valid value is shown
         // again.
         GeneralUtils.warn("Price rules are not defined. Cannot apply value.");
      }
   }

   @Override
   protected void stepPrice(boolean pStepUp) {
      // getPrice may give the sentinel, and toRuleValue maps it to 0's label.
      Double price = getPrice();
      // The step is the price band's step of the rules at the current price (0's band when there is
      // no price).
      final Double rulePrice = toRuleValue(price != null ? price : 0);

      // The rules must be set. The stepped value goes through applyValue like any other edit.
      final FractionalPrice newVal = pStepUp
            ? PriceWheelView.stepUp(price, getPriceRules(), rulePrice)
            : PriceWheelView.stepDown(price, getPriceRules(), rulePrice);

      applyValue(newVal.boxedValue());
   }

   @Override
   protected void showPriceEditor(Activity activity, View parentView) {
      final Double priceToEdit = getPrice();

      // An invalid or zero price is swapped for a default taken from the contract's quotes, so the
      // dialog opens near the market.
      Double price = !isValidPrice(priceToEdit) || (priceToEdit == 0) ? getDefaultPrice() : priceToEdit;

      final OrderRuleSet rules = getPriceRules();

      // Both the price and its rule-aligned value are turned into fractional prices for the
      // dialog. The contract is passed only when hasSecondaryRule is true.
      setEditorDialog(PriceWheelDropDownDialog.showPriceDialog(
            activity,
            rules,
            rules.toFractional(price),
            rules.toFractional(toRuleValue(price)),
            this,
            hasSecondaryRule() ? parent.getContract() : null,
            parent.getContainer(),
            parentView));
   }

   // Picks a starting price for the editor from the contract quotes, falling back to zero
   private Double getDefaultPrice() {
      // After the contract fallback below, 0.0 is also returned when there is no contract at all.
      final Double defaultBidPrice = 0.0;

      ContractRecord contract = parent.getContract();
      if (contract != null) {

         // The order of preference is: ask for a buy, bid for a sell, then the midpoint of ask and
         // bid, then the last trade, then ask, then bid. For example, side 'B' with an empty ask,
         // a bid of "10" and no last trade returns 10.
         final char currentSide = parent.getSide();

         // Each quote is parsed through toPrice, so it follows the display rules when they are
         // set. A quote that fails to parse is treated as missing.
         String askS = contract.getAskPrice();
         String bidS = contract.getFieldValue(ColumnIds.BID);

         Double ask = null, bid = null;
         try {
            if (GeneralUtils.isNotEmpty(askS)) {
               ask = toPrice(askS);
            }
         } catch (NumberFormatException e) {
            ask = null; // discard
         }
         try {
            if (GeneralUtils.isNotEmpty(bidS)) {
               bid = toPrice(bidS);
            }
         } catch (NumberFormatException e) {
            bid = null; // discard
         }
         switch (currentSide) {
            case 'B':
               if (!GeneralUtils.isNull(ask)) {
                  return ask;
               }
               break;
            case 'S':
               if (!GeneralUtils.isNull(bid)) {
                  return bid;
               }
               break;
            default:
         }

         if (!GeneralUtils.isNull(ask) && !GeneralUtils.isNull(bid)) {
            try {
               // The midpoint's toString is parsed through toPrice again so that it follows the
               // rules. For example, ask 10 and bid 11 give "10.5".
               final Double avrPrice = (ask + bid) / 2d;
               return toPrice(avrPrice.toString());
            } catch (NumberFormatException e) {
               ;  // discard
            }
         }

         final String triggerPriceS = contract.getLastTradeText();
         if (GeneralUtils.isNotEmpty(triggerPriceS)) {
            try {
               Double triggerPrice = toPrice(triggerPriceS);
               if (!GeneralUtils.isNull(triggerPrice)) {
                  return triggerPrice;
               }
            } catch (NumberFormatException e) {
               ; // discard
            }
         }
         if (!GeneralUtils.isNull(ask)) {
            return ask;
         }
         if (!GeneralUtils.isNull(bid)) {
            return bid;
         }
      }
      return defaultBidPrice;
   }

   public boolean isValidPrice(Double price) {
      // Validity is decided by the inherited isValid.
      return isValid(price);
   }

   @Override
   protected boolean clearValue() {
      // Clearing sets 0.0, not the "no price" sentinel, and always reports success.
      setValue(0.0);

      return true;
   }
}
