package atws.ibkey.model;

import AlvoVik.ErrorCode;
import AlvoVik.StatusCallback;

import atws.ibkey.model.phone.PhoneResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Recovers IB Key on this phone after its local data was lost: the user logs in, the server sends
 * a code, and the code with the user's PIN brings the key back. Each step ends in onSuccess or
 * onFailure of the listener; a result that arrives while no listener is set waits for the next
 * setListener.
 */
public class RecoveryModel extends IbKeyListenerModel<PhoneResultListener> {

    public static final String tag = registerId("REC");

    private PhoneResultListener listener;
    private final List<ActionResult> pending = new ArrayList<>();

    public RecoveryModel(IbKeyModelRegistry parent, String key) {
        super(parent, key);
    }

    @Override
    protected String getName() {
        return tag;
    }

    @Override
    public void setListener(PhoneResultListener listener) {
        this.listener = listener;
        List<ActionResult> replay;
        synchronized (pending) {
            replay = new ArrayList<>(pending);
            pending.clear();
        }
        for (ActionResult result : replay) {
            deliver(result);
        }
    }

    /**
     * Asks the server to start the recovery of this user.
     */
    protected void startRecovery(String username, String password, StatusCallback callback) {
        getApi().startRecovery2(isDeviceReady(), username, password, callback);
    }

    @Override
    public void login(final String username, final String password) {
        run(new Runnable() {
            @Override
            public void run() {
                startRecovery(username, password, new Done());
            }
        });
    }

    @Override
    public void activate(final String activationCode, final String pin) {
        run(new Runnable() {
            @Override
            public void run() {
                getApi().continueRecovery(isDeviceReady(), activationCode, pin, new Done());
            }
        });
    }

    @Override
    public void notifyResult(String actionAppName, String postActionData) {
        post(new ActionResult());
    }

    @Override
    public void notifyError(String post, String error) {
        post(new ActionResult(ErrorCode.ERROR));
    }

    private void run(Runnable action) {
        isStateReady();
        new Thread(action, getName() + " action").start();
    }

    private void post(final ActionResult result) {
        atws.shared.app.UiThread.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    deliver(result);
                } else {
                    synchronized (pending) {
                        pending.add(result);
                    }
                }
            }
        });
    }

    private void deliver(ActionResult result) {
        if (result.hasError()) {
            listener.onFailure(result);
        } else {
            listener.onSuccess(result);
        }
    }

    private class Done implements StatusCallback {
        @Override
        public void onComplete(boolean success) {
            post(success ? new ActionResult() : new ActionResult(ErrorCode.ERROR));
        }

        @Override
        public void onError(ErrorCode errorCode) {
            post(new ActionResult(errorCode));
        }
    }
}
