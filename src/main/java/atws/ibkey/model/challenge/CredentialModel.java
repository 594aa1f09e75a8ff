package atws.ibkey.model.challenge;

import android.app.Activity;
import android.content.DialogInterface;

import AlvoVik.ErrorCode;
import AlvoVik.IbKeyClient;
import AlvoVik.SeamlessCallback;
import AlvoVik.StatusCallback;

import utils.Logger;

import atws.app.R;
import atws.ibkey.IbKeyValidationResult;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyModelRegistry;
import atws.shared.services.ServiceLocator;
import atws.shared.util.ViewUtils;

import d.NamedRunnable;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The model of the IB Key challenge screen: answers a challenge with the code of this phone's key
 * under the PIN, and runs a seamless login (the challenge a push carried, answered and sent back).
 * Results that arrive while no listener is set wait for the next setListener.
 */
public class CredentialModel extends IbKeyModelBase {

    public static final String MODEL_TAG = registerId("CHL");

    private final AtomicReference<AuthenticateAction.AuthResult> pendingAuth = new AtomicReference<>();
    private final AtomicReference<ActionResult> pendingSeamlessAuth = new AtomicReference<>();
    private final AtomicReference<ActionResult> pendingSeamlessLogin = new AtomicReference<>();
    private ChallengeModelListener listener;
    private final Storage storage = new Storage();
    private final Validator validator = new Validator();
    private volatile String seamlessChallenge;
    private volatile String seamlessVerifier;
    private volatile String lastPasscode;

    public CredentialModel(IbKeyModelRegistry registry, String key) {
        super(registry, key);
    }

    @Override
    protected String getName() {
        return MODEL_TAG;
    }

    public void setListener(ChallengeModelListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onChallengeResult(pendingAuth.getAndSet(null));
            listener.onSeamlessAuthResult(pendingSeamlessAuth.getAndSet(null));
            listener.onSeamlessLoginResult(pendingSeamlessLogin.getAndSet(null));
        }
    }

    /**
     * Values this screen keeps on the phone (the PIN encrypted for fingerprint login).
     */
    public Storage storage() {
        return storage;
    }

    public Validator validator() {
        return validator;
    }

    /**
     * This phone holds an IB Key that can answer the user's challenge.
     */
    public boolean canSign(String username, String challenge) {
        return Logger.isNotEmpty(username) && Logger.isNotEmpty(challenge) && IbKeyClient.readAppActivatedPref(isDeviceReady(), getAccessor());
    }

    /**
     * The phone's id changed since IB Key was enabled: the key must be recovered before it answers.
     */
    public boolean isResetRequired() {
        return IbKeyClient.readAppActivatedPref(isDeviceReady(), getAccessor()) && getApi().checkUuidStatus(isDeviceReady());
    }

    public String getSeamlessChallenge() {
        return seamlessChallenge;
    }

    public void authenticate(String pin, String challenge) {
        isStateReady();
        new AuthenticateAction(getApi(), pin, challenge, Logger.isEqual(challenge, seamlessChallenge) ? seamlessVerifier : null, new AuthenticateAction.AuthCallback() {
            @Override
            public void onResult(AuthenticateAction.AuthResult result) {
                lastPasscode = result.getPasscode();
                pendingAuth.set(result);
                notifyListener();
            }
        }).start();
    }

    /**
     * Fetches the challenge of the seamless login that a push announced at arrivalTime.
     */
    public void startSeamless(final String url, final long arrivalTime) {
        isStateReady();
        new Thread("StartSeamless") {
            @Override
            public void run() {
                getApi().syncServerTime(isDeviceReady(), url, new Date(arrivalTime), new SeamlessCallback() {
                    @Override
                    public void onChallenge(String challenge, String verifier) {
                        seamlessChallenge = challenge;
                        seamlessVerifier = verifier;
                        deliver(pendingSeamlessAuth, new ActionResult());
                    }

                    @Override
                    public void onTwsChallenge(String challenge, String callbackUrl, String verifier, boolean changeDeviceEnabled) {
                        onChallenge(challenge, verifier);
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        deliver(pendingSeamlessAuth, new ActionResult(errorCode));
                    }
                });
            }
        }.start();
    }

    /**
     * Sends the code of the seamless challenge back, which lets the waiting login in. Anything else
     * (an error instead of a code, such as the server's refusal of a wrong PIN) is shown on the
     * screen in front, and ends the seamless login once the user closes it.
     */
    public void completeSeamless(final String passcode) {
        final boolean answer = seamlessChallenge != null && passcode != null && passcode.equals(lastPasscode);
        seamlessChallenge = null;
        if (!answer) {
            Activity activity = ServiceLocator.getActivity();
            if (activity == null) {
                deliver(pendingSeamlessLogin, new ActionResult());
                return;
            }
            ViewUtils.createAlertBuilder(activity).setTitle(R.string.IBKEY_ERROR_TITLE).setMessage(passcode).setPositiveButton(R.string.OK, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            deliver(pendingSeamlessLogin, new ActionResult());
                        }
                    }).show();
            return;
        }
        new Thread("CompleteSeamless") {
            @Override
            public void run() {
                getApi().updateUuid(isDeviceReady(), passcode, new StatusCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        deliver(pendingSeamlessLogin, new ActionResult());
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        deliver(pendingSeamlessLogin, new ActionResult(errorCode));
                    }
                });
            }
        }.start();
    }

    private <T extends ActionResult> void deliver(AtomicReference<T> slot, T result) {
        slot.set(result);
        notifyListener();
    }

    private void notifyListener() {
        atws.shared.app.UiThread.post(new NamedRunnable("CredentialModel notify") {
            @Override
            public void run() {
                ChallengeModelListener l = listener;
                if (l != null) {
                    setListener(l);
                } else {
                    log.info("challenge result kept: no listener" + getState());
                }
            }
        });
    }

    /**
     * Checks of what the user types on the challenge screen.
     */
    public class Validator {
        public IbKeyValidationResult validatePin(String pin) {
            return getSettings().validatePin(pin);
        }

        /**
         * A challenge is the six or more digits the login page shows (spaces allowed).
         */
        public IbKeyValidationResult validateChallenge(String challenge) {
            String digits = challenge == null ? "" : challenge.replace(" ", "");
            return digits.matches("\\d{6,}") ? IbKeyValidationResult.SUCCEED : IbKeyValidationResult.ERROR_MIN_LENGTH_SIX;
        }
    }

    /**
     * Values kept in the IB Key preferences of this phone; a null value removes the key.
     */
    public class Storage {
        public String get(String key) {
            return getAccessor().getPrefString(key);
        }

        public void put(String key, String value) {
            if (value == null) {
                getAccessor().removePrefValue(key);
            } else {
                getAccessor().storePrefStringValue(key, value);
            }
        }
    }
}
