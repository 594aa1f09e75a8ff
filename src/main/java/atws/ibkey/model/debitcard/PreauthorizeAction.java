/*
 * Asks the IB Key client to authorize a debit card payment with a PIN request on an action thread,
 * and reports when the authorization expires. execute unpacks the Payment into method, id, code
 * and extra, submits them with the card number and the protected request string, and turns the
 * reply into a PreauthorizeResult. The result reaches the callback's onResult before
 * notifyListener runs. The notifier from createNotifier then calls onComplete, which the model
 * uses to hand the result to its listener.
 */
package atws.ibkey.model.debitcard;

import AlvoVik.ActivationMethod;
import AlvoVik.BooleanStringCallback;
import AlvoVik.ErrorCode;
import AlvoVik.IbKeyClient;

import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyModelBase.IbKeyActionThread;

import com.connection.context.ConnectionContext;

import utils.AppLogger;

import login.ProtectedString;

import thread.Notifier;

public class PreauthorizeAction extends IbKeyActionThread {

    interface PreauthorizeCallback {

        String getCardNumber();

        void onResult(PreauthorizeResult result);

        void onComplete();
    }

    public static class PreauthorizeResult extends IbKeyModelBase.ActionResult {

        /**
         * Set to -1 both for an unparsable reply and for an error result, so this value alone
         * cannot tell the two apart.
         */
        private final long expirationTime;

        public long getExpirationTime() {
            return expirationTime;
        }

        PreauthorizeResult(long expirationTime) {
            this.expirationTime = expirationTime;
        }

        PreauthorizeResult(ErrorCode error) {
            super(error);
            this.expirationTime = -1;
        }
    }

    private final Payment payment;
    private final String cardNumber;
    private final ProtectedString requestBuilder = new ProtectedString();
    private final PreauthorizeCallback callback;
    private final AppLogger logger;

    PreauthorizeAction(IbKeyClient api, String cardNumber, Payment payment, String requestBuilder, PreauthorizeCallback callback) {
        super("PreauthorizeAction", api);
        this.cardNumber = cardNumber;
        this.payment = payment;
        this.requestBuilder.setProtectedValue(requestBuilder);
        this.callback = callback;
        logger = new AppLogger(callback.getCardNumber() + " IBK:");
    }

    @Override
    protected final Notifier createNotifier() {
        return new Notifier("PreauthorizeAction notify") {
            @Override
            public void run() {
                callback.onComplete();
            }
        };
    }

    @Override
    protected void execute(IbKeyClient api) {
        logger.info("PreauthorizeAction started", true);

        // Under Payment's mapping, id, code and extra are the currency, amount and merchant; the
        // model passes the Payment through unchanged.
        ActivationMethod method = payment.getActivationMethod();
        String id = payment.getId();
        String vcode = payment.getCode();
        String data = payment.getExtra();

        BooleanStringCallback answerCallback = new BooleanStringCallback() {

            @Override
            public void onBooleanString(boolean result, String string) {
                logger.info("***preauthorizeDebitCard() success; result=" + result + "; expiration=" + string);
                // A missing or non-numeric expiration string is stored as -1.
                long expirationTime;
                try {
                    expirationTime = Long.parseLong(string);
                } catch (NumberFormatException e) {
                    logger.error("***preauthorizeDebitCard() unparsable expiration=" + string);
                    expirationTime = -1;
                }
                // The reply's boolean is only logged; the result holds just the parsed time.
                PreauthorizeResult actionResult = new PreauthorizeResult(expirationTime);
                notifyResult(actionResult);
            }

            @Override
            public void onError(ErrorCode error) {
                logger.error("***preauthorizeDebitCard() fail; error=" + error.getCode() + ":" + error.getMessage());
                PreauthorizeResult actionResult = new PreauthorizeResult(error);
                notifyResult(actionResult);
            }

            private void notifyResult(PreauthorizeResult result) {
                callback.onResult(result);
                notifyListener();
            }
        };
        api.authorizeWithPin(ConnectionContext.current(), id, vcode, cardNumber, method, data, requestBuilder.getProtectedValue(), answerCallback);
    }
}
