/*
 * Sends one lock or unlock request for a debit card through the IB Key client on an action thread
 * and reports the outcome to a DisableEnableCardCallback. execute submits the PIN request with the
 * card prn and the enable flag. The status callback turns success or error into a
 * DisableEnableCardResult, passes it to onResult and then calls notifyListener. The notifier built
 * by createNotifier then calls onComplete.
 */
package atws.ibkey.model.debitcard;

import AlvoVik.ErrorCode;
import AlvoVik.IbKeyClient;
import AlvoVik.StatusCallback;

import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyModelBase.IbKeyActionThread;

import com.connection.context.ConnectionContext;

import utils.AppLogger;

import login.ProtectedString;

import thread.Notifier;

public class DisableEnableCardAction extends IbKeyActionThread {

    /**
     * getCardNumber supplies only the log prefix; onResult is called from the API callback, and
     * onComplete is called later from the notifier.
     */
    interface DisableEnableCardCallback {

        String getCardNumber();

        void onResult(DisableEnableCardResult result);

        void onComplete();
    }

    public static class DisableEnableCardResult extends IbKeyModelBase.ActionResult {

        private final String prn;
        private final boolean enabled;

        public String getPrn() {
            return prn;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isDisabled() {
            return !enabled;
        }

        DisableEnableCardResult(String prn, boolean enabled) {
            this.prn = prn;
            this.enabled = enabled;
        }

        /**
         * For a failed request, prn is null and enabled is false, so these fields alone cannot
         * tell a failure from a locked card.
         */
        DisableEnableCardResult(ErrorCode error) {
            super(error);
            this.prn = null;
            this.enabled = false;
        }

    }

    private final boolean enable;
    private final String prn;
    /**
     * Holds the request string until execute reads it for submitPin.
     */
    private final ProtectedString requestBuilder = new ProtectedString();
    private final DisableEnableCardCallback callback;
    private final AppLogger logger;

    DisableEnableCardAction(IbKeyClient api, String prn, String requestBuilder, boolean enable, DisableEnableCardCallback callback) {
        super("DisableEnableCardAction", api);
        this.enable = enable;
        this.prn = prn;
        this.requestBuilder.setProtectedValue(requestBuilder);
        this.callback = callback;
        // Calls the callback during construction, so the callback must be non-null.
        logger = new AppLogger(callback.getCardNumber() + " IBK:");
    }

    @Override
    protected Notifier createNotifier() {
        return new Notifier("DisableEnableCardAction notify") {
            @Override
            public void run() {
                callback.onComplete();
            }
        };
    }

    @Override
    protected void execute(IbKeyClient api) {

        StatusCallback statusCallback = new StatusCallback() {

            @Override
            public void onComplete(boolean result) {
                logger.info("***debitCardLockOrUnlock() success; result=" + result);
                DisableEnableCardResult actionResult = new DisableEnableCardResult(prn, !enable);
                notifyResult(actionResult);
            }

            @Override
            public void onError(ErrorCode error) {
                logger.error("***debitCardLockOrUnlock.fail(); error=" + error.getCode() + ":" + error.getMessage());
                DisableEnableCardResult actionResult = new DisableEnableCardResult(error);
                notifyResult(actionResult);
            }

            private void notifyResult(DisableEnableCardResult canSpendResult) {
                callback.onResult(canSpendResult);
                // onResult runs first, so the pending result is already stored when completion is
                // signalled.
                notifyListener();
            }
        };
        api.submitPin(ConnectionContext.current(), requestBuilder.getProtectedValue(), prn, enable, statusCallback);
    }
}
