/*
 * Handles recovery after a UUID change. It uses the UUID recovery model and its start message, and
 * relaunches the UUID recovery activity when a retry is asked for. After a successful activation
 * it clears the persisted UUID-changed flag. It marks this recovery as skipped when the user backs
 * out or finishes.
 */
package atws.activity.ibkey.enableuser;

import android.os.Bundle;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.app.R;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyListenerModel;
import atws.ibkey.model.SessionModel;
import atws.shared.persistent.AppPersistentSettings;

class IbKeyUuidRecoveryController extends IbKeyRecoveryController {

    @Override
    protected IbKeyModelBase getActivationModel() {
        return getRecoveryModel();
    }

    @Override
    protected String getModelTag() {
        return SessionModel.tag;
    }

    protected IbKeyListenerModel getRecoveryModel() {
        return getModels().uuidRecoveryModel(getModelKey());
    }

    IbKeyUuidRecoveryController(Bundle savedState, IbKeyBaseActivity activity, int containerId, Bundle launchIntentExtras) {
        super(savedState, activity, containerId, launchIntentExtras);
    }

    @Override
    protected IbKeyStartRecoveryFragment createStartFragment() {
        return IbKeyStartRecoveryFragment.newInstance(R.string.IBKEY_RECOVERY_UUID_CHANGED);
    }

    @Override
    protected void onRecoveryDone() {
        // Runs from the base success path, so the UUID-changed flag is reset only when activation
        // succeeds.
        AppPersistentSettings.instance.uuidChanged(false);
    }

    @Override
    protected void launchRecoveryScreen(boolean isFallback) {
        IbKeyUuidRecoveryActivity.launch(getActivity(), isFallback);
    }

    // return true if processed back press false - if call default processing.
    @Override
    public boolean onBackPressed() {
        // Recorded before the base handler runs, whether or not the back press is consumed.
        AppPersistentSettings.instance.uuidRecoverySkipped(true);
        return super.onBackPressed();
    }

    @Override
    public void onRecoveryFinished() {
        AppPersistentSettings.instance.uuidRecoverySkipped(true);
        super.onRecoveryFinished();
    }
}
