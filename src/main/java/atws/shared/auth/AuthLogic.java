/*
 * Drives a second-factor login panel laid out in the host's root view. The constructor looks up
 * the fields and buttons, applies the requested panel visibility and restores challenges saved by
 * saveState. refreshChallenge then pulls the host's current token: auth type 1 stores image bytes
 * and draws them, and auth type 4 stores a text challenge and either shows it or leaves it to the
 * DSA path. doOnePass2 sends a type-4 challenge to a DSA handler, either as an intent from the
 * in-app API or as a Base64 JSON URI through DsaManager. Every submit path resets the dispatcher
 * and then passes the code, or the read-only choice, back to the AuthHost.
 */
package atws.shared.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import utils.AppLogger;
import utils.ArrayUtils;
import utils.Logger;
import utils.MessageBuilder;

import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyModelRegistry;
import atws.shared.AppResources;
import atws.shared.app.BaseClient;
import atws.shared.services.ServiceLocator;
import atws.shared.resources.StringResources;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.ViewUtils;

import account2.Control;

import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.ByteChallengeRequest;
import com.connection.auth2.ExtendedChallengeRequest;
import com.connection.auth2.StringChallengeRequest;

import java.util.Arrays;
import java.util.List;

/**
 * Logic of the second-factor authentication panel.
 */
