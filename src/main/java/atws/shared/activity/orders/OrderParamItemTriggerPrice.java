/*
 * Edits an order's trigger price as a price field. Subclasses decide through usesLastPrice whether
 * binding reads the row's stop price or its trigger price, while reload always applies the trigger
 * price. The price dialog also gets the contract, and the field is locked for relative orders
 * without preview.
 */
package atws.shared.activity.orders;

import atws.shared.AppResources;
import app.order.rules.OrderParamKey;
import app.order.rules.OrderRow;

public abstract class OrderParamItemTriggerPrice extends OrderParamItemPrice {
   /**
    * When true, binding reads the row's stop price instead of its trigger price.
    */
   public abstract boolean usesLastPrice();

   public OrderParamItemTriggerPrice(OrderHost parent, OrderFieldEditor.ItemCallback callback, OrderEntryDataHolder header) {
      super(header, parent, null /* defaultSets */, parent.findViewById(AppResources.IdRes.LinearLayoutTriggerHolder),
            AppResources.IdRes.EditTrigger, AppResources.IdRes.TextViewTriggerValue, callback,
            AppResources.IdRes.TriggerPriceDropDown, AppResources.IdRes.TriggerPriceEditor, AppResources.IdRes.TriggerPriceMinus,
            AppResources.IdRes.TriggerPricePlus);
   }

   @Override
   protected boolean hasSecondaryRule() {
      return true;
   }

   @Override
   public OrderParamKey getParamType() {
      return OrderEntryDataHolder.triggerPriceKey;
   }

   @Override
   protected int getFocusRequesterId() {
      return AppResources.IdRes.hidden_focus_requester_trigger_price;
   }

   @Override
   public void reloadValue() {
      // Reload always uses the trigger price, whatever usesLastPrice returns.
      applyValue(getOrderRow().getTriggerPrice());
   }

   @Override
   public void bindOrderValue(Object topValue) {
      // For example, a subclass that returns true shows the row's stop price here, and one that
      // returns false shows its trigger price. In both cases setValueFrom turns a null into the
      // "no price" value.
      setValueFrom(usesLastPrice() ? ((OrderRow) topValue).getStopPrice() : ((OrderRow) topValue).getTriggerPrice());
      // The lock reads the field's own order row, not the row being bound.
      setValueEnabled(!getOrderRow().isRelativeNoPreview());
   }
}
