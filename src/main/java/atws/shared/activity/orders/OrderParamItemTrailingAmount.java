/*
 * Edits an order's trailing amount as a price field. The wheel editor hides its step buttons, the
 * trailing label is shown and hidden together with the value, and the text box is sized from the
 * display precision once rules arrive. The field is locked for relative orders without preview.
 */
package atws.shared.activity.orders;

import android.view.View;

import atws.shared.AppResources;
import app.order.rules.OrderParamKey;
import app.order.rules.OrderRow;
import app.order.rules.OrderRulesResponse;

public class OrderParamItemTrailingAmount extends OrderParamItemPrice {
   /**
    * Label holder view whose visibility follows the value's visibility.
    */
   private final View trailingLabel;
   /**
    * Header data holder that is asked about relative orders without preview.
    */
   private final OrderEntryDataHolder parent2;

   public OrderParamItemTrailingAmount(OrderHost parent, OrderFieldEditor.ItemCallback callback, OrderEntryDataHolder header) {
      super(header, parent, null /* defaultSets */, parent.findViewById(AppResources.IdRes.LinearLayoutTrailingHolder),
            AppResources.IdRes.EditTrailing, AppResources.IdRes.TextViewTrailingValue, callback, AppResources.IdRes.TrailingDropDown,
            AppResources.IdRes.TrailingEditor, AppResources.IdRes.TrailingMinus, AppResources.IdRes.TrailingPlus);
      trailingLabel = parent.findViewById(AppResources.IdRes.trailing_label_holder);
      this.parent2 = header;
   }

   @Override
   public OrderParamKey getParamType() {
      return OrderEntryDataHolder.trailingAmountKey;
   }

   public boolean isValidAmount(Double amount) {
      // An amount is validated exactly as a price.
      return isValidPrice(amount);
   }

   @Override
   protected boolean hideStepButtons() {
      return true;
   }

   @Override
   protected int getFocusRequesterId() {
      return AppResources.IdRes.hidden_focus_requester_trail;
   }

   @Override
   public void bindOrderValue(Object topValue) {
      setValueFrom(((OrderRow) topValue).getTrailingAmount());
      setValueEnabled(!parent2.isRelativeNoPreview());
   }

   @Override
   void setPriceRules(OrderRulesResponse rules) {
      super.setPriceRules(rules);
      if (rules != null) {
         // A precision above 4 widens the field to 5 ems; otherwise it is 4. For example,
         // precision 6 gives 5 and precision 2 gives 4. getPriceDisplayRules must not be null
         // here.
         getTextView().setEms(rules.getPriceDisplayRules().getPrecision() > 4 ? 5 : 4);
      }
   }

   @Override
   protected void setValueVisible(boolean visible) {
      super.setValueVisible(visible);
      // GONE frees the label's space when the value is hidden.
      trailingLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   @Override
   public void reloadValue() {
      applyValue(parent2.isOrderTypeWithPrice());
   }

   @Override
   public String toString() {
      // Fixed label that names the field and its base class.
      return "TrailingAmount[OrderParamItemPrice]";
   }
}
