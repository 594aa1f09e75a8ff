/*
 * Queries the spendable balance of one debit card through the IB Key client on an action thread
 * and reports a HowMuchCanISpendResult to its callback. execute sends the query with the protected
 * request string. The reply callback builds a success or an error result, hands it to onResult,
 * then calls notifyListener, after which the notifier runs onComplete. Two static debug switches
 * can swap the server's answer for a simulated one.
 */
package atws.ibkey.model.debitcard;

import AlvoVik.ErrorCode;
import AlvoVik.IbKeyClient;
import AlvoVik.IntStringLongCallback;

import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyModelBase.IbKeyActionThread;

import com.connection.context.ConnectionContext;

import utils.AppLogger;
import utils.ConfigFlag;

import login.ProtectedString;

import thread.Notifier;

public class HowMuchCanISpendAction extends IbKeyActionThread {

    /**
     * Named config flag, on by default.
     */
    public static final ConfigFlag allowHowMuchCanISpend = new ConfigFlag("Allow HowMuchCanISpend", true);
    // Debug switches that replace the server response with a simulated one
    public static boolean simulateError = false;
    /**
     * simulateError only affects successful replies and simulateOk only affects errors, so each
     * switch flips one kind of outcome.
     */
    public static boolean simulateOk = false;

    interface HowMuchCanISpendCallback {
        String getCardNumber();

        void onResult(HowMuchCanISpendResult result);

        void onComplete();
    }

    public static class HowMuchCanISpendResult extends IbKeyModelBase.ActionResult {

        private final long timestamp;
        private final String balanceText;

        public long getTimestamp() {
            return timestamp;
        }

        public String getBalanceText() {
            return balanceText;
        }

        /**
         * balanceText joins the string and the number with a space: the simulated reply (99999,
         * "USD", now) gives "USD 99999", and the long is kept as the timestamp.
         */
        HowMuchCanISpendResult(int i, String s, long l) {
            timestamp = l;
            balanceText = s + " " + i;
        }

        /**
         * Error form: timestamp is -1 and balance text is null.
         */
        HowMuchCanISpendResult(ErrorCode error) {
            super(error);
            balanceText = null;
            timestamp = -1;
        }

        @Override
        public String toString() {
            return "HowMuchCanISpendResult";
        }
    }

    private final ProtectedString requestBuilder;
    private final String cardNumber;
    private final HowMuchCanISpendCallback callback;
    private final AppLogger logger;

    HowMuchCanISpendAction(IbKeyClient api, String cardNumber, String requestBuilder, HowMuchCanISpendCallback callback) {
        super("HowMuchCanISpendAction", api);
        this.cardNumber = cardNumber;
        this.requestBuilder = new ProtectedString(requestBuilder);
        this.callback = callback;
        logger = new AppLogger(callback.getCardNumber() + " IBK:");
    }

    @Override
    protected Notifier createNotifier() {
        return new Notifier("HowMuchCanISpendAction notify") {
            @Override
            public void run() {
                callback.onComplete();
            }
        };
    }

    @Override
    protected void execute(IbKeyClient api) {

        IntStringLongCallback balanceCallback = new IntStringLongCallback() {

            @Override
            public void onIntStringLong(int i, String s, long l) {
                logger.info("***checkDCBalance() success");
                // When simulateError is set, a real success is replaced by a generic
                // ErrorCode.ERROR result.
                if (simulateError) {
                    logger.error("simulating error Response");
                    notifyResult(new HowMuchCanISpendResult(ErrorCode.ERROR));
                } else {
                    notifyResult(new HowMuchCanISpendResult(i, s, l));
                }
            }

            @Override
            public void onError(ErrorCode error) {
                logger.error("***checkDCBalance.fail(); error=" + error.getCode() + ":" + error.getMessage());
                if (simulateOk) {
                    logger.error("simulating Ok Response");
                    // The simulated success uses the current time as its timestamp.
                    notifyResult(new HowMuchCanISpendResult(99999, "USD", System.currentTimeMillis()));
                } else {
                    notifyResult(new HowMuchCanISpendResult(error));
                }
            }

            private void notifyResult(HowMuchCanISpendResult result) {
                callback.onResult(result);
                notifyListener();
            }
        };
        // Sends the card number the model received, not the callback's card type, which only names
        // the logger.
        api.queryWithTimestamp(ConnectionContext.current(), requestBuilder.getProtectedValue(), cardNumber, null, balanceCallback);
    }
}
