package atws.shared.activity.orders;

import app.order.rules.OrderParamKey;
import app.order.rules.OrderRow;
import atws.shared.AppResources;

/**
 * The order form's limit price editor, laid out in the limit price holder views.
 */
public class LimitPriceItem extends OrderParamItemPrice {
   public LimitPriceItem(OrderHost parent, OrderFieldEditor.ItemCallback callback, OrderEntryDataHolder header) {
      super(header, parent, null /* defaultSets */, parent.findViewById(AppResources.IdRes.LinearLayoutLimitPriceHolder),
            AppResources.IdRes.EditLimitPrice, AppResources.IdRes.TextViewLimitPriceValue, callback,
            AppResources.IdRes.LimitPriceDropDown, AppResources.IdRes.LimitPriceEditor, AppResources.IdRes.LimitPriceMinus,
            AppResources.IdRes.LimitPricePlus);
   }

   @Override
   public OrderParamKey getParamType() {
      return OrderEntryDataHolder.limitPriceKey;
   }

   @Override
   protected int getFocusRequesterId() {
      return AppResources.IdRes.hidden_focus_requester_lmt_price;
   }

   @Override
   public void reloadValue() {
      applyValue(getOrderRow().getLimitValue());
   }

   @Override
   public void bindOrderValue(Object topValue) {
      setValueFrom(((OrderRow) topValue).getLimitValue());
      setValueEnabled(!getOrderRow().isRelativeNoPreview());
   }
}
