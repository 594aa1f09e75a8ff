/*
 * Shows the welcome screen's buttons and reports their clicks to a Listener set by its owner.
 * Which optional buttons appear is a bit mask: 1 the register container, 2 authenticate, 4 debit
 * card and 8 the register badge. It is applied on resume, and at once if the view already exists.
 * The mask and the badge text resource survive recreation through saveState and are read back when
 * the view is created. When Control reports a non-development build the screen gets the full logo
 * and the sign-up, promotion and contact buttons; otherwise it shows the app name and hides them.
 */
package atws.activity.image;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import account2.Control;

import atws.activity.base.BaseActivity;
import atws.activity.ibkey.IbKeyBaseFragment;
import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.LinkOpener;
import atws.shared.util.ViewUtils;

import text.MessageLookup;

public class WelcomeFragment extends IbKeyBaseFragment {

    private View registerContainer;
    private Button registerBadgeButton;
    private View authenticateButton;
    private View debitCardButton;
    private Listener listener;
    /**
     * Bit mask of visible optional buttons; -1 has every bit set, so all of them are shown.
     */
    private int buttonFlags;
    /**
     * String resource for the badge button; 0 keeps the text from the layout.
     */
    private int registerBadgeTextRes;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setButtonFlags(int buttonFlags) {
        this.buttonFlags = buttonFlags;
        // Before the view exists the button fields are null, so the mask is only stored here and
        // applied in onResumeGuarded.
        if (registerContainer != null) {
            updateButtonVisibility();
        }
    }

    private void setVisibleIfFlag(View view, int flag) {
        // A nonzero bitwise AND shows the view. With flags 5 (1|4) the register container and
        // debit card are shown, and authenticate and the badge are hidden.
        final boolean isVisible = (buttonFlags & flag) > 0;
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void updateButtonVisibility() {
        setVisibleIfFlag(registerContainer, 1);
        setVisibleIfFlag(authenticateButton, 2);
        setVisibleIfFlag(debitCardButton, 4);
        setVisibleIfFlag(registerBadgeButton, 8);
    }

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {

    }

    @Override
    protected View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restoring here replaces any mask set with setButtonFlags before the view was
            // created, so callers set the mask after creation to keep it.
            buttonFlags = savedInstanceState.getInt("buttonFlags");
            registerBadgeTextRes = savedInstanceState.getInt("registerBadgeText");
        } else {
            // all buttons enabled
            buttonFlags = -1;
            registerBadgeTextRes = 0;
        }

        View root = inflater.inflate(R.layout.welcome_fragment, container, false);

        ViewStub logoViewStub = root.findViewById(R.id.companyLogoStub);
        View singUpButton = root.findViewById(R.id.signUpButton);
        TextView getPaperAccTextView = root.findViewById(R.id.getPaperAccTextView);
        TextView paperAccDescTextView = root.findViewById(R.id.paperAccDescTextView);
        Button ibButton = root.findViewById(R.id.whyIbButton);
        Button contactUsButton = root.findViewById(R.id.contact_us_button);

        if (!Control.isDevelopmentBuild()) {
            logoViewStub.setLayoutResource(R.layout.welcome_fragment_logo_ib);
            logoViewStub.inflate();

            // Builds the headline from HTML, passing a line break and bold tags as the format
            // arguments.
            getPaperAccTextView.setText(ViewUtils.fromHtml(StringResources.formatString(R.string.GET_IMMEDIATE_ACCESS, "<br/>", "<b>", "</b>")));
            paperAccDescTextView.setText(MessageLookup.replaceTokens(StringResources.getString(R.string.PAPER_TRADING_ACCOUNT_ALLOWS_YOU), new String[]{"${mobileTws}"}));
            ibButton.setText(StringResources.formatString(R.string.WHY_INTERACTIVE_BROKERS, "Acme Brokerage"));

            // Each click handler checks the listener first, so clicks before setListener are
            // ignored.
            singUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPrimaryActionClicked();
                    }
                }
            });
            ibButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSecondaryActionClicked();
                    }
                }
            });
            contactUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contact button opens its help link directly instead of going through the
                    // listener.
                    LinkOpener.openLink(getActivity(), "ibkey://auto_help.html");
                }
            });
        } else {
            // The other logo layout, captioned with the app name; the marketing text and buttons
            // are hidden.
            logoViewStub.setLayoutResource(R.layout.welcome_fragment_logo_wl);
            View logoContainer = logoViewStub.inflate();

            TextView companyName = logoContainer.findViewById(R.id.companyName);
            companyName.setText(Control.getAppName());

            root.findViewById(R.id.companyMotto).setVisibility(View.GONE);
            root.findViewById(R.id.singUpTextView).setVisibility(View.GONE);

            singUpButton.setVisibility(View.GONE);
            getPaperAccTextView.setVisibility(View.GONE);
            paperAccDescTextView.setVisibility(View.GONE);
            ibButton.setVisibility(View.GONE);
            contactUsButton.setVisibility(View.GONE);
        }

        // The views from here on are wired in both branches, and the mask decides which of them
        // are visible.
        registerContainer = root.findViewById(R.id.registerContainer);
        View registerButton = registerContainer.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRegisterClicked();
                }
            }
        });
        registerBadgeButton = root.findViewById(R.id.registerBadgeButton);
        // 0 means no custom text was set.
        if (registerBadgeTextRes != 0) {
            registerBadgeButton.setText(registerBadgeTextRes);
        }
        registerBadgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRegisterBadgeClicked();
                }
            }
        });
        authenticateButton = root.findViewById(R.id.authenticateButton);
        authenticateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInfoClicked();
                }
            }
        });
        debitCardButton = root.findViewById(R.id.debitCardButton);
        debitCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDebitCardClicked();
                }
            }
        });

        // The trade button is not covered by the mask, so this fragment never hides it.
        View tradeButton = root.findViewById(R.id.tradeButton);
        tradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTradeClicked();
                }
            }
        });

        View threeDotButton = root.findViewById(R.id.vertical_ellipsis_icon_id);
        threeDotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Calls onCreateOptionsMenu with a null menu, and only when the host is a
                // BaseActivity.
                if (activity instanceof BaseActivity) {
                    activity.onCreateOptionsMenu(null);
                }
            }
        });

        return root;
    }

    @Override
    protected void onResumeGuarded() {
        // Applies the mask each time the fragment resumes, when the button fields have been found.
        updateButtonVisibility();
    }

    @Override
    protected void saveState(Bundle saveTo) {
        // These keys match the ones read back in onCreateViewGuarded.
        saveTo.putInt("buttonFlags", buttonFlags);
        saveTo.putInt("registerBadgeText", registerBadgeTextRes);
    }

    /**
     * One callback per listener-driven button; the contact button is handled inside the fragment.
     */
    interface Listener {
        void onRegisterClicked();

        void onRegisterBadgeClicked();

        void onInfoClicked();

        void onDebitCardClicked();

        void onTradeClicked();

        void onPrimaryActionClicked();

        void onSecondaryActionClicked();
    }
}
