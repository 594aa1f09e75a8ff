package atws.shared.activity.orders;

import app.order.rules.OrderParamKey;
import app.order.rules.OrderRow;
import atws.shared.AppResources;
import control.Price;
import control.PriceRule;

/**
 * The percent offset of a relative order: a number of percent, written by the price rule the form
 * gives it and stepped by its increment.
 */
public class OrderParamItemPercent extends OrderParamItem {
   private PriceRule m_priceRule = PriceRule.defaultRule();
   private Double m_increment;

   public OrderParamItemPercent(OrderHost parent, OrderFieldEditor.ItemCallback callback, OrderEntryDataHolder header) {
      super(header, parent.getActivity(), null, parent.findViewById(AppResources.IdRes.LinearLayoutPercentHolder),
            AppResources.IdRes.EditPercent, AppResources.IdRes.TextViewPercentValue, AppResources.IdRes.PercentDropDown,
            AppResources.IdRes.PercentEditor, AppResources.IdRes.PercentMinus, AppResources.IdRes.PercentPlus, callback);
   }

   public void setPriceRule(PriceRule priceRule) {
      m_priceRule = priceRule;
   }

   public void setIncrement(Double increment) {
      m_increment = increment;
   }

   @Override
   public OrderParamKey getParamType() {
      return OrderEntryDataHolder.relPrcOffsetKey;
   }

   @Override
   protected int getFocusRequesterId() {
      return AppResources.IdRes.hidden_focus_requester_percent;
   }

   @Override
   protected Object parseValue(String text) {
      Price price = m_priceRule.parse(text.replace(Price.PERCENT, ""));
      return price != null ? price.toDouble() : null;
   }

   @Override
   protected String formatValue(Object value) {
      return value instanceof Double ? m_priceRule.round((Double) value).toString() : "";
   }

   @Override
   public boolean isValidValue(Object value) {
      return value instanceof Double && (Double) value >= 0;
   }

   @Override
   protected void stepPrice(boolean up) {
      if (m_increment != null) {
         double value = getValue() instanceof Double ? (Double) getValue() : 0;
         double stepped = up ? value + m_increment : value - m_increment;
         applyValue(Double.valueOf(Math.max(0, m_priceRule.round(stepped).toDouble())));
      }
   }

   @Override
   protected Object valueFrom(OrderRow row) {
      Object value = row.getPctChange();
      return value instanceof Double ? value : value != null ? parseValue(value.toString()) : null;
   }
}
