package atws.shared.activity.orders;

import account.ConversionMode;
import atws.shared.AppResources;

/**
 * The percent of a group order given to the accounts: shown only for a group account whose
 * allocation method is the percent change.
 */
public class AllocationPercentItem extends OrderParamItemPrice {
   private final OrderEntryDataHolder m_header;

   public AllocationPercentItem(OrderHost parent, OrderFieldEditor.ItemCallback callback, OrderEntryDataHolder header) {
      super(header, parent, null /* defaultSets */, parent.findViewById(AppResources.IdRes.LinearLayoutAllocationPercentHolder),
            AppResources.IdRes.EditAllocationPercent, AppResources.IdRes.TextViewAllocationPercentValue, callback,
            AppResources.IdRes.AllocationPercentDropDown, AppResources.IdRes.AllocationPercentEditor,
            AppResources.IdRes.AllocationPercentMinus, AppResources.IdRes.AllocationPercentPlus);
      m_header = header;
   }

   @Override
   protected int getFocusRequesterId() {
      return AppResources.IdRes.hidden_focus_requester_allocation_percent;
   }

   @Override
   public void updateVisibility() {
      setVisible(m_header.allocationMethod() == ConversionMode.PctChange);
   }
}
