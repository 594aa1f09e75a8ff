package atws.activity.ibkey.migrate;

import android.content.Intent;
import android.os.Bundle;

import atws.activity.ibkey.IbKeyAlertFragment;
import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.activity.ibkey.enableuser.IbKeyEnableUserActivity;
import atws.activity.ibkey.enableuser.IbKeyRecoveryActivity;
import atws.app.R;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.MigrateModel;
import atws.ibkey.model.listeners.ResultListener;
import atws.shared.resources.StringResources;

/**
 * Moves the standalone IB Key app's activation here: the PIN of that app, then the move. When it
 * fails, the mode's fallback opens (enabling a user, or the recovery), unless there is none.
 */
public class MigrateController extends IbKeyFragmentController<MigrateModel> implements ResultListener {

    public enum MigrateMode {
        ENABLE_USER, RECOVERY, NO_FALLBACK
    }

    static final String MODE = "atws.ibkey.migrate.mode";

    MigrateController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId, Bundle arguments) {
        super(savedInstanceState, activity, containerId, arguments);
        if (savedInstanceState == null) {
            showPinPrompt(1, false, R.string.IBKEY_MIGRATE_PIN, R.string.SUBMIT, true, null);
        }
    }

    @Override
    protected String getModelTag() {
        return MigrateModel.typeId;
    }

    @Override
    protected void registerListener() {
        getModel().setListener(this);
    }

    @Override
    protected void unregisterListener() {
        getModel().setListener(null);
    }

    private MigrateMode getMode() {
        Bundle arguments = getArguments();
        MigrateMode mode = arguments != null ? (MigrateMode) arguments.getSerializable(MODE) : null;
        return mode != null ? mode : MigrateMode.NO_FALLBACK;
    }

    @Override
    protected void onPinEntered(int id, int backStackId, String pin) {
        if (startProgress()) {
            getModel().migrate(pin);
        }
    }

    @Override
    public void onResult(IbKeyModelBase.ActionResult result) {
        if (result != null) {
            hideProgress();
            if (result.hasError()) {
                showErrorAlert(result.getError(), 2, true);
            } else {
                showAlert(3, StringResources.getString(R.string.IBKEY_MIGRATE_DONE), null, IbKeyAlertFragment.successImage(), R.string.DONE, 0);
            }
        }
    }

    @Override
    protected void onAlertAction(int alertId) {
        IbKeyBaseActivity activity = getActivity();
        if (alertId == 2) {
            MigrateMode mode = getMode();
            if (mode == MigrateMode.ENABLE_USER) {
                activity.startActivity(new Intent(activity, IbKeyEnableUserActivity.class));
            } else if (mode == MigrateMode.RECOVERY) {
                IbKeyRecoveryActivity.start(activity, true);
            }
        }
        activity.finish();
    }
}
