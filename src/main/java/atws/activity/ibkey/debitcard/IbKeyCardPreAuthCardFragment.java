/*
 * Shows one debit card with its image, PRN, a pre-authorize button and a switch that disables the
 * card. When the how-much-can-I-spend feature is on, it also shows a panel with the last spend
 * result. User actions go out through CardActionListener. The owner pushes changes back in with
 * setDisabled, setBitmapFragment and onAuthResult, and refreshViews makes the image, disabled
 * label, button and switch match card.isDisabled(). The card and the panel's last message and time
 * are saved in the instance state and restored on recreation.
 */
package atws.activity.ibkey.debitcard;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.widget.PopupWindow;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.ibkey.model.debitcard.CardItem;
import atws.ibkey.model.debitcard.HowMuchCanISpendAction;
import atws.shared.util.ViewUtils;

public class IbKeyCardPreAuthCardFragment extends IbKeyBaseFragment implements HowMuchCanISpendPanel.RefreshListener
{
    /**
     * Bundle keys for the arguments; the card key also holds the card in saved state.
     */
    private static final String CARD_KEY = "IbKeyCardPreAuthCardFragment.card";
    private static final String CARD_TRANSITION_NAME_KEY = "IbKeyCardPreAuthCardFragment.cardTransitionName";
    private static final String HMCIS_STATE_LAST_RESULT = "hmcis.last.amount";
    private static final String HMCIS_STATE_LAST_TIMESTAMP = "hmcis.last.timestamp";
    private BitmapFragment bitmapFragment;
    private ImageView cardImageView;
    private TextView cardDisabledTextView;
    private CardItem card;
    private Button preAuthButton;
    private SwitchCompat disableSwitch;

    private CardActionListener listener;

    @Override
    protected int getTitleRes()
    {
        return R.string.DEBIT_CARD;
    }

    interface CardActionListener
    {
        void onAuthorize();

        void onHowMuchCanISpend();

        void onDisabledChanged(boolean checked);
    }

    public void setListener(CardActionListener listener)
    {
        this.listener = listener;
    }

    public static IbKeyCardPreAuthCardFragment newInstance(CardItem card)
    {
        return newInstance(card, null);
    }

    public static IbKeyCardPreAuthCardFragment newInstance(CardItem card, String cardTransitionName)
    {
        IbKeyCardPreAuthCardFragment ft = new IbKeyCardPreAuthCardFragment();

        final Bundle bundle = new Bundle();
        bundle.putParcelable(CARD_KEY, card);
        if (cardTransitionName != null) {
            bundle.putString(CARD_TRANSITION_NAME_KEY, cardTransitionName);
        }
        ft.setArguments(bundle);
        return ft;
    }

