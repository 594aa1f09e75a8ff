/*
 * Base controller for debit-card screens. It holds the selected card and payment, asks for a PIN,
 * and on entry sends either a pre-authorization or a disable/enable request to the DebitCardModel,
 * registering itself as the model's listener first. Results return through onPreauthResult and
 * onDisableResult, which hide progress and show a success or error alert with request codes 11 and
 * 12. For the disable flow it records a back-stack id so handleBack can pop to it later. The card,
 * payment, disabling flag and back-stack id survive recreation through the instance Bundle.
 */
package atws.activity.ibkey.debitcard;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import atws.activity.ibkey.IbKeyAlertFragment;
import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.app.R;
import atws.ibkey.model.debitcard.CardItem;
import atws.ibkey.model.debitcard.DebitCardModel;
import atws.ibkey.model.debitcard.DisableEnableCardAction;
import atws.ibkey.model.debitcard.Payment;
import atws.ibkey.model.debitcard.PreauthorizeAction;
import atws.shared.resources.StringResources;

import com.connection.util.Function;

abstract class IbKeyBaseCardController<M extends DebitCardModel> extends IbKeyFragmentController<M> implements DebitCardModel.DebitCardListener {

    private CardItem card;
    private Payment payment;

    /**
     * True when the PIN prompt is for disabling, false for enabling; passed to the model together
     * with the PIN.
     */
    private boolean disabling;

    // initial back stack entry to return to after the disable card steps
    private int disableBackstackId = -1;

    IbKeyBaseCardController(Bundle savedInstance, IbKeyBaseActivity activity, int requestCode) {
        this(savedInstance, activity, requestCode, null);
    }

    IbKeyBaseCardController(Bundle savedInstance, IbKeyBaseActivity activity, int requestCode, Bundle arguments) {
        super(savedInstance, activity, requestCode, arguments);
        if (savedInstance != null) {
            // Keys must match the ones written in saveState.
            card = (CardItem) savedInstance.getParcelable("IbKeyBaseCardController.card");
            payment = (Payment) savedInstance.getParcelable("IbKeyBaseCardController.payment");
            disabling = savedInstance.getBoolean("IbKeyBaseCardController.disable");
            disableBackstackId = savedInstance.getInt("IbKeyBaseCardController.disableCardBackstackId", disableBackstackId);
        }
    }

    protected CardItem getCard() {
        return card;
    }

    protected Payment getPayment() {
        return payment;
    }

    protected void setCard(CardItem card) {
        this.card = card;
    }

    protected void setPayment(Payment payment) {
        this.payment = payment;
    }

    /**
     * Hook for subclasses, called after a successful disable/enable with the new disabled state
     * and the recorded back-stack id, which may be -1.
     */
    protected void onPinStateChanged(boolean blocked, int tag) {
    }

    protected abstract int getMessageResId();
    protected abstract String formatTimestamp(long time);


    /**
     * Sets this controller as the model's listener before any request so results reach the
     * callbacks below; the model returned by processModel replaces the current one.
     */
    void attachToModel() {
        M model = (M) processModel(getModel(), new Function<M, Boolean>() {
            @Override
            public Boolean apply(M model) {
                model.setListener(IbKeyBaseCardController.this);
                return true;
            }
        });
        setModel(model);
    }

