package atws.activity.ibkey;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import atws.ibkey.model.IbKeyModelBase;

/**
 * Controller of an IB Key screen that shows one fragment, F, made by createFragment.
 */
public abstract class IbKeySingleFragmentController<M extends IbKeyModelBase, F extends Fragment> extends IbKeyFragmentController<M> {

    private F m_fragment;

    protected IbKeySingleFragmentController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        super(savedInstanceState, activity, containerId);
        if (savedInstanceState == null) {
            m_fragment = (F) createFragment();
            getFragmentManager().beginTransaction().add(containerId, m_fragment, "single").commit();
        } else {
            m_fragment = (F) getFragmentManager().findFragmentByTag("single");
        }
        if (m_fragment != null) {
            initFragment(m_fragment);
        }
    }

    protected abstract Fragment createFragment();

    /**
     * Binds the fragment, new or restored, to this controller.
     */
    protected void initFragment(Fragment fragment) {
    }

    protected F getFragment() {
        return m_fragment;
    }
}
