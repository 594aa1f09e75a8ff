/*
 * Submits identity details for a PIN reset on a background thread and delivers the outcome to a UI
 * listener. verifyCustomer starts a CustomerVerificationAction, which passes its four values to
 * requestPinReset on the client. The client callback stores an ActionResult in pendingResult and
 * posts the thread's notifier, which runs the model's notifyListener on the UI thread; that hands
 * the result to the listener and clears it. A result that arrives before any listener is attached
 * waits in pendingResult until setListener delivers it.
 */
package atws.ibkey.model;

import AlvoVik.ErrorCode;
import AlvoVik.IbKeyClient;
import AlvoVik.StatusCallback;

import d.NamedRunnable;

import login.ProtectedString;

import java.util.concurrent.atomic.AtomicReference;

public class CustomerVerificationModel extends IbKeyModelBase {

    /**
     * Returned by getName, which the base class calls while building its log tag, before this
     * model's constructor body runs.
     */
    public static final String typeId = registerId("CV");
    private CustomerVerificationListener listener;
    /**
     * Holds at most one finished result; set on the client callback thread and taken with
     * getAndSet(null) on the UI thread, so each result reaches the listener once and a newer one
     * replaces an undelivered older one.
     */
    private AtomicReference<ActionResult> pendingResult = new AtomicReference<ActionResult>();

    CustomerVerificationModel(IbKeyModelRegistry ibKeyModelRegistry, String actionName) {
        super(ibKeyModelRegistry, actionName);
    }

    @Override
    protected String getName() {
        return typeId;
    }

    /**
     * A non-null listener immediately receives any waiting result, or null when none is waiting.
     */
    public void setListener(CustomerVerificationListener listener) {
        this.listener = listener;
        if (listener != null) {
            notifyListener();
        }
    }

    private void notifyListener() {
        // The field is read once so the check and the call use the same reference; with no
        // listener the result is left waiting and the skip is only logged.
        final CustomerVerificationListener listener = this.listener;
        if (listener != null) {
            listener.onResult(pendingResult.getAndSet(null));
        } else if (pendingResult.get() != null) {
            log.info("notifyCustomerVerificationResultResult skipped due to missing listener" + getState());
        }
    }

    /**
     * The four values reach requestPinReset in this order: username, last4SSN, dateOfBirth,
     * question.
     */
    public void verifyCustomer(String username, String last4SSN, String dateOfBirth, String question) {
        isStateReady();
        new CustomerVerificationAction(getApi(), username, last4SSN, dateOfBirth, question).start();
    }
    private class CustomerVerificationAction extends IbKeyActionThread {

        private final ProtectedString firstValue = new ProtectedString();
        private final ProtectedString secondValue = new ProtectedString();
        private final ProtectedString thirdValue = new ProtectedString();
        private final ProtectedString fourthValue = new ProtectedString();

        /**
         * firstValue to fourthValue hold the verifyCustomer arguments in call order, wrapped in
         * ProtectedString until execute runs on the new thread.
         */
        CustomerVerificationAction(IbKeyClient api, String firstValue, String secondValue, String thirdValue, String fourthValue) {
            super("CustomerVerificationAction", api);
            this.firstValue.setProtectedValue(firstValue);
            this.secondValue.setProtectedValue(secondValue);
            this.thirdValue.setProtectedValue(thirdValue);
            this.fourthValue.setProtectedValue(fourthValue);
        }

        @Override
        protected final NamedRunnable createNotifier() {
            return new NamedRunnable("CustomerVerificationAction notify") {
                @Override
                public void run() {
                    CustomerVerificationModel.this.notifyListener();
                }
            };
        }

        @Override
        protected void execute(IbKeyClient api) {
            log.info("CustomerVerificationAction started", true);

            // Success and error both go through deliverResult; the success flag is only logged,
            // and a completion yields an ActionResult with no error.
            final StatusCallback actionCallback = new StatusCallback() {
                @Override
                public void onComplete(boolean success) {
                    log.info("***customerVerification() success***  result=" + success, true);
                    deliverResult(new ActionResult());
                }

                @Override
                public void onError(final ErrorCode e) {
                    log.info("***customerVerification fail() error=" + e, true);
                    deliverResult(new ActionResult(e));
                }

                // The unqualified notifyListener resolves to the thread's inherited method, which
                // posts the notifier to the UI thread rather than calling the listener on the
                // callback thread.
                private void deliverResult(ActionResult result) {
                    CustomerVerificationModel.this.pendingResult.set(result);
                    notifyListener();
                }
            };

            api.requestPinReset(
                    isDeviceReady(),
                    firstValue.getProtectedValue(), secondValue.getProtectedValue(),
                    thirdValue.getProtectedValue(), fourthValue.getProtectedValue(),
                    actionCallback);
        }
    }
    /**
     * onResult receives null when setListener attaches with nothing waiting; a result whose
     * hasError is true carries the client's error code.
     */
    public interface CustomerVerificationListener {
        void onResult(ActionResult res);
    }

}
