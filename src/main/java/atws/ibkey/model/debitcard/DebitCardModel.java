/*
 * Base for debit card models that runs preauthorization, lock or unlock, and balance requests as
 * IB Key actions and hands each result to one listener. Each action stores its result in an
 * AtomicReference for that kind from the API callback, then its completion callback delivers and
 * clears it. If no listener is set, the result waits there until setListener is called. Only the
 * latest undelivered result of each kind is kept. Subclasses supply the card type, which doubles
 * as model name and log prefix, and can react to lock results through onDisableResult.
 */
package atws.ibkey.model.debitcard;

import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyModelRegistry;
import atws.ibkey.model.debitcard.DisableEnableCardAction.DisableEnableCardResult;
import atws.ibkey.model.debitcard.HowMuchCanISpendAction.HowMuchCanISpendResult;
import atws.ibkey.model.debitcard.PreauthorizeAction.PreauthorizeResult;

import java.util.concurrent.atomic.AtomicReference;

public abstract class DebitCardModel extends IbKeyModelBase {

    /** Listener IB Key debit card events.
     */
    public interface DebitCardListener {
        /**
         * Each method may receive null, because setListener calls all three even when nothing is
         * pending.
         */
        void onPreauthResult(PreauthorizeResult result);
        void onDisableResult(DisableEnableCardResult result);
        void onHowMuchResult(HowMuchCanISpendResult result);
    }

    /**
     * Written by the action callbacks and cleared by getAndSet in the notify methods, so each
     * stored result is delivered at most once.
     */
    private AtomicReference<PreauthorizeResult> pendingPreauth = new AtomicReference<>();
    private AtomicReference<DisableEnableCardResult> pendingDisable = new AtomicReference<>();
    private AtomicReference<HowMuchCanISpendResult> pendingHowMuch = new AtomicReference<>();
    private DebitCardListener listener;

    DebitCardModel(IbKeyModelRegistry callback, String owner) {
        super(callback, owner);
    }

    protected abstract String getCardType();

    @Override
    protected String getName() {
        return getCardType();
    }

    /**
     * Hook run when a lock or unlock request completes, before the listener is notified; overrides
     * must accept a null result.
     */
    protected void onDisableResult(DisableEnableCardResult result) {}

    public void setListener(DebitCardListener listener) {
        this.listener = listener;
        // Replaying the pending results right away lets a listener attached after a request
        // finished still receive that request's result.
        if (listener != null) {
            notifyPreauthResult();
            notifyDisableResult();
            notifyHowMuchResult();
        }
    }

    private void notifyPreauthResult() {
        DebitCardListener listener = this.listener;
        if (listener != null) {
            // getAndSet consumes the result, so a later setListener does not deliver it again.
            listener.onPreauthResult(pendingPreauth.getAndSet(null));
        } else {
            if (pendingPreauth.get() != null) {
                log.info("notifyAuthorizeDebitCardResult skipped due to missing listener" + getState());
            }
        }
    }

    public void preauthorizeDebitCard(String prn, Payment payment, String requestBuilder) {

        isStateReady();

        // The prn goes to the action as its card number; the callback's getCardNumber returns the
        // card type, which the action uses only for its log prefix.
        PreauthorizeAction preauthorizeAction = new PreauthorizeAction(getApi(), prn, payment, requestBuilder, new PreauthorizeAction.PreauthorizeCallback() {
            @Override
            public String getCardNumber() {
                return getCardType();
            }

            @Override
            public void onResult(PreauthorizeResult result) {
                pendingPreauth.set(result);
            }

            @Override
            public void onComplete() {
                notifyPreauthResult();
            }
        });
        preauthorizeAction.start();
    }

    private void notifyDisableResult() {
        DebitCardListener listener = this.listener;
        if (listener != null) {
            listener.onDisableResult(pendingDisable.getAndSet(null));
        } else {
            if (pendingDisable.get() != null) {
                log.info("notifyDisableResult skipped due to missing listener" + getState());
            }
        }
    }

    public void disableEnableCard(final String prn, String requestBuilder, boolean enable) {

        isStateReady();

        DisableEnableCardAction disableAction = new DisableEnableCardAction(getApi(), prn, requestBuilder, enable, new DisableEnableCardAction.DisableEnableCardCallback() {
            @Override
            public String getCardNumber() {
                return getCardType();
            }

            @Override
            public void onResult(DisableEnableCardResult result) {
                pendingDisable.set(result);
            }

            @Override
            public void onComplete() {
                // The subclass hook runs first with get, leaving the result in place so
                // notifyDisableResult can still hand it over and clear it.
                onDisableResult(pendingDisable.get());
                notifyDisableResult();
            }
        });
        disableAction.start();
    }

    private void notifyHowMuchResult() {
        DebitCardListener listener = this.listener;
        if (listener != null) {
            listener.onHowMuchResult(pendingHowMuch.getAndSet(null));
        } else {
            if (pendingHowMuch.get() != null) {
                log.info("notifyHowMuchCanISpendResult skipped due to missing listener" + getState());
            }
        }
    }

    public void howMuchCanISpend(String cardNumber, String requestBuilder) {

        isStateReady();

        HowMuchCanISpendAction howMuchCanISpendAction = new HowMuchCanISpendAction(getApi(), cardNumber, requestBuilder, new HowMuchCanISpendAction.HowMuchCanISpendCallback() {
            @Override
            public String getCardNumber() {
                return getCardType();
            }

            @Override
            public void onResult(HowMuchCanISpendResult result) {
                pendingHowMuch.set(result);
            }

            @Override
            public void onComplete() {
                notifyHowMuchResult();
            }
        });
        howMuchCanISpendAction.start();
    }
}
