package atws.ibkey.model.challenge;

import AlvoVik.ActivateCallback;
import AlvoVik.ErrorCode;
import AlvoVik.IbKeyClient;

import atws.ibkey.model.IbKeyModelBase;

import d.NamedRunnable;

import login.ProtectedString;

/**
 * Answers a challenge with the one-time code of the key this phone keeps under the user's PIN. A
 * PIN that is not the user's gives a code the server refuses.
 */
public class AuthenticateAction extends IbKeyModelBase.IbKeyActionThread {

    interface AuthCallback {
        void onResult(AuthResult result);
    }

    /**
     * The code, or the error when none could be made.
     */
    public static class AuthResult extends IbKeyModelBase.ActionResult {
        private final String passcode;

        AuthResult(String passcode) {
            this.passcode = passcode;
        }

        AuthResult(ErrorCode error) {
            super(error);
            this.passcode = null;
        }

        public String getPasscode() {
            return passcode;
        }

        @Override
        public String toString() {
            return "AuthResult" + (hasError() ? getAction().toString() : "");
        }
    }

    private final ProtectedString pin = new ProtectedString();
    private final ProtectedString challenge = new ProtectedString();
    private final String verifier;
    private final AuthCallback callback;
    private AuthResult result;

    AuthenticateAction(IbKeyClient api, String pin, String challenge, String verifier, AuthCallback callback) {
        super("AuthenticateAction", api);
        this.pin.setProtectedValue(pin);
        this.challenge.setProtectedValue(challenge);
        this.verifier = verifier;
        this.callback = callback;
    }

    @Override
    protected NamedRunnable createNotifier() {
        return new NamedRunnable("AuthenticateAction notify") {
            @Override
            public void run() {
                callback.onResult(result);
            }
        };
    }

    @Override
    protected void execute(IbKeyClient api) {
        api.activate(IbKeyModelBase.isDeviceReady(), true, pin.getProtectedValue(), challenge.getProtectedValue(), verifier, new ActivateCallback() {
            @Override
            public void onResponse(String response) {
                result = new AuthResult(response);
                notifyListener();
            }

            @Override
            public void onError(ErrorCode error) {
                result = new AuthResult(error);
                notifyListener();
            }
        });
    }
}
