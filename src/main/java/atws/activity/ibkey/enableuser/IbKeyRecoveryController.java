/*
 * Shared base for recovery flows. It shows a start screen, an optional info screen, then login,
 * then activation, and reports the result in an alert. Subclasses supply the model, the start
 * fragment and how to relaunch the recovery screen. A "fallback" flag in the launch extras decides
 * whether the enable-user activity opens on finish, and it is passed on when recovery is retried.
 */
package atws.activity.ibkey.enableuser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import atws.activity.ibkey.IbKeyAlertFragment;
import atws.activity.ibkey.IbKeyBaseActivity;
import atws.app.R;
import atws.ibkey.IbKeyErrorInfo;
import atws.ibkey.model.IbKeyListenerModel;
import atws.ibkey.model.IbKeyModelBase;
import atws.shared.resources.StringResources;

abstract class IbKeyRecoveryController extends IbKeyEnableUserBaseController<IbKeyListenerModel> implements IbKeyEnableUserInfoFragment.ContinueListener, IbKeyStartRecoveryFragment.StartRecoveryListener {

    private IbKeyStartRecoveryFragment startFragment;
    private IbKeyEnableUserInfoFragment infoFragment;

    @Override
    protected int getTitleResId() {
        return R.string.IBKEY_RECOVERY_LOGIN_TITLE;
    }

    @Override
    protected int getActionResId() {
        return R.string.IBKEY_RECOVERY_INITIALIZE;
    }

    protected void onRecoveryDone() {
    }

    protected abstract IbKeyStartRecoveryFragment createStartFragment();

    protected abstract void launchRecoveryScreen(boolean isFallback);

    @Override
    protected IbKeyEnableUserActivationFragment createActivationFragment() {
        final IbKeyEnableUserActivationFragment fragment = new IbKeyEnableUserActivationFragment();
        // Always configured as a first-user activation, with a Submit action and the first-user
        // note.
        fragment.setArguments(IbKeyEnableUserActivationFragment.createArguments(true, R.string.SUBMIT, R.string.IBKEY_ENABLE_USER_NOTE_FIRSTUSER));
        return fragment;
    }

    /**
     * Builds the launch extras that getExtras().getBoolean("fallback") reads back in this
     * controller.
     */
    public static Bundle createFallbackArgs(boolean isFallback) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("fallback", isFallback);
        return bundle;
    }

    IbKeyRecoveryController(Bundle savedState, IbKeyBaseActivity activity, int containerId, Bundle launchIntentExtras) {
        super(savedState, activity, containerId, launchIntentExtras);
        // A fresh start adds the start fragment under the "start" tag. After recreation, the
        // existing fragments are found by tag and rebound to this controller.
        if (savedState == null) {
            startFragment = createStartFragment();
            getFragmentManager().beginTransaction().add(containerId, startFragment, "start").commit();
        } else {
            final FragmentManager fragmentManager = getFragmentManager();
            startFragment = (IbKeyStartRecoveryFragment) fragmentManager.findFragmentByTag("start");
            infoFragment = (IbKeyEnableUserInfoFragment) fragmentManager.findFragmentByTag("info");
            if (infoFragment != null) {
                infoFragment.setListener(this);
            }
        }
        // startFragment can be null after restore if the manager no longer holds it.
        if (startFragment != null) {
            startFragment.setListener(this);
        }
    }

    private void showInfoFragment() {
        // The fragment is created once, but it is shown on every call.
        if (infoFragment == null) {
            infoFragment = new IbKeyEnableUserInfoFragment();
            final Bundle args = IbKeyEnableUserInfoFragment.createArguments(R.string.IBKEY_RECOVERY_INSTRUCTIONS_SIMPLIFIED);
            infoFragment.setArguments(args);
            infoFragment.setListener(this);
        }
        showFragment(infoFragment, "info");
    }

    @Override
    public void showInfo() {
        showInfoFragment();
    }

    @Override
    public void onRecoveryFinished() {
        // In fallback mode, the enable-user activity is started before this one finishes.
        if (getExtras().getBoolean("fallback")) {
            Intent intent = new Intent(getActivity(), IbKeyEnableUserActivity.class);
            getActivity().startActivity(intent);
        }
        getActivity().finish();
    }

    @Override
    public void onContinue() {
        showLoginFragment();
    }

    @Override
    public void onAlertAction(final int action) {
        switch (action) {
            // Action 5 is the failure alert's action. It relaunches recovery with the same
            // fallback flag and then falls through to close this screen.
            case 5:
                launchRecoveryScreen(getExtras().getBoolean("fallback"));
                // falls through: this screen is closed as well
            case 3:
            case 4:
                getActivity().finish();
                break;
            default:
                super.onAlertAction(action);
        }
    }

    @Override
    public void onDialogAction(final int action) {
        switch (action) {
            case 5:
                getActivity().finish();
                break;
            default:
                super.onDialogAction(action);
        }
    }

    @Override
    protected void onLoginSuccess() {
        logger.log("loginOK", true);
        // Progress from the login request is hidden before the activation screen replaces it.
        hideProgress();
        showActivationFragment();
    }

    private void showActivationFailed(IbKeyErrorInfo errorInfo) {
        logger.err("activationFailed - " + errorInfo);
        showErrorAlert(errorInfo, 5, StringResources.getString(R.string.IBKEY_RECOVERY_FAILED), R.string.TRY_AGAIN, R.string.IBKEY_RECOVERY_CANCEL);
    }

    private void showActivationSuccess() {
        showAlert(4, StringResources.getString(R.string.IBKEY_RECOVERY_SUCCESS_TITLE_2, "${keyApp}"),
                StringResources.getString(R.string.IBKEY_ENABLE_USER_ACTIVATION_SUCCEEDED_CONTENT_2, "${companyName}"),
                IbKeyAlertFragment.successImage(), R.string.DONE, 0);
        // Subclass hook that runs only after a successful activation, once the alert is shown.
        onRecoveryDone();
    }

    @Override
    public void onActivationResult(final IbKeyModelBase.ActionResult activationActionResult) {
        // A null result is ignored, and progress stays visible.
        if (activationActionResult != null) {
            hideProgress();
            if (activationActionResult.hasError()) {
                showActivationFailed(activationActionResult.getAction());
            } else {
                showActivationSuccess();
            }
        }
    }
}
