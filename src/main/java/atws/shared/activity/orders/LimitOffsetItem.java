package atws.shared.activity.orders;

import app.order.rules.OrderParamKey;
import atws.shared.AppResources;

/**
 * The limit offset of a stop limit order (the limit price's distance from the stop price); the form
 * keeps it and the limit price in step.
 */
public class LimitOffsetItem extends OrderParamItemPrice {
   public LimitOffsetItem(OrderHost parent, OrderFieldEditor.ItemCallback callback, OrderEntryDataHolder header) {
      super(header, parent, null /* defaultSets */, parent.findViewById(AppResources.IdRes.LinearLayoutLmtOffsetHolder),
            AppResources.IdRes.EditLmtOffset, AppResources.IdRes.TextViewLmtOffsetValue, callback,
            AppResources.IdRes.LmtOffsetDropDown, AppResources.IdRes.LmtOffsetEditor, AppResources.IdRes.LmtOffsetMinus,
            AppResources.IdRes.LmtOffsetPlus);
   }

   @Override
   public OrderParamKey getParamType() {
      return OrderEntryDataHolder.lmtOffsetKey;
   }

   @Override
   protected int getFocusRequesterId() {
      return AppResources.IdRes.hidden_focus_requester_lmt_offset;
   }
}
