package atws.activity.ibkey;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyModelRegistry;

import com.connection.util.Function;

import java.util.List;

/**
 * A one-fragment IB Key controller whose subclasses name its parts model(), modelName(),
 * fragment() and activity().
 */
public abstract class IbKeyBaseController extends IbKeySingleFragmentController<IbKeyModelBase, Fragment> {

    protected IbKeyBaseController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        super(savedInstanceState, activity, containerId);
    }

    protected abstract IbKeyModelBase model();

    protected abstract String modelName();

    @Override
    protected IbKeyModelBase getModel() {
        return model();
    }

    @Override
    protected String getModelTag() {
        return modelName();
    }

    protected IbKeyModelRegistry modelRegistry() {
        return getModelRegistry();
    }

    protected String modelKey() {
        return getModelKey();
    }

    /**
     * The models of this screen's kind that the registry keeps.
     */
    protected List<IbKeyModelBase> models() {
        return modelRegistry().models(modelName());
    }

    /**
     * The first of the models that the predicate accepts, or null.
     */
    @SuppressWarnings("unchecked")
    protected static <T> T findModel(List<IbKeyModelBase> models, Function<T, Boolean> predicate) {
        for (IbKeyModelBase model : models) {
            if (predicate.apply((T) model)) {
                return (T) model;
            }
        }
        return null;
    }

    protected IbKeyBaseActivity activity() {
        return getActivity();
    }

    protected Fragment fragment() {
        return getFragment();
    }
}
