/*
 * Drives the IbKey challenge screen by choosing one ChallengeMode from the params and then routing
 * PIN entry, fingerprint unlock and seamless login through the CredentialModel. The constructor
 * fixes the mode first, then sets up fingerprint support, then adds the fragment. On a fresh
 * start, setup either offers fingerprint unlock or starts the seamless flow. User actions arrive
 * through the fragment Listener methods, and model outcomes come back through the
 * ChallengeModelListener callbacks. Those callbacks either finish the activity with a result, show
 * the passcode, or hand the outcome to the model's seamless completion.
 */
package atws.activity.ibkey.challenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import utils.Logger;
import utils.TapCounter;

import atws.activity.config.LoginOptionsActivity;
import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.activity.ibkey.changepin.IbKeyChangePinActivity;
import atws.activity.ibkey.enableuser.IbKeyEnableUserActivity;
import atws.ibkey.IbKeyCrypto;
import atws.ibkey.IbKeyValidationResult;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.challenge.AuthenticateAction;
import atws.ibkey.model.challenge.ChallengeModelListener;
import atws.ibkey.model.challenge.CredentialModel;
import atws.shared.activity.base.BaseActivity;
import atws.shared.auth.token.AuthCallback;
import atws.shared.auth.token.FingerprintAuth;
import atws.shared.auth.token.FingerprintAuthDialogFragment;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.services.ServiceLocator;

import com.connection.util.Transformer;

class IbKeyChallengeController extends IbKeyFragmentController implements IbKeyChallengeFragment.Listener, ChallengeModelListener {