    @Override
    protected void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putParcelable("IbKeyBaseCardController.card", card);
        outState.putParcelable("IbKeyBaseCardController.payment", payment);
        outState.putBoolean("IbKeyBaseCardController.disable", disabling);
        outState.putInt("IbKeyBaseCardController.disableCardBackstackId", disableBackstackId);
    }

    @Override
    public boolean handleBack() {
        boolean result = true;
        // 12 is the request code of the disable/enable alert.
        if (getRequestCode() == 12) {
            if (disableBackstackId >= 0) {
                // The inclusive flag also removes the recorded entry; resetting to -1 makes a
                // later back press pop nothing.
                getFragmentManager().popBackStack(disableBackstackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                disableBackstackId = -1;
            }
        } else {
            result = super.handleBack();
        }
        return result;
    }

    @Override
    protected IbKeyBasePinFragment createPinFragment(int id, int titleRes, int submitRes, int buttonBackgroundRes) {
        IbKeyBasePinFragment pinFragment;
        switch (id) {
            // PIN id 1 is pre-authorization; the payment must already be set, and the fragment
            // shows e.g. "100 USD" and the merchant.
            case 1:
                Payment payment = getPayment();
                pinFragment = IbKeyCardPreAuthPinFragment.newInstance(titleRes, submitRes, payment.getAmount() + " " + payment.getCurrency(), payment.getMerchant());
                break;
            default:
                pinFragment = super.createPinFragment(id, titleRes, submitRes, buttonBackgroundRes);
                break;
        }
        return pinFragment;
    }

    void promptPin(boolean disable) {
        disabling = disable;

        int titleId = disabling ? R.string.IBKEY_DEBITCARD_PLEASE_ENTER_PIN_DISABLE : R.string.IBKEY_DEBITCARD_PLEASE_ENTER_PIN_ENABLE;
        int submitId = disabling ? R.string.IBKEY_DEBITCARD_DISABLE_CARD : R.string.IBKEY_DEBITCARD_ENABLE_CARD;

        // PIN id 2 selects the disable/enable branch in onPinEntered.
        requestPin(2, true, titleId, submitId, true, null);
    }

    @Override
    protected void onPinEntered(int id, int backstackId, String pin) {
        switch (id) {
            case 1:
                // Ignores a second PIN submission while a request is still shown as in progress,
                // as happens on fast repeated taps.
                if (isNotInProgress()) {
                    attachToModel();
                    ((DebitCardModel) getModel()).preauthorizeDebitCard(getCard().getPrn(), getPayment(), pin);
                } else {
                    logger.warning("IbKeyBaseCardController.onRequestPinResult() for PreAuth. ignored - progressFragment exist. fast clicks?");
                }
                break;
            case 2:
                if (isNotInProgress()) {
                    // Keeps the PIN screen's back-stack entry so the flow can later pop back past
                    // it.
                    disableBackstackId = backstackId;
                    attachToModel();
                    ((DebitCardModel) getModel()).disableEnableCard(card.getPrn(), pin, disabling);
                } else {
                    logger.warning("IbKeyBaseCardController.onRequestPinResult() for Disable Card ignored - progressFragment exist. fast clicks?");
                }
                break;
            default:
                logger.error("Unexpected PIN request id = " + id + " arrived.");
                break;
        }
    }

    @Override
    public void onPositive(int requestCode) {
        // 11 and 12 are the result alerts shown below; confirming them navigates back.
        if (requestCode == 11 || requestCode == 12) {
            getActivity().onBackPressed();
        } else {
            super.onPositive(requestCode);
        }
    }

    @Override
    public void onPreauthResult(PreauthorizeAction.PreauthorizeResult result) {
        // A null result is ignored and the progress stays visible.
        if (result != null) {
            hideProgress();
            if (result.isFailed()) {
                showErrorAlert(result.getError(), 11, true);
            } else {
                showAlert(
                        11,
                        true,
                        StringResources.getString(getMessageResId()),
                        formatTimestamp(result.getExpirationTime()),
                        IbKeyAlertFragment.successImage(),
                        R.string.DONE,
                        0);
            }
        }
    }

    @Override
    public void onDisableResult(DisableEnableCardAction.DisableEnableCardResult result) {
        if (result != null) {
            hideProgress();
            if (result.isFailed()) {
                // showErrorAlert returns the alert's back-stack id, used as the return point only
                // when none was recorded from the PIN step.
                int backstackId = showErrorAlert(result.getError(), 12, true);
                
                // if we get error on first step - get ID for return
                if (disableBackstackId < 0) {
                    disableBackstackId = backstackId;
                }
            } else {
                CardItem card = getCard();
                // Changes the held card object itself, so other holders of the same CardItem see
                // the new state.
                card.setDisabled(result.isDisabled());

                onPinStateChanged(result.isDisabled(), disableBackstackId);
                // Cleared after the hook receives it, so the next flow starts fresh.
                disableBackstackId = -1;
            }
        }
    }
}
