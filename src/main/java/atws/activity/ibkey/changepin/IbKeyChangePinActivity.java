package atws.activity.ibkey.changepin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.ibkey.IbKeyAlertFragment;
import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.app.R;
import atws.ibkey.model.ChangePinModel;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.listeners.ResultListener;
import atws.shared.resources.StringResources;

/**
 * Changes the IB Key PIN: the current PIN, then the new one and its repeat.
 */
public class IbKeyChangePinActivity extends IbKeyBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, IbKeyChangePinActivity.class));
    }

    @Override
    protected IbKeyFragmentController createController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        return new ChangePinController(savedInstanceState, activity, containerId);
    }

    private static class ChangePinController extends IbKeyFragmentController<ChangePinModel> implements ResultListener {
        private String m_currentPin;
        private String m_newPin;

        ChangePinController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
            super(savedInstanceState, activity, containerId);
            if (savedInstanceState == null) {
                showPinPrompt(1, false, R.string.IBKEY_CHANGE_PIN, R.string.CONTINUE, true, null);
            }
        }

        @Override
        protected String getModelTag() {
            return ChangePinModel.typeId;
        }

        @Override
        protected void registerListener() {
            getModel().setListener(this);
        }

        @Override
        protected void unregisterListener() {
            getModel().setListener(null);
        }

        @Override
        protected void onPinEntered(int id, int backStackId, String pin) {
            if (id == 1) {
                m_currentPin = pin;
                showPinPrompt(2, true, R.string.IBKEY_NEW_PIN, R.string.CONTINUE, true, null);
            } else if (id == 2) {
                m_newPin = pin;
                showPinPrompt(3, true, R.string.IBKEY_REPEAT_PIN, R.string.SUBMIT, true, null);
            } else if (startProgress()) {
                // the report to the server after the change reads the phone's key with the new PIN
                getModel().changePin(m_currentPin, m_newPin, pin, m_newPin);
            }
        }

        @Override
        public void onResult(IbKeyModelBase.ActionResult result) {
            if (result != null) {
                hideProgress();
                if (result.hasError()) {
                    showErrorAlert(result.getError(), 2, true);
                } else {
                    showAlert(3, StringResources.getString(R.string.IBKEY_CHANGE_PIN), StringResources.getString(R.string.IBKEY_CHANGE_PIN_SUCCEEDED), IbKeyAlertFragment.successImage(), R.string.DONE, 0);
                }
            }
        }

        @Override
        protected void onAlertAction(int alertId) {
            if (alertId == 3) {
                getActivity().finish();
            } else {
                super.onAlertAction(alertId);
            }
        }
    }
}
