package atws.shared.activity.orders;

import android.view.View;

import java.util.ArrayList;

/**
 * A price editor of the order form with its own row label: the attached orders' prices (profit
 * taker limit, stop loss stop and limit).
 */
public class PriceEditorItem extends OrderParamItemPrice {
   public PriceEditorItem(OrderEntryDataHolder header, OrderHost parent, ArrayList<Double> defaultSets, View parentView,
                          int entryEditorId, int labelPriceId, OrderFieldEditor.ItemCallback callback, int dropDownId,
                          int editorId, int minusId, int plusId, int kvLabelViewId, int kvLabelValueId) {
      super(header, parent, defaultSets, parentView, entryEditorId, labelPriceId, callback, dropDownId, editorId, minusId,
            plusId, kvLabelViewId, kvLabelValueId);
   }

   /**
    * True for the price of an order attached to the main one.
    */
   protected boolean isAttachedOrderPrice() {
      return false;
   }

   /**
    * Shows a price of the order row: a number, its text, or none.
    */
   protected void applyPrice(Object price) {
      setValueFrom(price);
   }
}
