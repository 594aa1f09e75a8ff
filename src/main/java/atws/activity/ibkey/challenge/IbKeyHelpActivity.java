/*
 * Hosts the IbKey help screen. The base activity asks createController for its controller, and
 * here that is a single-fragment controller whose only job is to build IbKeyHelpFragment titled
 * with the HELP string. No model backs the screen: getModel returns null and both listener hooks
 * are empty. isHelpMode returns true.
 */
package atws.activity.ibkey.challenge;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyBaseFragment;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.activity.ibkey.IbKeySingleFragmentController;
import atws.app.R;
import atws.ibkey.model.IbKeyModelBase;

public class IbKeyHelpActivity extends IbKeyBaseActivity {

    /**
     * Registered once when the class loads and returned as the model tag by every help controller.
     */
    private static final String helpTag = IbKeyModelBase.registerId("HLP");

    @Override
    protected IbKeyFragmentController createController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        return createHelpController(savedInstanceState, activity, containerId);
    }

    @Override
    protected boolean isHelpMode() {
        return true;
    }

    protected IbKeySingleFragmentController<IbKeyModelBase, IbKeyHelpFragment> createHelpController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        return new IbKeySingleFragmentController<IbKeyModelBase, IbKeyHelpFragment>(savedInstanceState, activity, containerId) {
            @Override
            protected Fragment createFragment() {
                return createHelpFragment();
            }

            protected IbKeyHelpFragment createHelpFragment() {
                IbKeyHelpFragment fragment = new IbKeyHelpFragment();
                // The title resource travels in the fragment arguments, so it is restored along
                // with the fragment.
                fragment.setArguments(IbKeyBaseFragment.createBundle(R.string.HELP));
                return fragment;
            }

            @Override
            protected String getModelTag() {
                return helpTag;
            }

            // There is no model behind the help text, which is why the listener hooks below have
            // nothing to add or remove.
            @Override
            protected IbKeyModelBase getModel() {
                return null;
            }

            @Override
            protected void addModelListener() {
            }

            @Override
            protected void removeModelListener() {
            }
        };
    }
}
