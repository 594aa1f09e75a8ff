package atws.activity.ibkey.enableuser;

import AlvoVik.SecondFactorType;

import android.graphics.Bitmap;
import android.os.Bundle;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.ibkey.IbKeyValidationResult;
import atws.ibkey.model.IbKeyListenerModel;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.phone.PhoneResultListener;

/**
 * The steps that enabling and recovering IB Key share: the user's login, then the activation with
 * the code the server sent and the PIN. The model reports each step's end (onSuccess, onFailure);
 * subclasses go on from a login (onLoginSuccess) and show the activation's result.
 */
public abstract class IbKeyEnableUserBaseController<M extends IbKeyModelBase> extends IbKeyFragmentController<M>
        implements IbKeyEnableUserLoginFragment.LoginListener, IbKeyEnableUserActivationFragment.ActivationListener, PhoneResultListener {

    private IbKeyEnableUserLoginFragment m_loginFragment;
    private IbKeyEnableUserActivationFragment m_activationFragment;
    private boolean m_activating;

    protected IbKeyEnableUserBaseController(Bundle savedState, IbKeyBaseActivity activity, int containerId) {
        this(savedState, activity, containerId, null);
    }

    protected IbKeyEnableUserBaseController(Bundle savedState, IbKeyBaseActivity activity, int containerId, Bundle launchIntentExtras) {
        super(savedState, activity, containerId, launchIntentExtras);
        if (savedState != null) {
            m_activating = savedState.getBoolean("IbKeyEnableUserBaseController.activating");
            m_loginFragment = (IbKeyEnableUserLoginFragment) getFragmentManager().findFragmentByTag("login");
            if (m_loginFragment != null) {
                m_loginFragment.setListener(this);
            }
            m_activationFragment = (IbKeyEnableUserActivationFragment) getFragmentManager().findFragmentByTag("activation");
            if (m_activationFragment != null) {
                m_activationFragment.setListener(this);
            }
        }
    }

    protected abstract IbKeyModelBase getActivationModel();

    protected abstract int getTitleResId();

    protected abstract int getActionResId();

    protected abstract IbKeyEnableUserActivationFragment createActivationFragment();

    protected abstract void onLoginSuccess();

    public abstract void onActivationResult(IbKeyModelBase.ActionResult result);

    @Override
    protected M getModel() {
        return (M) getActivationModel();
    }

    private IbKeyListenerModel listenerModel() {
        return (IbKeyListenerModel) getActivationModel();
    }

    @Override
    protected void addModelListener() {
        listenerModel().setListener(this);
    }

    @Override
    protected void removeModelListener() {
        listenerModel().setListener(null);
    }

    @Override
    protected void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putBoolean("IbKeyEnableUserBaseController.activating", m_activating);
    }

    protected void showLoginFragment() {
        if (m_loginFragment == null) {
            m_loginFragment = new IbKeyEnableUserLoginFragment();
            m_loginFragment.setArguments(IbKeyEnableUserLoginFragment.createArguments(getTitleResId(), getActionResId()));
        }
        m_loginFragment.setListener(this);
        showFragment(m_loginFragment, "login");
    }

    protected void showActivationFragment() {
        if (m_activationFragment == null) {
            m_activationFragment = createActivationFragment();
        }
        m_activationFragment.setListener(this);
        showFragment(m_activationFragment, "activation");
    }

    protected IbKeyEnableUserActivationFragment getActivationFragment() {
        return m_activationFragment;
    }

    /**
     * Whether the activation may be sent: the code and the PIN both pass.
     */
    protected boolean isActivationValid(IbKeyValidationResult nameResult, IbKeyValidationResult pinResult) {
        return nameResult == IbKeyValidationResult.SUCCEED && pinResult == IbKeyValidationResult.SUCCEED;
    }

    @Override
    public void onLogin(String username, String password) {
        IbKeyValidationResult userResult = username.isEmpty() ? IbKeyValidationResult.ERROR_MIN_LENGTH_ONE : IbKeyValidationResult.SUCCEED;
        IbKeyValidationResult passwordResult = password.isEmpty() ? IbKeyValidationResult.ERROR_MIN_LENGTH_ONE : IbKeyValidationResult.SUCCEED;
        m_loginFragment.setUsernameStatus(userResult);
        m_loginFragment.setPasswordStatus(passwordResult);
        if (userResult == IbKeyValidationResult.SUCCEED && passwordResult == IbKeyValidationResult.SUCCEED && startProgress()) {
            m_activating = false;
            listenerModel().login(username, password);
        }
    }

    @Override
    public void onActivate(String activationCode, String pin) {
        boolean hasCode = m_activationFragment.getArguments().getBoolean("activationCode");
        IbKeyValidationResult codeResult = !hasCode || activationCode.length() > 0 ? IbKeyValidationResult.SUCCEED : IbKeyValidationResult.ERROR_MIN_LENGTH_ONE;
        IbKeyValidationResult pinResult = getActivationModel().getSettings().validatePin(pin);
        m_activationFragment.setActivationCodeStatus(codeResult);
        m_activationFragment.setPinStatus(pinResult);
        if (isActivationValid(codeResult, pinResult) && startProgress()) {
            m_activating = true;
            listenerModel().activate(activationCode, pin);
        }
    }

    @Override
    public void onSuccess(IbKeyModelBase.ActionResult result) {
        if (m_activating) {
            onActivationResult(result);
        } else {
            hideProgress();
            onLoginSuccess();
        }
    }

    @Override
    public void onFailure(IbKeyModelBase.ActionResult result) {
        if (m_activating) {
            onActivationResult(result);
        } else {
            hideProgress();
            showErrorAlert(result.getError(), 7, true);
        }
    }

    public void loginSecondFactor(SecondFactorType type, String info, Bitmap bitmap) {
    }

    public void onPhotoLoaded(SecondFactorType type, String uid, Bitmap photo) {
    }
}
