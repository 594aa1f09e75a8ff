package atws.activity.ibkey;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyModelRegistry;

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

    protected IbKeyBaseActivity activity() {
        return getActivity();
    }

    protected Fragment fragment() {
        return getFragment();
    }
}
