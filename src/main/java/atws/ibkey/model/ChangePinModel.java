/*
 * Changes the IB Key PIN on a background thread and hands the outcome to a UI listener. changePin
 * starts a ChangePinAction, which calls changePin2 on the client. The client callback stores an
 * ActionResult in pendingResult and posts the thread's notifier to the UI thread, where the
 * model's notifyListener passes the result to the current listener and clears it. setListener
 * delivers any result that finished while no listener was attached, so each result is handed out
 * at most once.
 */
package atws.ibkey.model;

import AlvoVik.ErrorCode;
import AlvoVik.IbKeyClient;
import AlvoVik.StatusCallback;

import atws.ibkey.model.listeners.ResultListener;

import d.NamedRunnable;

import login.ProtectedString;

import java.util.concurrent.atomic.AtomicReference;

public class ChangePinModel extends IbKeyModelBase {

    /**
     * Returned by getName, which the base class calls while building its log tag, before this
     * model's constructor body runs.
     */
    public static String typeId = registerId("CHP");
    private ResultListener listener;
    /**
     * Written on the client callback thread and consumed on the UI thread; getAndSet(null) keeps
     * one result from reaching the listener twice, and a newer result replaces an undelivered
     * older one.
     */
    private AtomicReference<ActionResult> pendingResult = new AtomicReference<ActionResult>();

    ChangePinModel(IbKeyModelRegistry ibKeyModelRegistry, String actionName) {
        super(ibKeyModelRegistry, actionName);
    }

    @Override
    protected String getName() {
        return typeId;
    }

    public void changePin(String currentPin, String newPin, String verifyPin, final String sessionToken) {
        isStateReady();
        new ChangePinAction(getApi(), currentPin, newPin, verifyPin, sessionToken).start();
    }

    /**
     * A non-null listener immediately receives any waiting result, or null when nothing is
     * waiting, so onResult must accept null.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
        if (listener != null) {
            notifyListener();
        }
    }

    private void notifyListener() {
        // The field is read once so the null check and the call use the same reference; with no
        // listener the result stays in pendingResult and is only logged, until the next
        // setListener delivers it.
        final ResultListener resultHandler = listener;
        if (resultHandler != null) {
            resultHandler.onResult(pendingResult.getAndSet(null));
        } else if (pendingResult.get() != null) {
            log.info("notifyChangePinResultResult skipped due to missing listener" + getState());
        }
    }

    private class ChangePinAction extends IbKeyActionThread {

        private final ProtectedString oldPin = new ProtectedString();
        private final ProtectedString newPin = new ProtectedString();
        private final ProtectedString repeatPin = new ProtectedString();
        private final ProtectedString sessionToken = new ProtectedString();

        /**
         * The plain strings are held in ProtectedString fields from construction until execute
         * runs on the new thread after start().
         */
        ChangePinAction(IbKeyClient api, String oldPin, String newPin, String repeatPin, String sessionToken) {
            super("ChangePinAction", api);
            this.oldPin.setProtectedValue(oldPin);
            this.newPin.setProtectedValue(newPin);
            this.repeatPin.setProtectedValue(repeatPin);
            this.sessionToken.setProtectedValue(sessionToken);
        }

        @Override
        protected final NamedRunnable createNotifier() {
            // Called from the base thread constructor, so the notifier may only use the outer
            // model, not this action's own fields, which are still unset at that point.
            return new NamedRunnable("ChangePinAction notify") {
                @Override
                public void run() {
                    ChangePinModel.this.notifyListener();
                }
            };
        }

        @Override
        protected void execute(IbKeyClient api) {
            log.info("ChangePinAction started", true);
            // onComplete only logs the success flag; it reports an ActionResult with no error once
            // the push-token report to the server calls back, whether that report succeeded or
            // failed.
            final StatusCallback actionCallback = new StatusCallback() {
                @Override
                public void onComplete(boolean success) {
                    log.info("ChangePinAction success() result=" + success, true);
                    final String sessionToken = ChangePinAction.this.sessionToken.getProtectedValue();

                    sendGcmRegistration(sessionToken, new Runnable() {
                        @Override
                        public void run() {
                            deliverResult(new ActionResult());
                        }
                    });
                }

                @Override
                public void onError(final ErrorCode e) {
                    log.info("ChangePinAction fail() error=" + e, true);
                    deliverResult(new ActionResult(e));
                }

                // Storing before notifying lets the notifier find the result; the unqualified
                // notifyListener resolves to the thread's inherited method, which posts the
                // notifier to the UI thread instead of calling the listener on the callback
                // thread.
                private void deliverResult(ActionResult result) {
                    ChangePinModel.this.pendingResult.set(result);
                    notifyListener();
                }
            };

            // The user comes from the stored "IbKeyUser" preference and the uuid from the
            // accessor; the first argument is the base class's isDeviceReady check.
            api.changePin2(isDeviceReady(), getAccessor().getPrefString("IbKeyUser"), getAccessor().getUuid(), oldPin.getProtectedValue(), newPin.getProtectedValue(), actionCallback);
        }
    }
}
