/*
 * Handles a pushed pre-authorization for an in-person card payment. The card PRN and payment
 * details arrive as arguments built by createArguments. On first creation they become the current
 * card and payment and are shown in one fragment tagged "PushPreauthTag". The user can authorize
 * with a PIN, deny, or disable the card. The deny alert's negative button and back in states 11 or
 * 12 finish the activity. On restore, only the fragment's listener is reattached.
 */
package atws.activity.ibkey.debitcard;

import AlvoVik.ActivationMethod;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import utils.TimeFormatter;

import atws.activity.ibkey.IbKeyAlertFragment;
import atws.activity.ibkey.IbKeyBaseActivity;
import atws.app.R;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.debitcard.CardItem;
import atws.ibkey.model.debitcard.CardPaymentModel;
import atws.ibkey.model.debitcard.DebitCardModel;
import atws.ibkey.model.debitcard.HowMuchCanISpendAction;
import atws.ibkey.model.debitcard.Payment;
import atws.shared.resources.StringResources;

import java.text.SimpleDateFormat;
import java.util.Date;

class CardPushPreAuthController extends IbKeyBaseCardController implements IbKeyCardPushPreAuthFragment.PushPreAuthListener {
    @Override
    protected String getTag(){
        return CardPaymentModel.paymentType;
    }


    @Override
    protected IbKeyModelBase createModel() {
        return getCardModel();
    }

    protected CardPaymentModel getCardModel() {
        return getModelProvider().cardPaymentModel(getAccountId());
    }

    @Override
    protected void registerListener() {
        ((CardPaymentModel) getModel()).setListener(this);
    }

    @Override
    protected void unregisterListener() {
        ((CardPaymentModel) getModel()).setListener((DebitCardModel.DebitCardListener) null);
    }

    @Override
    protected int getMessageResId() {
        return R.string.IBKEY_DEBITCARD_AUTHORIZATION_SUCCESSFUL;
    }

    @Override
    protected String formatTimestamp(long time) {
        long delta = time - System.currentTimeMillis();

        String period = TimeFormatter.format(delta);
        if (period != null)
            return StringResources.getString(R.string.IBKEY_DEBITCARD_RUN_CARD_AGAIN_PERIOD, period);
        return StringResources.getString(R.string.IBKEY_DEBITCARD_PREAUTHORIZE_SUCCESS_DATE, new SimpleDateFormat().format(new Date(time)));
    }


    /**
     * The keys written here must match those read in the constructor. authId is stored as the
     * payment reference, and the payment is marked IN_PERSON.
     */
    public static Bundle createArguments(String rpm, String merchantName, String amount, String authId) {
        final Bundle ret = new Bundle();
        ret.putString("IbKeyCardPushPreAuthController.rpm", rpm);
        final Payment payment = new Payment(ActivationMethod.IN_PERSON);
        payment.setMerchant(merchantName);
        payment.setReference(authId);
        payment.setAmount(amount);
        ret.putParcelable("IbKeyCardPushPreAuthController.payment", payment);
        return ret;
    }

    CardPushPreAuthController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId, Bundle userArguments) {
        super(savedInstanceState, activity, containerId, userArguments);

        final FragmentManager mgr = getFragmentManager();
        // Arguments are only read on a fresh start. The card is built from the rpm string alone,
        // since no card list is loaded for this flow.
        if (savedInstanceState == null) {
            final CardItem item = new CardItem(getArguments().getString("IbKeyCardPushPreAuthController.rpm"), false);
            setCard(item);
            setPayment((Payment) getArguments().getParcelable("IbKeyCardPushPreAuthController.payment"));

            final IbKeyCardPushPreAuthFragment fr = IbKeyCardPushPreAuthFragment.newInstance(item.getPrn(), getPayment());
            fr.setListener(this);

            mgr.beginTransaction()
                    .add(containerId, fr, "PushPreauthTag")
                    .commit();
        }
        else {
            final IbKeyCardPushPreAuthFragment fr = (IbKeyCardPushPreAuthFragment) mgr.findFragmentByTag("PushPreauthTag");
            if (fr != null)
                fr.setListener(this);
        }
    }

    @Override
    public boolean handleBack() {
        boolean res = true;
        // In states 11 and 12, back closes the whole activity instead of popping a fragment; other
        // states use the base handling.
        switch (getState()) {
            case 11:
            case 12:
                getActivity().finish();
                break;
            default:
                res = super.handleBack();
        }
        return res;
    }

    @Override
    public void onDeny() {
        // Alert id 8 is picked out in onNegative, which finishes the activity.
        showAlert(8,
                StringResources.getString(R.string.IBKEY_DEBITCARD_TRANSACTION_DENIED),
                StringResources.getString(R.string.IBKEY_DEBITCARD_TRANSACTION_DENIED_MSG),
                IbKeyAlertFragment.warningImage(),
                0, R.string.BACK);
    }

    @Override
    public void onAuthorize() {
        // Tag 1 is the same request tag the list flow uses for the amount PIN; this controller
        // does not override the PIN result itself.
        showPinPrompt(1, true, R.string.AUTHORIZE_TRANSACTION, R.string.IBKEY_DEBITCARD_PRE_AUTHORIZATION_AMOUNT, R.string.IBKEY_DEBITCARD_AUTHORIZE, true, null);
    }

    @Override
    public void onDisable() {
        // Ignored while a disable is already in progress, so repeated taps do not stack dialogs.
        if (!isDisabling()) {
            showConfirmDialog(StringResources.getString(R.string.IBKEY_DEBITCARD_DISABLE_CARD_),
                StringResources.getString(R.string.IBKEY_DEBITCARD_DISABLING_CARD_WILL_DENY),
                StringResources.getString(R.string.IBKEY_DEBITCARD_DISABLE_CARD),
                StringResources.getString(R.string.CANCEL));
        }
    }

    @Override
    public void onDialogClick(int messageId, DialogInterface dialog, int button) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE: {
                promptPin(true);
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE :
                // There is no toggle to restore in this flow, so declining does nothing.
                break;
            default:
                log.error("non supported: " + button);
        }
    }

    @Override
    protected void onPinStateChanged(boolean isDisabled, int containerId) {
        // The base handling is not called, and isDisabled and containerId are ignored. A success
        // alert with id 12 and a DONE button is always shown.
        showAlert(12, StringResources.getString(R.string.IBKEY_DEBITCARD_DISABLE_SUCCESS), null, IbKeyAlertFragment.successImage(),
                R.string.DONE, 0);
    }

    @Override
    public void onHowMuchResult(HowMuchCanISpendAction.HowMuchCanISpendResult result) {/* nothing to show for this controller */}

    @Override
    public void onNegative(int messageId) {
        // Only alert 8, the denial notice, finishes the activity; every other id goes to the base
        // handling.
        switch(messageId) {
            case 8:
                getActivity().finish();
                break;
            default:
                super.onNegative(messageId);
        }
    }
}
