/*
 * Runs the enable-user flow for an account. It opens on an info screen, then goes to login, which
 * the base controller handles, then to a phone list or an add-phone screen, and sends the chosen
 * phone through the AccountModel. Once the phone is sent, it shows the activation screen, and the
 * activation result is reported in an alert that closes the activity. When the model asks for a
 * second factor, a select-auth dialog lists the loaded tokens and a second-factor fragment takes
 * the code. Fragments are tagged so they can be bound to this controller again after recreation,
 * and the token list is kept in the saved state bundle.
 */
package atws.activity.ibkey.enableuser;

import AlvoVik.SecondFactorType;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import utils.Logger;

import atws.activity.ibkey.IbKeyAlertFragment;
import atws.activity.ibkey.IbKeyBaseActivity;
import atws.app.R;
import atws.ibkey.IbKeyErrorInfo;
import atws.ibkey.IbKeyValidationResult;
import atws.ibkey.model.AccountModel;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.phone.PhoneLookupListener;
import atws.ibkey.model.phone.PhoneNumber;
import atws.shared.activity.login.SelectAuthFragment;
import atws.shared.resources.StringResources;
import atws.shared.persistent.AppPersistentSettings;

import com.connection.auth2.AuthToken;

import java.util.ArrayList;
import java.util.List;

