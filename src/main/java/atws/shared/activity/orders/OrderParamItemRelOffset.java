/*
 * Edits an order's relative offset as a price field. The value is bound from the row's percent
 * change, the field uses its own layout ids and focus requester, and it inherits the parsing,
 * formatting, stepping and editors of the price base.
 */
package atws.shared.activity.orders;

import atws.shared.AppResources;
import app.order.rules.OrderParamKey;
import app.order.rules.OrderRow;

public class OrderParamItemRelOffset extends OrderParamItemPrice {
   @Override
   protected int getFocusRequesterId() {
      return AppResources.IdRes.hidden_focus_requester_rel_offset;
   }

   public OrderParamItemRelOffset(OrderHost parent, OrderFieldEditor.ItemCallback callback, OrderEntryDataHolder header) {
      // No default values are passed. The holder view and the edit, label, drop-down, editor,
      // minus and plus ids all belong to the relative offset layout.
      super(header, parent, null /* defaultSets */, parent.findViewById(AppResources.IdRes.LinearLayoutRelOffsetHolder),
            AppResources.IdRes.EditRelOffset, AppResources.IdRes.TextViewRelOffsetValue, callback, AppResources.IdRes.RelOffsetDropDown,
            AppResources.IdRes.RelOffsetEditor, AppResources.IdRes.RelOffsetMinus, AppResources.IdRes.RelOffsetPlus);
   }

   @Override
   public OrderParamKey getParamType() {
      return OrderEntryDataHolder.relOffsetKey;
   }

   @Override
   public void bindOrderValue(Object topValue) {
      // Binding reads the row's relative offset value; a null value ends up as the "no price" value through
      // setValueFrom.
      setValueFrom(((OrderRow) topValue).getPctChange());
   }

   @Override
   public void reloadValue() {
      // Reload passes the row's percent change straight to applyValue. Unlike binding, it does not
      // go through setValueFrom's parsing.
      applyValue(getOrderRow().getPctChange());
   }
}