    // tapping the name plate 5 times opens the login options
    private TapCounter clickCounter = new TapCounter(5, new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getActivity(), LoginOptionsActivity.class);
            getActivity().startActivity(intent);
        }
    }, 2000L);

    /**
     * Read during construction to decide the mode and the fragment arguments, so it must be set
     * before defineChallengeMode runs.
     */
    private ChallengeParams m_params;
    private IbKeyChallengeFragment m_challengeFragment;

    /**
     * Final and fixed once per controller: every later branch, from credential checks to result
     * handling, keys off this value.
     */
    private final ChallengeMode challengeMode;

    /**
     * Filled by checkCredentials on every attempt and shown by the fragment when the attempt is
     * rejected.
     */
    private IbKeyValidationResult pinValidationResult;
    private IbKeyValidationResult challengeValidationResult;

    // FingerprintAuth
    private FingerprintAuth fingerprintAuth;
    /**
     * Stays null in PIN_AND_CHALLENGE mode or when fingerprint is not enabled, and then
     * fingerprintAuth is null too.
     */
    private AuthCallback fingerprintCallback;

    @Override
    protected IbKeyModelBase getModel() {
        return getChallengeModel();
    }

    IbKeyChallengeController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId, ChallengeParams params) {
        super(savedInstanceState, activity, containerId);
        this.m_params = params;
        challengeMode = defineChallengeMode();
        // init Fingerprint after defineChallengeMode
        if (challengeMode == ChallengeMode.PIN || challengeMode == ChallengeMode.PIN_SEAMLESS || challengeMode == ChallengeMode.CONTACT_US_PIN) {
            // Fingerprint is offered only in modes whose credential check ignores the challenge
            // field, because a fingerprint success submits the stored value with an empty
            // challenge.
            if (FingerprintAuth.isFingerprintEnabled()) {
                fingerprintCallback = new FingerprintCallback();
                fingerprintAuth = new FingerprintAuth(getFragmentManager(), fingerprintCallback);
            } else {
                log.info("Fingerprint not Available");
            }
        }
        // Must come last: setup may call checkEncryptedAccess, which needs fingerprintAuth, or
        // startSeamless, which needs challengeMode.
        setupChallengeFragment(savedInstanceState, containerId);
    }

    @Override
    protected String getModelTag() {
        return CredentialModel.MODEL_TAG;
    }

    protected CredentialModel getChallengeModel() {
        return getModelRegistry().findModel(getModelKey());
    }

    private void setupChallengeFragment(Bundle savedInstanceState, int containerId) {
        FragmentManager fm = getFragmentManager();
        // A null bundle means a first start, so the fragment is created and the first action runs.
        // Seamless mode starts the seamless call and offers fingerprint only after it succeeds, in
        // onSeamlessAuthResult.
        if (savedInstanceState == null) {
            m_challengeFragment = new IbKeyChallengeFragment();
            Bundle args = IbKeyChallengeFragment.createArguments(challengeMode, m_params.isChallengeEnabled());
            m_challengeFragment.setArguments(args);
            fm.beginTransaction()
                    .add(containerId, m_challengeFragment, "ChallengeTag")
                    .commit();
            m_challengeFragment.setListener(this);
            if (challengeMode != ChallengeMode.PIN_SEAMLESS) {
                checkEncryptedAccess();
            } else {
                startSeamless();
            }
        } else {
            // After recreation the fragment and any fingerprint dialog survive, but this
            // controller and its callback are new, so both are re-linked to the current instances.
            m_challengeFragment = (IbKeyChallengeFragment) fm.findFragmentByTag("ChallengeTag");
            if (m_challengeFragment != null) {
                m_challengeFragment.setListener(this);
            }
            FingerprintAuthDialogFragment fingerprintDialog = (FingerprintAuthDialogFragment) fm.findFragmentByTag("fingerprint_auth_fragment");
            if (fingerprintDialog != null) {
                fingerprintDialog.setCallback(fingerprintCallback);
            }
        }
    }

    /**
     * Prompts for a fingerprint only when a stored encrypted value decrypts to something
     * non-empty. An unreadable value is deleted from storage, so later starts skip the prompt
     * instead of failing the same way again.
     */
    private void checkEncryptedAccess() {
        if (null != fingerprintAuth) {
            String encryptedAccess = ((CredentialModel) getCurrentModel()).storage().get("encryptedAccess");
            if (Logger.isNotEmpty(encryptedAccess)) {
                String alias = IbKeyCrypto.decryptString(encryptedAccess);
                if (Logger.isNotEmpty(alias)) {
                    // open Finger print scan dialog
                    fingerprintAuth.authenticate();
                } else {
                    log.err("can not decrypt - remove key");
                    //  remove Encrypted Access - we can not decrypt it!
                    ((CredentialModel) getCurrentModel()).storage().put("encryptedAccess", null);
                }
            } else {
                log.debug("no Encrypted");
            }
        }
    }

    /**
     * Picks the mode in priority order: the Contact Us flag wins, then a non-empty seamless URL,
     * then PIN when the username and challenge are both present and the model can sign them.
     * Otherwise the mode stays PIN_AND_CHALLENGE. For example, a username and challenge that
     * canSign rejects still give PIN_AND_CHALLENGE.
     */
    private ChallengeMode defineChallengeMode() {
        ChallengeMode mode;

        if (m_params.isContactUsPin()) {
            mode = ChallengeMode.CONTACT_US_PIN;
        } else {
            mode = ChallengeMode.PIN_AND_CHALLENGE;
            String seamlessAuthUrl = m_params.getSeamlessUrl();
            log.info("defineChallengeMode() m_params=" + m_params + " seamlessAuthUrl=" + seamlessAuthUrl);
            if (Logger.isNotEmpty(seamlessAuthUrl)) {
                mode = ChallengeMode.PIN_SEAMLESS;
            } else if (!m_params.hasNoChallenge() && !m_params.getUsername().isEmpty()) {
                String username = m_params.getUsername();
                String challengeToSign = m_params.getChallenge();
                if (Logger.isNotEmpty(username) && Logger.isNotEmpty(challengeToSign) && ((CredentialModel) getCurrentModel()).canSign(username, challengeToSign)) {
                    mode = ChallengeMode.PIN;
                }
            }
            log.info("challengeMode=" + mode);
        }
        return mode;
    }

    @Override
    protected void addModelListener() {
        ((CredentialModel) getCurrentModel()).setListener(this);
    }

    @Override
    protected void removeModelListener() {
        ((CredentialModel) getCurrentModel()).setListener((ChallengeModelListener) null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (m_challengeFragment != null) {
            // Re-read on every resume, since the reset state may change while another screen is on
            // top.
            boolean reset = ((CredentialModel) getCurrentModel()).isResetRequired();
            m_challengeFragment.setResetRequired(reset);
        }
    }

    /**
     * The PIN is cleared and the keyboard hidden before help opens, so the entered PIN is not left
     * on screen behind it.
     */
    void openHelp() {
        if (null != m_challengeFragment) {
            m_challengeFragment.clearPin();
            m_challengeFragment.hideKeyboard();
        }
        Context ctx = getActivity();
        ctx.startActivity(new Intent(ctx, IbKeyHelpActivity.class));
    }

    /**
     * Both validators always run, so both results are ready to show. The challenge result only
     * decides the outcome in PIN_AND_CHALLENGE, because the other modes either have authAllowed
     * set or are CONTACT_US_PIN. For example, a valid PIN with a bad challenge passes in PIN mode
     * but fails in PIN_AND_CHALLENGE.
     */
    private boolean checkCredentials(String passcode, String challenge) {
        pinValidationResult = ((CredentialModel) getCurrentModel()).validator().validatePin(passcode);
        challengeValidationResult = ((CredentialModel) getCurrentModel()).validator().validateChallenge(challenge);
        return pinValidationResult == IbKeyValidationResult.SUCCEED &&
                (challengeMode == ChallengeMode.CONTACT_US_PIN ||challengeMode.getAuthAllowed() || challengeValidationResult == IbKeyValidationResult.SUCCEED);
    }

    @Override
    public void onChallengeResult(AuthenticateAction.AuthResult authResult) {
        log.info("onChallengeResult challengeMode=" + challengeMode + "; result=" + authResult);
        // A null result is ignored and the progress indicator is left as it is.
        if (authResult != null) {
            hideProgress();
            // pinAllowed is true only for PIN and PIN_SEAMLESS. Seamless passes either the error
            // text or the passcode on to completeSeamless. PIN returns the outcome to the calling
            // activity as result extras and finishes.
            if (challengeMode.getPinAllowed()) { // PIN or PIN_SEAMLESS
                if (challengeMode == ChallengeMode.PIN_SEAMLESS) {
                    // seamless entry with IbKey
                    if (authResult.isFailed()) {
                        finishSeamless(authResult.getError().getText());
                    } else {
                        finishSeamless(authResult.getPasscode());
                    }
                } else {
                    Intent result = new Intent();
                    if (authResult.isFailed()) {
                        result.putExtra("atws.err.text", Logger.notNull(authResult.getError().getText()));
                        result.putExtra("atws.err.code", authResult.getError().getCode());
                        getActivity().setResult(Activity.RESULT_CANCELED, result);
                    } else {
                        result.putExtra("atws.auth.passcode", authResult.getPasscode());
                        getActivity().setResult(Activity.RESULT_OK, result);
                    }
                    getActivity().finish();
                }
            } else {
                // In the other modes the screen stays open: a failure shows a toast, and a success
                // displays the generated passcode in the fragment.
                if (authResult.isFailed()) {
                    Toast.makeText(getActivity(), Logger.notNull(authResult.getError().getText()), Toast.LENGTH_LONG).show();
                } else {
                    m_challengeFragment.showPasscode(authResult.getPasscode());
                }
            }
        }
    }

    /**
     * Answers the startSeamless call made at setup. On success the fingerprint prompt that setup
     * skipped in seamless mode is offered now.
     */
    @Override
    public void onSeamlessAuthResult(IbKeyModelBase.ActionResult authResult) {
        // FOR START Seamless App
        log.info("onFinishSeamlessResult result=" + authResult);
        if (authResult != null) {
            hideProgress();
            if (authResult.isFailed()) {
                finishSeamless(authResult.getError().getText());
            } else {
                checkEncryptedAccess();
            }
        }
    }

    /**
     * On success the seamless login is done, so the activity closes. On failure the error text
     * goes to completeSeamless.
     */
    @Override
    public void onSeamlessLoginResult(IbKeyModelBase.ActionResult authResult) {
        // Result for login by access & passcode
        // we should close activity
        log.info("onFinishSeamlessResult result=" + authResult);
        if (authResult != null) {
            hideProgress();
            if (authResult.isFailed()) {
                finishSeamless(authResult.getError().getText());
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Receives either a passcode or an error text and passes it unchanged to the model, with
     * progress shown while the model works.
     */
    private void finishSeamless(String passcode) {
        // for start Seamless app
        log.info("finishSeamless");
        showProgress();
        ((CredentialModel) getCurrentModel()).completeSeamless(passcode);
    }

    @Override
    public void onNamePlateClicked() {
        clickCounter.tap();
        log.info("Challenge/namePlate is clicked. count = " + clickCounter.getCount());
    }

    /**
     * Does nothing outside PIN_SEAMLESS. The model is taken through getModelWithListener so this
     * controller receives onSeamlessAuthResult.
     */
    public void startSeamless() {
        // seamless entry on start with IbKey
        log.info("IbKeyChallengeController.startSeamless() challengeMode=" + challengeMode);
        if (challengeMode == ChallengeMode.PIN_SEAMLESS) {
            String seamlessAuthUrl = m_params.getSeamlessUrl();
            long seamlessArrivalTime = m_params.getSeamlessArrivalTime();
            log.info(" seamlessAuthUrl=" + seamlessAuthUrl + "; seamlessArrivalTime=" + seamlessArrivalTime);
            showProgress();
            getModelWithListener().startSeamless(seamlessAuthUrl, seamlessArrivalTime);
        }
    }

    /**
     * Also called by a fingerprint success with the decrypted value as the passcode and an empty
     * challenge. Failed validation leaves the screen open and shows both validation results.
     */
    @Override
    public void onPasscodeOrLoginClicked(String passcode, String challenge) {
        if (checkCredentials(passcode, challenge)) {
            // Contact Us mode makes no network call: the valid passcode is saved in the current
            // activity's login data and the screen closes.
            if (ChallengeMode.CONTACT_US_PIN == challengeMode) {
                // store Last Valid entered passcode
                storePasscode(passcode);
                getActivity().finish();
            } else {
                // A false return from showProgress means an attempt is already in progress, so a
                // repeated tap is dropped instead of starting a second authentication.
                if (showProgress()) {
                    CredentialModel model = getModelWithListener();
                    String challengeForAuth = challenge;
                    // The challenge sent depends on the mode: the model's seamless challenge for
                    // PIN_SEAMLESS, the username for PIN, and the challenge typed by the user for
                    // PIN_AND_CHALLENGE.
                    if (challengeMode == ChallengeMode.PIN_SEAMLESS) {
                        challengeForAuth = model.getSeamlessChallenge();
                    } else if (challengeMode.getAuthAllowed()) {
                        challengeForAuth = m_params.getUsername();
                    }
                    if (AppPersistentSettings.INSTANCE.isExtendedLog()) {
                        log.info("IbKeyChallengeController.onPasscodeOrLoginClicked() challengeMode=" + challengeMode + "; challengeForAuth=" + challengeForAuth);
                    }
                    // login/Seamless
                    model.authenticate(passcode, challengeForAuth);
                } else {
                    log.warning("IbKeyChallengeController.onPasscodeOrLoginClicked() ignored - progressFragment exist. fast clicks?");
                }
            }
        } else {
            m_challengeFragment.showPinValidationResult(pinValidationResult);
            m_challengeFragment.showChallengeValidationResult(challengeValidationResult);
        }
    }

    /**
     * Registers this controller as the model's listener through prepareModel and attaches the
     * model, so that callbacks from the following model call reach this instance.
     */
    private CredentialModel getModelWithListener() {
        final CredentialModel credModel = (CredentialModel) prepareModel(getCurrentModel(), new Transformer<CredentialModel, Boolean>() {
            @Override
            public Boolean apply(CredentialModel challengeModel) {
                challengeModel.setListener(IbKeyChallengeController.this);
                return true;
            }
        });
        attachModel(credModel);
        return credModel;
    }

    /**
     * Writes to whichever activity ServiceLocator reports as current, cast to BaseActivity, not
     * necessarily the activity of this controller.
     */
    private void storePasscode(String passcode) {
        ((BaseActivity) ServiceLocator.instance().getCurrentActivity()).loginData().setPasscode(passcode);
    }

    /**
     * Same clearing as openHelp before leaving, so the PIN does not remain on screen under the
     * next activity.
     */
    @Override
    public void openEnableUser() {
        m_challengeFragment.clearPin();
        m_challengeFragment.hideKeyboard();
        Context ctx = getActivity();
        ctx.startActivity(new Intent(ctx, IbKeyEnableUserActivity.class));
    }

    @Override
    public void openChangePin() {
        m_challengeFragment.clearPin();
        m_challengeFragment.hideKeyboard();
        IbKeyChangePinActivity.start((Context) getActivity());
    }

    /**
     * Ends the screen with RESULT_OK and a change-device flag instead of a passcode, so the caller
     * can tell this outcome apart from a normal login.
     */
    @Override
    public void finishWithSecondFactorChange() {
        Intent intent = new Intent();
        intent.putExtra("atws.auth.second_factor.change_device", true);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void goBack(int progressHandlerId) {
        getActivity().onBackPressed();
    }

    /**
     * Nothing to undo here when progress is cancelled.
     */
    @Override
    public void onProgressCancelled(int progressHandlerId) {
    }

    /**
     * Turns a fingerprint match into a normal login by feeding the stored decrypted value into the
     * PIN path. The other callbacks only log.
     */
    private class FingerprintCallback implements AuthCallback {

        /**
         * Serves as the uid handed out by getUid, fixed when the callback is constructed.
         */
        private long createdTime = System.currentTimeMillis();

        @Override
        public void onSuccess(long uid) {
            log.info("IFingerprintAuthCallback.authSucceedWithFingerprint() uid=" + uid);
            String encryptedAccess = ((CredentialModel) getCurrentModel()).storage().get("encryptedAccess");
            if (encryptedAccess != null) {
                String decrypted = IbKeyCrypto.decryptString(encryptedAccess);
                if (Logger.isNotEmpty(decrypted)) {
                    log.debug("proceed with decrypted", true);
                    // The challenge is empty on purpose: this path exists only in modes where
                    // checkCredentials ignores the challenge result.
                    onPasscodeOrLoginClicked(decrypted, "");
                } else {
                    // As in checkEncryptedAccess, an unreadable stored value is cleared so it is
                    // not tried again.
                    log.err("unable to decrypt");
                    ((CredentialModel) getCurrentModel()).storage().put("encryptedAccess", null);
                }
            } else {
                log.info("no encrypted");
            }
        }

        @Override
        public void setUid(long uid) {
            log.err("IFingerprintAuthCallback.authSucceedWithPin() uid=" + uid);
        }

        @Override
        public void showError(String message, long uid, boolean finishActivity) {
            log.err("IFingerprintAuthCallback.authFailed() errorMsg=" + message + "; uid=" + uid + "; tryAuthWithNoneFingerTokens=" + finishActivity);
        }

        @Override
        public long getUid() {
            return createdTime;
        }
    }
}
