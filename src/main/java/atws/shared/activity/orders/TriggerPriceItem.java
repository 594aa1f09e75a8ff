package atws.shared.activity.orders;

/**
 * The order form's trigger price editor: it binds the row's own trigger price.
 */
public class TriggerPriceItem extends OrderParamItemTriggerPrice {
   public TriggerPriceItem(OrderHost parent, OrderFieldEditor.ItemCallback callback, OrderEntryDataHolder header) {
      super(parent, callback, header);
   }

   @Override
   public boolean usesLastPrice() {
      return false;
   }
}
