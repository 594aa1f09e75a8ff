/*
 * Runs the card pre-authorization flow. A single card is shown at once, and several cards get a
 * list to pick from. From the card screen the user can authorize an amount, disable or re-enable
 * the card, or ask how much can be spent. A BitmapFragment tagged "bitmap" is found or created and
 * handed to the list and card fragments, so they share card images. On restore, the fragments are
 * found again by their tags and their listeners are reattached. backstackId tracks the
 * how-much-can-I-spend screens so they can be popped together.
 */
package atws.activity.ibkey.debitcard;

import AlvoVik.ActivationMethod;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.transition.Slide;
import android.transition.TransitionInflater;
import android.view.View;

import utils.TimeFormatter;

import atws.activity.ibkey.IbKeyAlertFragment;
import atws.activity.ibkey.IbKeyBaseActivity;
import atws.app.R;
import atws.ibkey.IbKeyValidationResult;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.debitcard.CardItem;
import atws.ibkey.model.debitcard.CardsModel;
import atws.ibkey.model.debitcard.DebitCardModel;
import atws.ibkey.model.debitcard.HowMuchCanISpendAction;
import atws.ibkey.model.debitcard.Merchant;
import atws.ibkey.model.debitcard.Payment;
import atws.shared.resources.StringResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class CardPreAuthController extends IbKeyBaseCardController implements IbKeyAlertFragment.IbKeyAlertListener, IbKeyCardPreAuthCardFragment.CardActionListener, IbKeyCardPreAuthListFragment.CardClickListener, IbKeyCardPreAuthSelectAmountFragment.OnAmountSelectedListener {
    private IbKeyCardPreAuthListFragment listFragment;
    private IbKeyCardPreAuthCardFragment cardFragment;
    private IbKeyCardPreAuthSelectAmountFragment selectAmountFragment;

    /**
     * Set to the PIN screen's container id in onPinEntered, or to the error result's id in
     * onHowMuchResult; reset to -1 after each pop.
     */
    private int backstackId = -1; // back stack id of the HMCIS result
    private BitmapFragment bitmapFragment;

    @Override
    protected String getTag(){
        return CardsModel.cardType;
    }

    @Override
    protected IbKeyModelBase createModel() {
        return getCardModel();
    }

    protected CardsModel getCardModel() {
        return getModelProvider().cardsModel(getAccountId());
    }

    @Override
    protected void registerListener() {
        ((CardsModel) getModel()).setListener(this);
    }

    @Override
    protected void unregisterListener() {
        ((CardsModel) getModel()).setListener((DebitCardModel.DebitCardListener) null);
    }

    @Override
    protected int getMessageResId() {
        return R.string.IBKEY_DEBITCARD_PRE_AUTHORIZATION_RECEIVED;
    }

    /**
     * delta is the time left until the given moment. When TimeFormatter.format returns null for
     * it, the text falls back to an absolute date, formatted with SimpleDateFormat's default
     * pattern for the default locale.
     */
    @Override
    protected String formatTimestamp(long time) {
        long delta = time - System.currentTimeMillis();

        String period = TimeFormatter.format(delta);
        if (period != null)
            return StringResources.getString(R.string.IBKEY_DEBITCARD_PREAUTHORIZE_SUCCESS_PERIOD, period);
        return StringResources.getString(R.string.IBKEY_DEBITCARD_PREAUTHORIZE_SUCCESS_DATE, new SimpleDateFormat().format(new Date(time)));
    }



    CardPreAuthController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        super(savedInstanceState, activity, containerId);
        log.debug("IbKeyCardPreAuthController<>");

        // The bitmap fragment is added without a container and retained, so its instance outlives
        // configuration changes; it is only created when none is found under its tag.
        final FragmentManager mgr = getFragmentManager();
        bitmapFragment = (BitmapFragment) mgr.findFragmentByTag("bitmap");
        if (bitmapFragment == null) {
            bitmapFragment = new BitmapFragment();
            bitmapFragment.setRetainInstance(true);
            mgr.beginTransaction()
               .add(bitmapFragment, "bitmap")
               .commit();
        }
        // A fresh start builds the first screen. A restore only reads backstackId and reconnects
        // fragments that still exist.
        if (savedInstanceState == null) {
            showInitialFragment();
            getBaseFragment().getTitleView().setVisibility(View.VISIBLE);
            backstackId = -1;
        } else {
            // The key must match the one written in saveState; -1 is used when it is missing.
            backstackId = savedInstanceState.getInt("IbKeyCardPreAuthController.hmcisBackstackId", -1);

            listFragment = (IbKeyCardPreAuthListFragment) mgr.findFragmentByTag("list");
            if (listFragment != null)
                bindListFragment();

            cardFragment = (IbKeyCardPreAuthCardFragment) mgr.findFragmentByTag("card");
            if (cardFragment != null) {
                cardFragment.setListener(this);
                cardFragment.setBitmapFragment(bitmapFragment);
            }
            selectAmountFragment = (IbKeyCardPreAuthSelectAmountFragment) mgr.findFragmentByTag( "select_amount");
            if (selectAmountFragment != null) {
                selectAmountFragment.setListener(this);
            }
        }
    }

    @Override
    protected void saveState(Bundle out) {
        super.saveState(out);

        out.putInt("IbKeyCardPreAuthController.hmcisBackstackId", backstackId);
    }

    @Override
    public boolean handleBack()
    {
        boolean res = true;
        // State 11 pops the "select_amount" entry and everything above it. State 13 pops the
        // recorded how-much-can-I-spend entries if there are any. Both cases return true, so back
        // is consumed even when nothing was recorded.
        switch (getState()) {
            case 11:
                getFragmentManager().popBackStack("select_amount", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case 13:
                if (backstackId >= 0) {
                    getFragmentManager().popBackStack(backstackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    backstackId = -1;
                }
                break;
            default:
                res = super.handleBack();
        }
        return res;
    }

    @Override
    public void onPositive(int messageId) {
        // 13 is also the id onHowMuchResult passes to showResultFragment for an error, so the
        // positive button acts like a back press there.
        if (messageId == 13)
            getActivity().onBackPressed();
        else
            super.onPositive(messageId);
    }

    /**
     * Requires listFragment to be set. The card items are read fresh from the model each time.
     */
    private void bindListFragment() {
        listFragment.setCards(((CardsModel) getModel()).getCardItems());
        listFragment.setBitmapFragment(bitmapFragment);
        listFragment.setListener(this);
    }

    private void createListFragment() {
        listFragment = new IbKeyCardPreAuthListFragment();
        bindListFragment();
    }

    private void showSelectAmount(ArrayList<Merchant> merchants) {
        // getCard must already be set. The title joins the localized PRN label, ": " and the
        // card's PRN.
        selectAmountFragment = IbKeyCardPreAuthSelectAmountFragment.newInstance(StringResources.getString(R.string.PRN) + ": " + getCard().getPrn(), merchants);
        selectAmountFragment.setListener(this);
    }

    private void presentSelectAmount(ArrayList<Merchant> merchants){
        showSelectAmount(merchants);
        // The back stack entry is named "select_amount", which handleBack pops inclusively in
        // state 11.
        showFragment(selectAmountFragment, "select_amount", true, "select_amount");
    }

    private void showInitialFragment() {
        // With one card the list is skipped and the card becomes current. Neither first screen
        // goes on the back stack, so back from it falls through to the base handling.
        if (((CardsModel) getModel()).hasSingleCard()) {
            setCard((CardItem) ((CardsModel) getModel()).getCardItems().get(0));
            cardFragment = IbKeyCardPreAuthCardFragment.newInstance(getCard());
            cardFragment.setListener(this);
            cardFragment.setBitmapFragment(bitmapFragment);

            getFragmentManager().beginTransaction()
                                .add(getContainerId(), cardFragment, "card")
                                .commit();
        }
        else {
            createListFragment();
            getFragmentManager().beginTransaction()
                                .add(getContainerId(), listFragment, "list")
                                .commit();
        }
    }

    @Override
    public void onCardClick(CardItem item, View sharedView) {
        setCard(item);
        // The tapped view's transition name is passed on and registered below, so the shared card
        // image animates into the new fragment.
        cardFragment = IbKeyCardPreAuthCardFragment.newInstance(getCard(), ViewCompat.getTransitionName(sharedView));
        cardFragment.setListener(this);
        cardFragment.setBitmapFragment(bitmapFragment);
        cardFragment.setSharedElementEnterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.move));
        // Slide comes from android.transition, which exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cardFragment.setEnterTransition(new Slide());

        // Replacing the list and adding to the back stack lets back return to the list.
        getFragmentManager().beginTransaction()
                .addSharedElement(sharedView, ViewCompat.getTransitionName(sharedView))
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(getContainerId(), cardFragment, "card")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAuthorize(){
        presentSelectAmount(((CardsModel) getModel()).getMerchants());
    }

    @Override
    public void onDisabledChanged(boolean isDisabled) {
        // The toggle's new value is compared with the card's current state. Enabled to disabled
        // asks for confirmation, unless a disable is already in progress. Disabled to enabled goes
        // straight to promptPin(false). An unchanged value does nothing.
        boolean isDisabledOld = getCard().isDisabled();
        if (!isDisabledOld && isDisabled) {
            if (!isDisabling()) {
                showConfirmDialog(StringResources.getString(R.string.IBKEY_DEBITCARD_DISABLE_CARD_),
                    StringResources.getString(R.string.IBKEY_DEBITCARD_DISABLING_CARD_WILL_DENY),
                    StringResources.getString(R.string.IBKEY_DEBITCARD_DISABLE_CARD),
                    StringResources.getString(R.string.CANCEL));
            }
        }
        else if (isDisabledOld && !isDisabled) {
            promptPin(false);
        }
    }

    @Override
    public void onHowMuchCanISpend() {
        // Request tag 5 marks the how-much-can-I-spend PIN, which onPinEntered picks out.
        showPinPrompt(5, true, R.string.IBKEY_DEBITCARD_HMCIS, R.string.SUBMIT, true, null);
    }


    @Override
    protected void onPinEntered(int requestTag, int containerId, String pin) {
        if (requestTag == 5) {
            // Only runs when idle. The PIN screen's container id is kept so the result can pop it.
            // The controller attaches to the model before the request, so the result callback
            // reaches it.
            if (isIdle()) {
                backstackId = containerId;
                attachToModel();
                ((CardsModel) getModel()).howMuchCanISpend(getCard().getPrn(), pin);
            }
            else {
                log.warning("IbKeyCardPreAuthController.onRequestPinResult() for HowMuchCanISpend (Balance) ignored - progressFragment exist. fast clicks?");
            }
        }
        else {
            super.onPinEntered(requestTag, containerId, pin);
        }
    }

    @Override
    public void onAmountSelected(Merchant merchant, int amount, String reference) {
        // The validation result is shown on the amount screen in every case, and only SUCCEED goes
        // on. For example, amount 250 becomes an ONLINE payment with amount "250", the merchant
        // name (or null), and the reference. A PIN prompt with tag 1 follows.
        final IbKeyValidationResult validate = ((CardsModel) getModel()).getSettings().checkAmount(amount);
        selectAmountFragment.setAmountStatus(validate);
        if (validate != IbKeyValidationResult.SUCCEED)
            return;

        setPayment(new Payment(ActivationMethod.ONLINE));
        getPayment().setMerchant(merchant != null ? merchant.getName() : null);
        getPayment().setAmount(Integer.toString(amount));
        getPayment().setReference(reference);
        showPinPrompt(1, true, 0, R.string.IBKEY_DEBITCARD_PRE_AUTHORIZATION_AMOUNT, R.string.IBKEY_DEBITCARD_AUTHORIZE, true, null);
    }

    private void resetCardState() {
        // Turns the toggle back to enabled when the disable confirmation is declined, dismissed or
        // cancelled.
        cardFragment.setDisabled(false);
    }

    @Override
    public void onDialogClick(int messageId, DialogInterface dialog, int button) {
        switch (button) {
            // Confirming the disable asks for the PIN with true, unlike the re-enable path, which
            // passes false.
            case DialogInterface.BUTTON_POSITIVE: {
                promptPin(true);
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE :
                resetCardState();
                break;
            default:
                log.error("non supported: " + button);
        }
    }

    @Override
    public void onDialogDismiss(int messageId, DialogInterface dialog) {
        resetCardState();
    }
    @Override
    public void onDialogCancel(int messageId, DialogInterface dialog) {
        resetCardState();
    }

    @Override
    protected void onPinStateChanged(boolean isDisabled, int containerId) {
        super.onPinStateChanged(isDisabled, containerId);
        // The card screen shows the new state after the base handling. A non-negative containerId
        // pops that entry and everything above it.
        cardFragment.setDisabled(isDisabled);
        if (containerId >= 0) {
            getFragmentManager().popBackStack(containerId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onHowMuchResult(final HowMuchCanISpendAction.HowMuchCanISpendResult howMuchCanISpendResult){
        // A null result is ignored, and the progress indicator stays.
        if (howMuchCanISpendResult != null) {
            hideProgress();

            if (howMuchCanISpendResult.hasError()) {
                final int containerId = showResultFragment(howMuchCanISpendResult.getAction(), 13, true);
                // An earlier recorded entry, such as the PIN screen, is kept, so one pop later
                // removes both it and the error screen.
                if (backstackId < 0)
                    backstackId = containerId;
            } else {
                if (backstackId >= 0) {
                    getFragmentManager().popBackStack(backstackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    backstackId = -1;
                }
                // Before the result reaches the card fragment, the recorded screens are popped so
                // the card is visible again.
                cardFragment.onAuthResult(howMuchCanISpendResult);
            }
        }
    }
}
