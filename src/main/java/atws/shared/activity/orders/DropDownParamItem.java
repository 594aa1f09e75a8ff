package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * An order parameter picked from a drop-down list; subclasses may change how the list opens
 * (createDropDownAdapter).
 */
public abstract class DropDownParamItem<T> extends AbstractSpinnerEditor<T> {

    public DropDownParamItem(ResponseSink responseSink, List<T> items, View anchor, int spinnerId, int valueId,
                             int labelId, ItemCallback callback) {
        super(responseSink, items, anchor, spinnerId, valueId, labelId, callback);
    }

    protected SpinnerHostAdapter createDropDownAdapter(Activity activity) {
        return new SpinnerHostAdapter(activity);
    }

    @Override
    protected SpinnerHostAdapter createHost(Activity activity) {
        return createDropDownAdapter(activity);
    }
}