class IbKeyEnableUserController extends IbKeyEnableUserBaseController implements IbKeyAddPhoneFragment.PhoneSubmitListener,
        IbKeyEnableUserInfoFragment.ContinueListener, IbKeyEnableUserPhoneFragment.PhoneFragmentListener,
        SecondFactorFragment.SecondFactorListener, PhoneLookupListener, SelectAuthFragment.SelectAuthListener {

    private IbKeyEnableUserInfoFragment infoFragment;

    private IbKeyEnableUserPhoneFragment phoneFragment;
    private IbKeyAddPhoneFragment addPhoneFragment;

    /**
     * Filled by onNumbersLoaded and saved and restored under the same key. It stays null until
     * tokens load. When it holds more than one token, the second-factor screen opens in edit mode.
     */
    private ArrayList<AuthToken> authTokens;

    private SecondFactorFragment secondFactorFragment;

    private SelectAuthFragment selectAuthFragment;

    @Override
    protected IbKeyModelBase getActivationModel() {
        return getEnableUserModel();
    }

    @Override
    protected String getModelTag() {
        return AccountModel.tag;
    }

    protected AccountModel getEnableUserModel() {
        return getModels().enableUserModel(getModelKey());
    }

    @Override
    protected int getTitleResId() {
        return atws.app.R.string.IBKEY_ENABLE_USER_LOGIN_TITLE;
    }

    @Override
    protected int getActionResId() {
        return atws.app.R.string.CONTINUE;
    }

    IbKeyEnableUserController(Bundle savedState, IbKeyBaseActivity activity, int containerId) {
        super(savedState, activity, containerId);
        Logger.log("IbKeyEnableUserController<>");
        restoreFragments(savedState, containerId);
    }

    @Override
    protected IbKeyEnableUserActivationFragment createActivationFragment() {
        final IbKeyEnableUserActivationFragment fragment = new IbKeyEnableUserActivationFragment();
        // With no current user, this is the first user on the device. That choice decides the note
        // text here and whether the name must validate in isActivationValid.
        final boolean isFirstUser = (getEnableUserModel().getCurrentUser() == null);
        final boolean isMobile = ((AccountModel) getModel()).needsPin();
        // 0 is passed in place of a string resource id when the PIN guidelines or the first-user
        // note do not apply.
        fragment.setArguments(IbKeyEnableUserActivationFragment
                .createArguments(isFirstUser, isMobile, R.string.ACTIVATE,
                        isMobile ? R.string.IBKEY_PIN_GUIDELINES_CONTENT : 0,
                        isFirstUser ? R.string.IBKEY_ENABLE_USER_NOTE_FIRSTUSER : 0)
        );
        return fragment;
    }

    @Override
    protected boolean isActivationValid(IbKeyValidationResult nameResult, IbKeyValidationResult pinResult) {
        // The PIN must always pass, but the name only counts for the first user. For example, a
        // failed name with a passing PIN still returns true once a current user exists.
        return pinResult == IbKeyValidationResult.SUCCEED && (nameResult == IbKeyValidationResult.SUCCEED || getEnableUserModel().getCurrentUser() != null);
    }

    /**
     * Only creates, configures and rebinds the fragment and never adds it to the container;
     * restoreFragments does that on a fresh start. The PIN-needing case gets the first-user
     * instructions and the others get the additional-user text.
     */
    private void showInfoFragment() {
        if (infoFragment == null) {
            infoFragment = new IbKeyEnableUserInfoFragment();
            final boolean isMobile = ((AccountModel) getModel()).needsPin();
            final Bundle args = isMobile ? IbKeyEnableUserInfoFragment.createArguments(R.string.IBKEY_ENABLE_USER_INSTRUCTIONS_FIRSTUSER_SIMPLIFIED) :
                    IbKeyEnableUserInfoFragment.createArguments(R.string.IBKEY_ENABLE_USER_INSTRUCTIONS_ADDITIONALUSER_SIMPLIFIED);
            infoFragment.setArguments(args);
        }
        infoFragment.setListener(this);
    }

    private void initSecondFactorFragment(SecondFactorType secondFactorType, String info, Bitmap bitmap) {
        Logger.log("initSecondFactorFragment() secondFactorType=" + secondFactorType + "; secondFactorFragment=" + secondFactorFragment);
        // A non-null type always builds a new fragment with fresh arguments, replacing any earlier
        // one. A null type reuses the existing fragment if there is one.
        if (secondFactorFragment == null || secondFactorType != null) {
            secondFactorFragment = new SecondFactorFragment();
            final boolean isEdit = (authTokens != null && authTokens.size() > 1);
            final Bundle args = SecondFactorFragment.createArguments(secondFactorType, info, bitmap, isEdit);
            secondFactorFragment.setArguments(args);
        }
        secondFactorFragment.setListener(this);
        showFragment(secondFactorFragment, "secondFactor");
    }

    private void showPhoneFragment() {
        // Below API 23 (Android M), the soft keyboard is hidden from the decor view's window
        // before switching to the phone list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getWindow().getDecorView();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0, null);
        }
        ensurePhoneFragment();
        showFragment(phoneFragment, "phone");
    }

    private void ensurePhoneFragment() {
        if (phoneFragment == null) {
            phoneFragment = new IbKeyEnableUserPhoneFragment();
        }
        // The phone list is reloaded from the model on every call, so a restored fragment also
        // gets the current phones.
        phoneFragment.setPhones(((AccountModel) getModel()).getPhones());
        phoneFragment.setListener(this);
    }

    /**
     * Creates and binds the fragment without showing it; onAddPhoneRequested puts it on screen.
     */
    private void showAddPhone() {
        if (addPhoneFragment == null) {
            addPhoneFragment = new IbKeyAddPhoneFragment();
        }
        addPhoneFragment.setListener(this);
    }

    private void restoreFragments(Bundle savedState, int containerId) {
        // With no saved state, the info fragment is the first screen. With saved state, the
        // existing fragments are matched by the tags used in showFragment and rebound to this
        // controller.
        if (savedState == null) {
            showInfoFragment();
            getFragmentManager().beginTransaction().add(containerId, infoFragment, "info").commit();
        } else {
            final List<Fragment> fragments = getFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    // The fragment list can hold null entries, so they are skipped.
                    if (fragment == null) {
                        continue;
                    }
                    final String tag = fragment.getTag();
                    if ("info".equals(tag)) {
                        infoFragment = (IbKeyEnableUserInfoFragment) fragment;
                        showInfoFragment();
                    } else if ("selectAuth".equals(tag)) {
                        selectAuthFragment = (SelectAuthFragment) fragment;
                        selectAuthFragment.setListener(this);
                    } else if ("secondFactor".equals(tag)) {
                        secondFactorFragment = (SecondFactorFragment) fragment;
                        secondFactorFragment.setListener(this);
                    } else if ("phone".equals(tag)) {
                        phoneFragment = (IbKeyEnableUserPhoneFragment) fragment;
                        ensurePhoneFragment();
                    } else if ("addPhone".equals(tag)) {
                        addPhoneFragment = (IbKeyAddPhoneFragment) fragment;
                        showAddPhone();
                    }
                }
            } else {
                // If the manager reports no fragments at all, the flow starts over from the info
                // screen.
                showInfoFragment();
                getFragmentManager().beginTransaction().add(containerId, infoFragment, "info").commit();
            }

            // The key must match the one written in onSaveState, or the token list is lost after
            // recreation.
            authTokens = (ArrayList<AuthToken>) savedState.getSerializable("atws.auth.second_factor.list");
        }
    }

    @Override
    public void onSaveState(Bundle savedState) {
        super.onSaveState(savedState);
        savedState.putSerializable("atws.auth.second_factor.list", authTokens);
    }

    // return true if processed back press false - if call default processing.
    @Override
    public boolean onBackPressed() {
        boolean processBack = false;
        // Back from the add-phone screen, or from the activation screen when no current user
        // exists, returns to the phone list. Clearing addPhoneFragment makes the next add request
        // create a new one.
        if ((addPhoneFragment != null && addPhoneFragment.isAdded()) || (getActivationFragment() != null && getActivationFragment().isAdded() && ((AccountModel) getModel()).getCurrentUser() == null)) {
            showPhoneFragment();
            addPhoneFragment = null;
            processBack = true;
        } else {
            processBack = super.onBackPressed();
        }
        return processBack;
    }

    /**
     * The token list is fixed into the dialog arguments only when it is first created; later calls
     * show the same instance again.
     */
    private void showSelectAuth() {
        if (selectAuthFragment == null) {
            selectAuthFragment = new SelectAuthFragment();
            final Bundle args = SelectAuthFragment.createArguments(authTokens);
            selectAuthFragment.setArguments(args);
            selectAuthFragment.setListener(this);
        }
        selectAuthFragment.show(getFragmentManager(), "selectAuth");
    }

    @Override
    public void onContinue() {
        showLoginFragment();
    }

    @Override
    public void onAuthTokenSelected(final SelectAuthFragment dlg, final AuthToken authToken) {
        Logger.log("onAuthTokenSelected() authToken=" + authToken);
        dlg.dismiss();
        // startProgress returning false means a request is already running, so a repeated
        // selection is dropped. Clearing the second-factor fragment makes the model's next
        // response build a new one.
        if (startProgress()) {
            secondFactorFragment = null;
            ((AccountModel) getModel()).selectAuthToken(authToken);
        } else {
            logger.warning("IbKeyEnableUserController.onAuthTokenSelected() ignored - progressFragment exist. fast clicks?");
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onAddPhoneRequested() {
        showAddPhone();
        showFragment(addPhoneFragment, "addPhone");
    }

    @Override
    public void onActivationClicked(PhoneNumber phone) {
        // An empty number is not sent; an error is shown on the add-phone screen instead.
        if (Logger.notNull(phone.getNumber()).length() > 0) {
            if (startProgress()) {
                ((AccountModel) getModel()).sendPhone(phone);
            } else {
                logger.warning("IbKeyEnableUserController.onActivationClicked() ignored - progressFragment exist. fast clicks?");
            }
        } else {
            addPhoneFragment.showPhoneError(StringResources.getString(R.string.IBKEY_ADD_PHONE_NUMBER));
        }
    }

    @Override
    protected void onLoginSuccess() {
        logger.log("loginOK", true);
        final List<PhoneNumber> phones = ((AccountModel) getModel()).getPhones();
        // A null or empty phone list skips the phone list and goes straight to adding a phone.
        if (phones == null || phones.isEmpty()) {
            onAddPhoneRequested();
        } else {
            showPhoneFragment();
        }
    }

    @Override
    public void onNumbersLoaded(ArrayList<AuthToken> authTokens) {
        // Progress started in onAuthTokenSelected or elsewhere is hidden before the dialog
        // appears.
        hideProgress();
        this.authTokens = authTokens;
        showSelectAuth();
    }

    @Override
    public void loginSecondFactor(SecondFactorType secondFactorType, String info, Bitmap bitmap) {
        Logger.log("IbKeyEnableUserController.loginSecondFactor() secondFactorType=" + secondFactorType);
        hideProgress();
        initSecondFactorFragment(secondFactorType, info, bitmap);
    }

    @Override
    public void onSelectAuthRequested() {
        showSelectAuth();
    }

    @Override
    public void onSubmitClicked(SecondFactorType secondFactorType, String pin) {
        // The validation result is shown on the fragment whether or not it succeeds.
        IbKeyValidationResult result = ((AccountModel) getModel()).getValidator().validate(pin);
        secondFactorFragment.showValidationResult(result);
        if (result == IbKeyValidationResult.SUCCEED) {
            // An SMS code is only stored in the model and moves on to activation without a server
            // call. Other factor types are submitted while progress is shown.
            if (secondFactorType == SecondFactorType.SMS) {
                ((AccountModel) getModel()).setSecondFactorCode(pin);
                showActivationFragment();
            } else if (startProgress()) {
                ((AccountModel) getModel()).submitSecondFactor(secondFactorType, pin);
            } else {
                logger.warning("IbKeyEnableUserController.onSubmitClicked() ignored - progressFragment exist. fast clicks?");
            }
        }
    }

    @Override
    public void onStatusReceived(AccountModel.PhoneSendResult phoneSendResult) {
        // A null result is ignored, and progress stays visible.
        if (phoneSendResult != null) {
            hideProgress();
            if (phoneSendResult.hasError()) {
                showSendPhoneFailed(phoneSendResult.getError());
            } else {
                showPhoneSent(phoneSendResult.isRecipientPhone(), phoneSendResult.getPhone());
            }
        }
    }

    private void showPhoneSent(boolean isRecipientPhone, String phone) {
        logger.log("sendPhoneOK", true);
        // Clears any code stored on the SMS path, so activation after sending a phone runs without
        // it.
        getEnableUserModel().setSecondFactorCode(null);
        showActivationFragment();

        final Snackbar snackbar = Snackbar.make(getActivity().findViewById(getContainerId()),
                StringResources.getString(atws.app.R.string.IBKEY_ENABLE_USER_TARGET_PHONE, new Object[]{phone}), Snackbar.LENGTH_LONG);
        // The Edit action is offered only when the phone is not the recipient phone; it returns to
        // the phone list.
        if (!isRecipientPhone) {
            snackbar.setAction(R.string.EDIT, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPhoneFragment();
                    addPhoneFragment = null;
                }
            });
        }
        snackbar.show();
    }

    private void showSendPhoneFailed(IbKeyErrorInfo errorInfo) {
        logger.err("sendPhoneFailed - " + errorInfo);
        // Action 6 is handled in onAlertAction, which closes the activity.
        showErrorAlert(errorInfo, 6, StringResources.getString(R.string.IBKEY_ENABLE_USER_SELECT_PHONE_FAILED), atws.app.R.string.DONE, 0);
    }

    @Override
    public void onActivationResult(IbKeyModelBase.ActionResult activationActionResult) {
        if (activationActionResult != null) {
            hideProgress();
            if (activationActionResult.hasError()) {
                showActivationFailed(activationActionResult.getAction());
            } else {
                showActivationSuccess();
            }
        }
    }

    private void showActivationSuccess() {
        logger.log("activationOK", true);
        AppPersistentSettings.instance.uuidChanged(false);
        showAlert(4, StringResources.getString(atws.app.R.string.IBKEY_ENABLE_USER_ACTIVATION_SUCCEEDED_TITLE),
                StringResources.getString(atws.app.R.string.IBKEY_ENABLE_USER_ACTIVATION_SUCCEEDED_CONTENT_2, "${companyName}"),
                IbKeyAlertFragment.successImage(), atws.app.R.string.DONE, 0);
    }

    private void showActivationFailed(IbKeyErrorInfo errorInfo) {
        logger.err("activationFailed - " + errorInfo);
        final String title = StringResources.getString(atws.app.R.string.IBKEY_ENABLE_USER_ACTIVATION_FAILED_TITLE);
        // The first user gets the full error-info alert, and others get just the message with an
        // error image. Both use action 5, which closes the activity.
        final boolean isFirstUser = (getEnableUserModel().getCurrentUser() == null);
        if (isFirstUser) {
            showErrorAlert(errorInfo, 5, title, atws.app.R.string.DONE, 0);
        } else {
            showAlert(5, title, errorInfo.getMessage(),
                    IbKeyAlertFragment.errorImage(), atws.app.R.string.DONE, 0);
        }
    }

    @Override
    public void onAlertAction(final int action) {
        // Actions 3 to 6 come from this flow's final alerts and end the activity; other actions go
        // to the base controller.
        switch (action) {
            case 3:
            case 4:
            case 5:
            case 6:
                getActivity().finish();
                break;
            default:
                super.onAlertAction(action);
        }
    }
}
