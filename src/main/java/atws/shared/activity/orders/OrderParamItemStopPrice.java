/*
 * Edits an order's stop price as a price field. The value is bound from the row's stop price, and
 * the field is locked for relative orders without preview. The price dialog also gets the
 * contract, and a price is required unless the order type makes the stop price optional.
 */
package atws.shared.activity.orders;

import atws.shared.AppResources;
import app.order.rules.OrderParamKey;
import app.order.rules.OrderRow;
import app.order.rules.OrderType;

public class OrderParamItemStopPrice extends OrderParamItemPrice {
   public OrderParamItemStopPrice(OrderHost parent, OrderFieldEditor.ItemCallback callback, OrderEntryDataHolder header) {
      super(header, parent, null /* defaultSets */, parent.findViewById(AppResources.IdRes.LinearLayoutStopHolder),
            AppResources.IdRes.EditStop, AppResources.IdRes.TextViewStopValue, callback, AppResources.IdRes.StopPriceDropDown,
            AppResources.IdRes.StopPriceEditor, AppResources.IdRes.StopPriceMinus, AppResources.IdRes.StopPricePlus);
   }

   @Override
   protected boolean hasSecondaryRule() {
      return true;
   }

   @Override
   public OrderParamKey getParamType() {
      return OrderEntryDataHolder.stopPriceKey;
   }

   @Override
   protected int getFocusRequesterId() {
      return AppResources.IdRes.hidden_focus_requester_stp_price;
   }

   @Override
   public void reloadValue() {
      // Reload applies the row's stop price directly, without setValueFrom's parsing.
      applyValue(getOrderRow().getStopPrice());
   }

   @Override
   public void bindOrderValue(Object topValue) {
      setValueFrom(((OrderRow) topValue).getStopPrice());
      // The lock reads the field's own order row, not the row being bound.
      setValueEnabled(!getOrderRow().isRelativeNoPreview());
   }

   @Override
   protected boolean isPriceRequired() {
      // This depends on the bound order row, so it is only meaningful once a row is set, when the
      // editor intent is built or text is applied.
      return getOrderRow().getOrderType() != OrderType.STOP_PRICE_OPTIONAL;
   }
}