public class AuthLogic {
    private static final AppLogger log = new AppLogger("AuthLogic: ");
    /**
     * Prefix for the debug message logged when the second security-code field is revealed.
     */
    private static String logPrefix = "Auth 'Gold Card': ";
    /**
     * Enables the security-code field once the passcode is at least securityCodeLength characters
     * long. It reads passcodeField directly instead of the event text, so calling it with null
     * arguments works. It only acts while the field is disabled, so it never disables the field
     * again. For example, with a length of 5, "1234" leaves the field disabled, while "12345"
     * enables it and moves focus to it.
     */
    private final TextWatcher securityCodeWatcher = new SimpleTextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String mainCode = passcodeField.getText().toString();
            int mainCodeLen = mainCode.length();
            boolean wasEnabled = securityCodeField.isEnabled();
            if (!wasEnabled) {
                boolean enable = Logger.notEmpty(mainCode) && mainCodeLen >= securityCodeLength;
                securityCodeField.setEnabled(enable);
                if (!securityCodeField.hasFocus() && wasEnabled != enable) {
                    securityCodeField.requestFocus();
                }
            }
        }
    };
    private final TextView addsTextView;
    private final EditText passcodeField;
    private final EditText securityCodeField;
    /**
     * Returns true for every editor action, so each IME action is consumed, but only DONE submits.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSubmitClick();
            }
            return true;
        }
    };

    private View challengeText;

    /**
     * Every view looked up here is used without a null check, except addsContainer and
     * addsTextView, so the host layout must contain them. The constructor also relies on the
     * passcode field being present before it wires the listeners.
     */
    public AuthLogic(AuthHost authHost, Bundle savedInstanceState, int[] linearLayoutsToHide, int[] linearLayoutsToShow, int authType, boolean readOnly) {
        m_host = authHost;
        m_authType = authType;

        m_readOnly = readOnly;
        View rootView = authHost.getView2();
        passcodeField = (EditText) rootView.findViewById(authHost.getRequestCode());
        passcodeField.setOnEditorActionListener(editorActionListener);
        passcodeField.setOnKeyListener(enterKeyListener);

        securityCodeField = (EditText) rootView.findViewById(authHost.getSecurityCodeFieldId());

        addsTextView = (TextView) rootView.findViewById(AppResources.IdRes.adds_text_view);
        addsContainer = rootView.findViewById(AppResources.IdRes.adds_container);
        closeButton = rootView.findViewById(AppResources.IdRes.close_button_id);
        challengeText = rootView.findViewById(AppResources.IdRes.challenge_txt);
        bingoMessageText = rootView.findViewById(AppResources.IdRes.text_bingo_message_txt);
        indexNumbers = rootView.findViewById(AppResources.IdRes.text_index_numbers);
        // The hidden layout ids are kept so that showChallengeView never reveals the index numbers
        // when their view was among them.
        indexNumberIds = ArrayUtils.toList(linearLayoutsToHide);

        if (addsContainer != null) {
            addsContainer.setVisibility(View.GONE);
        }
        // Visibility is applied before the button check below, so the width decision sees the
        // requested panels.
        setPanelVisibility(rootView, linearLayoutsToHide, linearLayoutsToShow);
        final View submitButton = rootView.findViewById(AppResources.IdRes.button_submit);
        final View cancelButton = rootView.findViewById(AppResources.IdRes.button_cancel);
        // When only one of the submit and cancel buttons is visible, that button is stretched to
        // the full width.
        if (submitButton.getVisibility() == View.VISIBLE && !(cancelButton.getVisibility() == View.VISIBLE)) {
            submitButton.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
        } else if (submitButton.getVisibility() != View.VISIBLE && cancelButton.getVisibility() == View.VISIBLE) {
            cancelButton.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
        }

        // These keys match the ones written by saveState. A restored image is redrawn, and a
        // non-empty text challenge is shown again.
        if (savedInstanceState != null) {
            bingoChallenge = savedInstanceState.getByteArray("bingoChallenge");
            if (bingoChallenge != null) {
                showBingoChallenge();
            }
            platinumChallenge = savedInstanceState.getString("platinumChallenge");
            if (Logger.notEmpty(platinumChallenge)) {
                updatePlatinumChallenge();
            }
        }

        readOnlySubmitButton = rootView.findViewById(AppResources.IdRes.auth_read_only_submit);
        readOnlySubmitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onReadOnlySubmit();
            }
        });

        readOnlyInfo = rootView.findViewById(AppResources.IdRes.ro_info);
        readOnlyInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dialog id 88 is the one createDialog builds with the read-only description.
                m_host.onRulesChanged().showDialog(88);
            }
        });

        changeDeviceButton = rootView.findViewById(AppResources.IdRes.auth_change_device);
        changeDeviceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                hideKeyboard();
                m_host.onChangeDevice();
            }
        });

        final TextView noDsaMessage = (TextView)rootView.findViewById(AppResources.IdRes.no_dsa_message);
        noDsaMessage.setText(StringResources.getString(AppResources.StringRes.NO_DSA_MESSAGE, "IB Key"));

        final TextView sdsaMessage = (TextView)rootView.findViewById(AppResources.IdRes.sdsa);
        sdsaMessage.setText(StringResources.getString(AppResources.StringRes.WAITING_DSA, "IB Key"));

        // Auth type 7 only. setFilters replaces any filters already on the field, including ones
        // from the layout.
        if (m_authType == 7) {
            // at most six characters, numeric keyboard
            passcodeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            passcodeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public boolean isReadOnly() {
        return m_readOnly;
    }

    /**
     * Uses the passcode field's window token, which stands for the whole window, so it works
     * whichever field has focus.
     */
    private void hideKeyboard() {
        ViewUtils.hideKeyboard(m_host.getView2().getContext(), passcodeField.getWindowToken());
    }

    /**
     * Stays 0 until updatePlatinumChallenge sets it to 4 for a DSA token or to 5 otherwise.
     */
    private int securityCodeLength;
    /**
     * Submits only on the ENTER key-down in either code field. Key-up is not handled, so one press
     * submits once. Other keys return false and keep their normal handling.
     */
    private final View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            final boolean onSecurityCodeField = v.getId() == m_host.getSecurityCodeFieldId();
            final boolean onPasscodeField = v.getId() == m_host.getRequestCode();
            if ((onPasscodeField || onSecurityCodeField) && (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                onSubmitClick();
                return true;
            }
            return false;
        }
    };

    /**
     * Static, so it can be used without an instance. Every id in both arrays must exist in
     * rootView. When the read-only panel is not in the hide list, its visibility is decided by the
     * app controller's read-only flag, even if the show list asked for it. For example, with
     * hide=[] and show=[read-only panel], the panel still ends up GONE when read-only is not
     * allowed.
     */
    public static void setPanelVisibility(View rootView, final int[] linearLayoutsToHide, int[] linearLayoutsToShow) {
        boolean readOnlyHidden = false;
        for (int layoutId : linearLayoutsToHide) {
            rootView.findViewById(layoutId).setVisibility(View.GONE);
            readOnlyHidden = readOnlyHidden || layoutId == AppResources.IdRes.auth_read_only_panel;
        }
        for (int layoutId : linearLayoutsToShow) {
            rootView.findViewById(layoutId).setVisibility(View.VISIBLE);
        }
        if (!readOnlyHidden) {
            final View view = rootView.findViewById(AppResources.IdRes.auth_read_only_panel);
            if (view != null) {
                view.setVisibility(ServiceLocator.getAppController().isReadOnlyAllowed() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Must be called before showChallengeView, which uses bingoInfoButton without a check. It
     * starts the panel in the message state. Dialog id 85 matches the login-info message in
     * createDialog.
     */
    public void bindInfoButton(View infoButton) {
        bingoInfoButton = infoButton;
        bingoInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_host.onRulesChanged().showDialog(85);
            }
        });
        showChallengeView(false);
    }

    /**
     * With show=true the info button and challenge text appear and the message text hides. With
     * show=false it is the other way round. The index numbers appear only when show is false and
     * their view was not in the constructor's hide list.
     */
    public void showChallengeView(boolean show){
        bingoInfoButton.setVisibility(show ? View.VISIBLE : View.GONE);
        challengeText.setVisibility(show ? View.VISIBLE : View.GONE);
        bingoMessageText.setVisibility(show ? View.GONE : View.VISIBLE);
        int indexNumbersId = indexNumbers.getId();
        indexNumbers.setVisibility(show || indexNumberIds.contains(indexNumbersId) ? View.GONE : View.VISIBLE);
    }

    private byte[] bingoChallenge;
    private String platinumChallenge;
    private final View bingoMessageText;
    private final View indexNumbers;
    private final List<Integer> indexNumberIds;
    private final View addsContainer;
    private final View readOnlySubmitButton;
    private final View readOnlyInfo;
    private final View closeButton;
    private final View changeDeviceButton;
    private View bingoInfoButton;
    private AuthHost m_host;
    private int m_authType;
    private final boolean m_readOnly;


    /**
     * Supplies the panel's views, field ids and current token, and receives the outcome: the
     * passcode, the read-only choice or the change-device choice. getRequestCode defaults to the
     * auth code field id, and onRulesChanged defaults to the activity.
     */
    public interface AuthHost {
        /**
         * The id of the passcode field (the host's auth code field).
         */
        default int getRequestCode() {
            return getAuthCodeFieldId();
        }

        int getAuthCodeFieldId();

        int getSecurityCodeFieldId();
        View getView2();
        void onPasscodeEntered(String passcode);
        StringChallengeRequest getAuthToken();
        int getBingoImageId();
        int getChallengeTextId();

        /**
         * Triggered if user pressed "Read-only".
         */
        void onSubmitReadOnly();

        /**
         * Triggered if user pressed "Use a different IB Key".
         */
        void onChangeDevice();

        void launchIntent(Intent intent);

        /**
         * The host's screen (its activity).
         */
        default Activity onRulesChanged() {
            return getActivity();
        }

        Activity getActivity();
    }

    /**
     * Does nothing when the layout has no ad text view. Closing the banner sets "show.dsa.ads" to
     * false on the given intent and sets the stored DSA counter to 6, which is above the limit of
     * 5 in DsaManager.shouldShowDsaAds, so ads stop.
     */
    public void showTwoFactorAd(final Intent intent) {
        if (addsTextView != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    addsContainer.setVisibility(View.GONE);
                    intent.putExtra("show.dsa.ads", false);
                    DsaManager.resetDsaCounter();
                }
            });
            addsContainer.setVisibility(View.VISIBLE);
            final String text = StringResources.getString(AppResources.StringRes.TWO_FACTOR_ADVERTISEMENT, "${keyApp}");
            addsTextView.setText(text);
        }
    }

    /**
     * Acts only for auth type 4, and only when the token's subtype marks a DSA token and the
     * device check for its challenge and verifier passes. A token list with more than one entry
     * adds the change-device option to the launched request.
     */
    public void doOnePass2() {
        log.info("doOnePass()");
        if (m_authType == 4) {
            ExtendedChallengeRequest extRequest = (ExtendedChallengeRequest) m_host.getAuthToken();
            boolean isPersistentSdsaPossible = DsaManager.isSdsaToken(extRequest);
            if (isPersistentSdsaPossible) {
                final String verifier = extRequest.getVerifier();
                final boolean sdsaAvailable = checkSdsa(extRequest.getChallenge(), verifier);
                log.info(" sdsaAvailable=" + sdsaAvailable);
                if (sdsaAvailable) {
                    final int tokenSubType = extRequest.getTokenSubType();
                    boolean multipleTokens = false;
                    List<String> tokens = extRequest.getTokens();
                    if (!Logger.isEmpty(tokens) && tokens.size() > 1) {
                        multipleTokens = true;
                    }
                    if (AuthenticationHandler.getVerbose()) {
                        log.info(" verifier=" + verifier + " tokenSubType=" + tokenSubType + (multipleTokens ? ";tokens list=" + tokens : ""), true);
                    }
                    launchDsa(tokenSubType, verifier, multipleTokens);
                }
            }
        }
    }

    /**
     * Returns false for a null token. Otherwise it runs the same device check as doOnePass2.
     */
    public static boolean isSdsaAvailable(StringChallengeRequest authToken) {
        ExtendedChallengeRequest extRequest = (ExtendedChallengeRequest) authToken;
        boolean sdsaAvailable = false;
        if (extRequest != null) {
            final String verifier = extRequest.getVerifier();
            sdsaAvailable = checkSdsa(extRequest.getChallenge(), verifier);
        }
        return sdsaAvailable;
    }

    private static boolean checkSdsa(String challenge, String verifier) {
        return DsaManager.authenticateIbKey(challenge, verifier);
    }

    /**
     * Does nothing until platinumChallenge is known, either from refreshChallenge or from restored
     * state. When the in-app API is available, the host launches the registry's challenge intent.
     * Otherwise the challenge, token subtype, verifier and callback URI are written as JSON, for
     * example {"challenge":"X","tokenSubtype":2,"verifier":"V",...}, with ,"chgdev": "enabled"
     * added when requested. That JSON is Base64-encoded and passed to DsaManager.startSdsa.
     */
    private void launchDsa(int tokenSubType, String verifier, boolean addChgDevToMessage) {
        if (platinumChallenge != null) {
            if (IbKeyModelBase.isApiAvailable()) {

                final boolean settingsFlag = BaseClient.getInstance().hasSettingsFlag();
                final Intent intent = IbKeyModelRegistry.createChallengeIntent(platinumChallenge, addChgDevToMessage, verifier, settingsFlag, m_host.onRulesChanged());
                m_host.launchIntent(intent);

            } else {
                Logger.info("IbKey is not activated", true);
                final StringBuilder jsonBuilder = new StringBuilder();
                jsonBuilder.append("{");
                jsonBuilder.append("\"challenge\":\"" + platinumChallenge + "\"" + ",\"tokenSubtype\":" + tokenSubType + ",\"verifier\":\"" + verifier + "\"");
                jsonBuilder.append((",\"callback\":\"" + "ibtws://DSA/" + "\""));
                if (addChgDevToMessage) {
                    jsonBuilder.append(",\"chgdev\": \"enabled\"");
                }
                jsonBuilder.append("}");

                final String json = jsonBuilder.toString();
                final String base64str = DsaManager.encodeBase64(json);
                if (AuthenticationHandler.getVerbose()) {
                    log.info(" json=" + json + "  base64str=" + base64str, true);
                }
                DsaManager.startSdsa(m_host.onRulesChanged(), base64str);
            }
        }
    }

    /**
     * These keys must match the ones the constructor reads back.
     */
    public void saveState(Bundle outState) {
        outState.putByteArray("bingoChallenge", bingoChallenge);
        outState.putString("platinumChallenge", platinumChallenge);
    }

    /**
     * Takes over a new challenge and clears the entry fields if it replaced an older one
     */
    public void refreshChallenge() {
        // A challenge replaces the stored one only when it differs, compared by bytes for type 1
        // and as strings for type 4. An empty stored string counts as none. The fields are cleared
        // only when an older challenge was replaced. For example, when the first challenge A
        // arrives it is shown and nothing is cleared. A later challenge B is shown and both fields
        // are cleared. Receiving A again when A is stored changes nothing.
        StringChallengeRequest challengeRequest = m_host.getAuthToken();
        boolean clearFields = false;
        if (m_authType == 1) {
            ByteChallengeRequest bingoChallengeRequest = (ByteChallengeRequest) challengeRequest;
            if (bingoChallengeRequest != null) {
                byte[] receivedChallenge = bingoChallengeRequest.getChallengeBytes();
                boolean authTokenChanged = bingoChallenge == null || !Arrays.equals(bingoChallenge, receivedChallenge);
                if (authTokenChanged) {
                    clearFields = bingoChallenge != null;
                    bingoChallenge = receivedChallenge;
                    showBingoChallenge();
                }
            }
        } else if (m_authType == 4) {
            ExtendedChallengeRequest extRequest = (ExtendedChallengeRequest) challengeRequest;
            if (extRequest != null) {
                String receivedPlatinumChallenge = extRequest.getChallenge();
                boolean authTokenChanged = Logger.isEmpty(platinumChallenge) || !Logger.isEqual(platinumChallenge, receivedPlatinumChallenge);
                if (authTokenChanged) {
                    clearFields = Logger.notEmpty(platinumChallenge);
                    platinumChallenge = receivedPlatinumChallenge;
                    updatePlatinumChallenge();
                }
            }
        }
        if (clearFields) {
            passcodeField.setText("");
            securityCodeField.setText("");
        }

    }

    /**
     * For a DSA token that passes the device check, the challenge is only logged and not shown as
     * text. Otherwise it is shown as "Challenge: ...". A six-character challenge also reveals the
     * security-code field, disabled, and the watcher is run once at once so that a passcode
     * already typed can enable it.
     */
    private void updatePlatinumChallenge() {
        ExtendedChallengeRequest extRequest = (ExtendedChallengeRequest) m_host.getAuthToken();
        boolean isSdsaToken = DsaManager.isSdsaToken(extRequest);
        if (isSdsaToken && isSdsaAvailable(extRequest)) {
            log.info("AUTHENTICATION_SDSA m_platinumChallenge=" + platinumChallenge, true);
        } else {
            findTextView(m_host.getChallengeTextId()).setText(MessageBuilder.build(StringResources.getString(AppResources.StringRes.CHALLENGE), ": ", platinumChallenge));
            if (isSecurityCodeComplete()) {
                Logger.debug(logPrefix + "challenge received - displaying 'Security Code' second field.");
                securityCodeField.setEms(5);
                passcodeField.setEms(5);
                securityCodeField.setVisibility(View.VISIBLE);
                securityCodeField.setEnabled(false);
                securityCodeLength = isSdsaToken ? 4 : 5;
                passcodeField.addTextChangedListener(securityCodeWatcher);
                securityCodeWatcher.onTextChanged(null, 0, 0, 0);
                securityCodeField.setOnEditorActionListener(editorActionListener);
                securityCodeField.setOnKeyListener(enterKeyListener);
            }
        }
    }

    protected TextView findTextView(int id) {
        return (TextView) m_host.getView2().findViewById(id);
    }

    // a challenge of six characters (spaces ignored) needs the second 'Security Code' field
    private boolean isSecurityCodeComplete() {
        String challenge = Logger.nullToEmpty(platinumChallenge);
        return challenge.replaceAll(" ", "").length() == 6;
    }

    /**
     * bingoChallenge must be non-null, and both callers check this first. The decoded bitmap goes
     * through ViewUtils.prepareBitmap before it is shown.
     */
    private void showBingoChallenge() {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bingoChallenge, 0, bingoChallenge.length);
        final Bitmap bingoBitmap = ViewUtils.prepareBitmap(bitmap);
        final ImageView bingoImageView = (ImageView) m_host.getView2().findViewById(m_host.getBingoImageId());
        bingoImageView.setImageBitmap(bingoBitmap);
    }

    /**
     * The dispatcher is reset before the host gets the code. When the second field applies, both
     * trimmed codes are joined, for example "1234" and "56789" give "123456789".
     */
    public void onSubmitClick() {
        String passcode = passcodeField.getText().toString().trim();
        Control.getInstance().getDispatchConnection().getDispatcher().reset();
        hideKeyboard();
        final String codeToSubmit = isSecurityCodeComplete() ? passcode + securityCodeField.getText().toString().trim() : passcode;
        m_host.onPasscodeEntered(codeToSubmit);
    }

    public void onReadOnlySubmit() {
        hideKeyboard();
        Control.getInstance().getDispatchConnection().getDispatcher().reset();
        m_host.onSubmitReadOnly();
    }

    /**
     * Returns null for any id other than 85 or 88.
     */
    public Dialog createDialog(int id) {
        Dialog dialog = null;
        if (id == 85) {
            dialog = ViewUtils.buildMessageDialog(m_host.onRulesChanged(), AppResources.StringRes.BINGO_LOGIN_INFO_MESSAGE, (Runnable) null);
        } else if (id == 88) {
            dialog = ViewUtils.buildMessageDialog(m_host.onRulesChanged(), AppResources.StringRes.ENTER_READ_DESCRIPTION, (Runnable) null);
        }
        return dialog;
    }

    /**
     * Stops the background disconnect checker and then logs out.
     */
    public static void clearDsaState() {
        DsaManager.resetBackgroundState();
        BaseClient.getInstance().logout(true);
    }

    public void setChangeDeviceVisible(boolean visible) {
        changeDeviceButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Passing false sets the hint to null, which removes it.
     */
    public void setPasscodeHint(boolean visible) {
        passcodeField.setHint(visible ? StringResources.getString(AppResources.StringRes.CARD_VALUES) : null);
    }

}