    @Override
    protected void onCreateFragment(Bundle savedInstanceState)
    {
        super.onCreateFragment(savedInstanceState);
        // On first creation the card comes from the arguments. After recreation the saved copy is
        // used, which keeps any disabled change made through setDisabled.
        card = savedInstanceState == null ?
                getArguments().<CardItem>getParcelable(CARD_KEY) : savedInstanceState.<CardItem>getParcelable(CARD_KEY);
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, final ViewGroup group, Bundle savedInstanceState)
    {
        // The feature flag picks the layout here and, in initAuthInfo, decides whether the panel
        // exists, so the two checks must agree.
        final View rootView = inflater.inflate(
                HowMuchCanISpendAction.allowHowMuchCanISpend.isEnabled(true) ?
                        R.layout.ibkey_card_preauth_card_fragment :
                        R.layout.ibkey_card_preauth_card_fragment_original,
                group, false);
        cardImageView = (ImageView) rootView.findViewById(R.id.cardImageView);
        // The transition name is null when the fragment was built with newInstance(card) alone.
        ViewCompat.setTransitionName(cardImageView, getArguments().getString(CARD_TRANSITION_NAME_KEY));

        initAuthInfo(rootView, savedInstanceState);

        ((TextView) rootView.findViewById(R.id.prnTextView)).setText(card.getPrn());
        cardDisabledTextView = (TextView) rootView.findViewById(R.id.cardDisabledTextView);
        preAuthButton = (Button) rootView.findViewById(R.id.preAuthButton);
        preAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (listener != null) {
                    listener.onAuthorize();
                }
            }
        });

        final View disableRowView = rootView.findViewById(R.id.disableRow);
        disableSwitch = (SwitchCompat) disableRowView.findViewById(R.id.disableSwitch);
        disableRowView.findViewById(R.id.disableRowHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The hint is shown as a focusable popup anchored below the help icon.
                PopupWindow popup = new PopupWindow(v.getContext(), null, R.attr.popupMenuStyle);
                popup.setFocusable(true);
                TextView popupText = (TextView) LayoutInflater.from(group.getContext()).inflate(R.layout.hint_popup, null);
                popupText.setText(R.string.IBKEY_DEBITCARD_DISBALE_CARD_HINT);
                popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setContentView(popupText);
                popup.showAsDropDown(v);
            }
        });
        disableRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Tapping anywhere on the row toggles the switch, which fires the listener below.
                disableSwitch.toggle();
            }
        });
        disableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only a switch position that differs from the card is reported, so refreshViews
                // moving the switch to match the card fires nothing. The card itself changes only
                // when setDisabled is called.
                if (isChecked != card.isDisabled()) {
                    listener.onDisabledChanged(isChecked);
                }
            }
        });

        refreshViews();

        return rootView;
    }

    @Override
    protected void saveInstanceState(Bundle outState)
    {
        super.saveInstanceState(outState);
        outState.putParcelable(CARD_KEY, card);
        // authInfo is null when the feature is off, and then nothing is saved for the panel.
        if (authInfo != null) {
            outState.putString(HMCIS_STATE_LAST_RESULT, authInfo.getUpdatedMessage());
            outState.putLong(HMCIS_STATE_LAST_TIMESTAMP, authInfo.getUpdatedTime());
        }
    }

    private HowMuchCanISpendPanel authInfo;

    private void initAuthInfo(View rootView, Bundle savedInstanceState)
    {
        if (HowMuchCanISpendAction.allowHowMuchCanISpend.isEnabled(true)) {
            String savedMessage = null;
            // With nothing to restore, the panel starts with no message and time 0.
            long savedTime = 0;
            if (savedInstanceState != null) {
                savedMessage = savedInstanceState.getString(HMCIS_STATE_LAST_RESULT);
                savedTime = savedInstanceState.getLong(HMCIS_STATE_LAST_TIMESTAMP, 0);
            } else if (authInfo != null) {
                savedMessage = authInfo.getUpdatedMessage();
                savedTime = authInfo.getUpdatedTime();
            }
            authInfo = new HowMuchCanISpendPanel(rootView, savedMessage, savedTime, this);
        }
    }

    private void refreshViews()
    {
        // The image stays unset until a BitmapFragment is given; setBitmapFragment fills it in at
        // that point.
        if (bitmapFragment != null) {
            cardImageView.setImageBitmap(card.isDisabled() ?
                    bitmapFragment.getLockedBitmap() :
                    bitmapFragment.getSourceBitmap());
        }
        ViewUtils.setVisible(cardDisabledTextView, card.isDisabled());
        preAuthButton.setEnabled(!card.isDisabled());
        // This guard skips setChecked when the switch already matches the card.
        if (disableSwitch.isChecked() != card.isDisabled()) {
            disableSwitch.setChecked(card.isDisabled());
        }
    }

    public void setDisabled(boolean disabled)
    {
        card.setDisabled(disabled);
        // Before the view exists, only the card is updated; createFragmentView applies the state
        // later through refreshViews.
        if (getView() != null) {
            refreshViews();
        }
    }

    public void setBitmapFragment(BitmapFragment bitmapFragment)
    {
        this.bitmapFragment = bitmapFragment;
        // Makes the same image choice as refreshViews, applied at once if the view already exists.
        if (cardImageView != null) {
            cardImageView.setImageBitmap(card.isDisabled() ?
                    this.bitmapFragment.getLockedBitmap() :
                    this.bitmapFragment.getSourceBitmap());
        }
    }

    @Override
    protected void onPauseAuth()
    {
        if (authInfo != null) {
            // Stops the panel's timer while the fragment is paused.
            authInfo.stopTimer();
        }
    }

    public void onAuthResult(HowMuchCanISpendAction.HowMuchCanISpendResult result)
    {
        if (authInfo != null) {
            // Results arriving while the feature is off are dropped.
            authInfo.update(result);
        }
    }

    /**
     * A refresh request from the panel asks the listener how much the card can spend.
     */
    @Override
    public void onRefresh()
    {
        if (listener != null) {
            listener.onHowMuchCanISpend();
        }
    }
}
