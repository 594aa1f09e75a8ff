/*
 * Lets the user choose the unit of a trailing amount, an amount or a percentage, from a drop-down.
 * Parsing and formatting pass through identity hooks that subclasses can override, and the
 * drop-down uses its own padding. Binding reads the unit from the order row, falls back to the
 * amount unit, and locks the field for relative orders without preview.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.graphics.Rect;

import atws.shared.AppResources;
import app.order.rules.OrderRow;
import utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of a Drop Down dropDown for Trailing Amount Unit ("amt","%").
 */
public class OrderParamItemTrailingAmountUnit extends OrderParamItemDropDown {
   /**
    * Order entry data holder that is asked about relative orders without preview.
    */
   private final OrderEntryDataHolder parent;

   /**
    * Both unit hooks return the text unchanged. Subclasses can map units to display text and back.
    */
   protected String formatUnit(final String unit) {
      return unit;
   }

   protected String parseUnit(final String unit) {
      return unit;
   }

   /**
    * A fixed-size shared list. The constructor passes a copy, because adding to this list would
    * throw and would also change it for every instance.
    */
   private static final List<String> unitValues = Arrays.asList(new String[]{"amt", "%"});
   /**
    * Left padding is -5, and the other sides come from the inherited wideBounds.
    */
   private static final Rect unitPadding = new Rect(-5, wideBounds.top, wideBounds.right, wideBounds.bottom);


   @Override
   protected Object parseValue(final String text) {
      return parseUnit(text);
   }

   @Override
   protected String formatValue(final Object value) {
      return formatUnit((String) value);
   }

   @Override
   protected int getFocusRequesterId() {
      // This field shares its focus requester with the trailing amount field.
      return AppResources.IdRes.hidden_focus_requester_trail;
   }

   public OrderParamItemTrailingAmountUnit(OrderHost parent, OrderFieldEditor.ItemCallback callback, OrderEntryDataHolder orderParent) {
      super(parent, new ArrayList<>(unitValues), parent.findViewById(AppResources.IdRes.LinearLayoutTrailingHolder),
            AppResources.IdRes.SpinnerTrailingUnit, AppResources.IdRes.TextViewTrailingUnitValue, AppResources.IdRes.SpinnerTrailingUnitLabel,
            callback);
      this.parent = orderParent;
   }

   @Override
   protected DropDownParamItem<String>.SpinnerHostAdapter createDropDownAdapter(Activity activity) {
      // The anonymous adapter changes only the drop-down padding.
      return new SpinnerHostAdapter(activity) {
         @Override
         public Rect getDropDownPadding() {
            return unitPadding;
         }
      };
   }

   @Override
   public void reloadValue() {
      applyValue(parent.isOrderTypeWithPrice());
   }

   @Override
   public void bindOrderValue(Object topValue) {
      Object unit = ((OrderRow) topValue).getTrailingUnit();
      final String text = unit != null ? unit.toString() : "";
      // A missing unit selects "amt". The display text is then set to the selected unit.
      final String value = GeneralUtils.isNotEmpty(text) ? text : "amt";
      setValue(value);
      // The display view is set explicitly so that the shown text matches the value even before a
      // selection event arrives.
      getDisplayView().setText(value);
      // Locked for relative orders without preview, as the trailing amount is.
      setValueEnabled(!parent.isRelativeNoPreview());
   }

   @Override
   public String toString() {
      return "TrailingAmountUnit[OrderParamItemDropDown]";
   }
}
