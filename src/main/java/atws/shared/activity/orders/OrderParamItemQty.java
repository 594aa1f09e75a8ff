/*
 * Edits the order size on an integer wheel. The order rules response, stored through applyRules or
 * setOrder, sets the wheel step to the size increment and is later used to check the size against
 * the required lot multiple. Binding reads the size from an order row and locks the field for an
 * existing pre-submitted order while it is editable.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import atws.shared.AppResources;
import atws.shared.activity.wheeleditor.IntegerWheelEditor;
import atws.shared.i18n.Localization;
import messages.fix.FixTags;
import app.order.rules.OrderParamKey;
import app.order.rules.OrderRow;
import app.order.rules.OrderRules;
import app.order.rules.OrderRulesResponse;
import app.order.rules.OrderStatuses;

import java.util.ArrayList;

public class OrderParamItemQty extends IntegerWheelEditor {
   /**
    * Rules response that the size is checked against. It is null until setOrder runs, and
    * warningText needs it to be set.
    */
   private OrderRulesResponse order;

   @Override
   protected int getFocusRequesterId() {
      return AppResources.IdRes.hidden_focus_requester_qty;
   }

   public void setOrder(OrderRulesResponse order) {
      this.order = order;
      // The wheel step is the size increment, truncated by intValue.
      setWheelRange(order.getSizeIncrement().intValue());
   }

   public OrderParamItemQty(OrderEntryDataHolder header, Activity activity, ArrayList<Integer> defaultSets,
                            View parentView, int entryEditorId, int labelPriceId, int dropDownId, int editorId, int minusId,
                            OrderFieldEditor.ItemCallback callback) {
      // The container is taken from the header's host, and becomes null when either the header or
      // the host is missing.
      super(header != null ? (header.host() != null ? header.host().getContainer() : null) : null, header,
            activity, defaultSets, parentView, Integer.MAX_VALUE, entryEditorId, labelPriceId, dropDownId, editorId,
            minusId, callback);
   }

   @Override
   public OrderParamKey getParamType() {
      return OrderEntryDataHolder.quantityKey;
   }

   /**
    * The rules' reply is the order the size is checked against.
    */
   @Override
   public void applyRules(OrderRules rules) {
      super.applyRules(rules);
      // When the rules or their response are missing, the previously stored order is kept.
      if (rules != null && rules.response() != null) {
         setOrder(rules.response());
      }
   }

   @Override
   public void bindOrderValue(Object orderValue) {
      OrderRow topValue = (OrderRow) orderValue;

      Object value = topValue.getSizeValue();
      // Integers are used as they are. Other values are parsed from their text, with null parsed
      // as empty text.
      setValue(value instanceof Integer ? (Integer) value : parseInteger(value != null ? value.toString() : ""));
      // The field stays enabled when it is not editable, when the row has no order id, or when the
      // status is not pre-submitted. So an editable existing pre-submitted order is locked.
      setValueEnabled(!isEditable() || (topValue.getOrderId() == null) ||
            !OrderStatuses.isPreSubmitted(topValue.getStatus() != null ? topValue.getStatus().toString() : null));
   }

   public String warningText() {
      final Integer value = (Integer) getValue();
      // Returns null when there is no value or the value is a valid multiple. Otherwise it returns
      // a localized message built from the value and the required multiple.
      return value != null && order.isNotMultipleOf(value) ? Localization.getString(AppResources.StringRes.ORDER_SIZE_NOT_MULTIPLE_LOT_SIZE_ERR,
            new Object[]{value.toString(), order.getRequiredMultiple().toString()}) : null;
   }

   @Override
   public int getMessageId() {
      // The field is identified by the FIX order size tag.
      return FixTags.ORDER_SIZE.getTag();
   }
}
