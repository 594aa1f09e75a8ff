/*
 * Handles recovery after local data was deleted. It uses the local-data recovery model and its
 * start message, and relaunches the recovery activity when a retry is asked for. Backing out of
 * the flow or finishing it records in persistent settings that this recovery was skipped.
 */
package atws.activity.ibkey.enableuser;

import android.os.Bundle;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.app.R;
import atws.ibkey.model.IbKeyListenerModel;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.RecoveryModel;
import atws.shared.persistent.AppPersistentSettings;

class IbKeyLocalDataRecoveryController extends IbKeyRecoveryController implements IbKeyEnableUserInfoFragment.ContinueListener {

    @Override
    protected IbKeyModelBase getActivationModel() {
        return getRecoveryModel();
    }

    @Override
    protected String getModelTag() {
        return RecoveryModel.tag;
    }

    protected IbKeyListenerModel getRecoveryModel() {
        return getModels().localDataRecoveryModel(getModelKey());
    }

    IbKeyLocalDataRecoveryController(Bundle savedState, IbKeyBaseActivity activity, int containerId, Bundle launchIntentExtras) {
        super(savedState, activity, containerId, launchIntentExtras);
    }

    @Override
    protected IbKeyStartRecoveryFragment createStartFragment() {
        return IbKeyStartRecoveryFragment.newInstance(R.string.IBKEY_RECOVERY_LOCAL_DATA_DELETED);
    }

    @Override
    protected void launchRecoveryScreen(boolean isFallback) {
        IbKeyRecoveryActivity.launch(getActivity(), isFallback);
    }

    // return true if processed back press false - if call default processing.
    @Override
    public boolean onBackPressed() {
        // The skipped flag is set before the base handler runs, whether or not the base consumes
        // the back press.
        AppPersistentSettings.instance.localDataRecoverySkipped(true);
        return super.onBackPressed();
    }

    @Override
    public void onRecoveryFinished() {
        // Set before the base method possibly opens the enable-user screen and closes this
        // activity.
        AppPersistentSettings.instance.localDataRecoverySkipped(true);
        super.onRecoveryFinished();
    }
}
