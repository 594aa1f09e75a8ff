package atws.shared.activity.orders;

/**
 * The order form's stop price editor: the stop price editor in the stop holder views.
 */
public class StopPriceItem extends OrderParamItemStopPrice {
   public StopPriceItem(OrderHost parent, OrderFieldEditor.ItemCallback callback, OrderEntryDataHolder header) {
      super(parent, callback, header);
   }
}
