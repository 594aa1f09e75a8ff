package atws.shared.activity.orders;

import android.view.View;

import java.util.List;

/**
 * An order parameter picked from a drop-down list of values of any type (the trailing unit).
 */
@SuppressWarnings("rawtypes")
public abstract class OrderParamItemDropDown extends DropDownParamItem {

    @SuppressWarnings("unchecked")
    public OrderParamItemDropDown(ResponseSink responseSink, List items, View anchor, int spinnerId, int valueId,
                                  int labelId, ItemCallback callback) {
        super(responseSink, items, anchor, spinnerId, valueId, labelId, callback);
    }
}
