package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * An order parameter edited as text, whose value is any object (a price, a unit).
 */
@SuppressWarnings("rawtypes")
public abstract class OrderParamItem extends OrderField {

    @SuppressWarnings("unchecked")
    public OrderParamItem(OrderEntryDataHolder dataHolder, Activity activity, List items, View parentView, int editId,
                          int valueTextId, int dropDownId, int editorId, int minusId, int plusId, ItemCallback callback) {
        super(dataHolder, activity, items, parentView, editId, valueTextId, dropDownId, editorId, minusId, plusId, callback);
    }
}
