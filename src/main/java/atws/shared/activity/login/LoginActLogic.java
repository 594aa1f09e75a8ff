/*
 * Drives a login screen. It finds the screen's widgets and keeps the live/paper tab, the
 * background colours, the remember-me panel, the SSL switch and the password hint in step with the
 * typed user name and with persisted settings. It then turns the fields into a login request. The
 * constructor runs all setup, and a watcher on the user name field re-runs the hint and panel
 * logic on every edit. Logins reach the client through checkAndSubmit, or go through the app
 * controller as demo logins, and a demo dialog opens for e-mails the app does not know. Static
 * helpers handle launcher auto login and store per-user second-factor tokens as one serialized
 * settings string.
 */
package atws.shared.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import utils.Base64Codec;
import utils.Logger;
import utils.MessageBuilder;

import atws.shared.R;
import atws.shared.activity.alerts.AlertDialogs;
import atws.shared.activity.base.ConfigMigrationState;
import atws.shared.activity.launcher.DemoLoginHelper;
import atws.shared.app.AccountRegistry;
import atws.shared.app.BaseClient;
import atws.shared.auth.DsaManager;
import atws.shared.auth.token.CredentialsRequest;
import atws.shared.auth.token.TokenHolder;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.LoginFlags;
import atws.shared.persistent.PersistentStorage;
import atws.shared.resources.StringResources;
import atws.shared.services.AppController;
import atws.shared.services.ServiceLocator;
import atws.shared.ui.component.AdjustableLinkTextView;
import atws.shared.ui.component.SignUpLinkTextView;
import atws.shared.ui.component.SoftmenuAwareEditText;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.AccountFormatter;
import atws.shared.util.ViewUtils;

import com.connection.auth2.AuthToken;
import com.connection.auth2.AuthTokenSource;
import com.connection.auth2.AuthenticationHandler;
import com.connection.connect.ConnectionTarget;
import com.connection.util.StringUtils;

import account2.AccountFlags;
import account2.Control;

import java.util.HashMap;
import java.util.Map;

import login.LoginCredentials;
import login.LoginKeys;
import login.ResponseSink;

import messages.TagBase;

import text.MessageLookup;

/**
 * Holds no activity of its own: every view lookup and dialog call goes through the LoginView given
 * to the constructor, whose views must already exist there because the constructor and initView
 * look them up at once.
 */
public class LoginActLogic {

    private final LoginView loginScreen;
    private final View readOnlySubPanel;
    private ScrollView scrollView;
    private TextView usernameField;
    private TextView passwordField;
    private final TextView confirmPasswordField;
    private final View closeButton;
    private TextView simulatedTradingText;
    private TextView informMessageText;
    private TabLayout tabLayout;
    /**
     * True while the paper tab is chosen. It is set by initView from the shared paper-trading
     * state, by the tab listener and by refreshPaperMode, and it is copied into every request that
     * checkAndSubmit sends.
     */
    private boolean paperMode;
    private final CheckBox rememberMeCheckBox;
    /**
     * Set when either field reports the soft keyboard shown; the layout listener in initView
     * consumes it once and clears it.
     */
    private boolean pendingScroll;
    private SignUpLinkTextView signUpLink;
    private AdjustableLinkTextView contactUsLink;
    private ImageView backgroundImage;
    private final View addsContainer;
    private final TextView addsText;
    // time of the last request for a demo auto login
    private static long demoAutoLoginTime;
    /**
     * Once the remember-me panel has been shown, hiding it uses INVISIBLE instead of GONE, so the
     * panel keeps its space and the form does not jump.
     */
    private boolean rememberMeShown;

    /**
     * Every edit of the user name re-runs onUsernameChanged; the constructor also calls it once
     * directly so the initial text is handled the same way.
     */
    private final TextWatcher usernameWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            onUsernameChanged(s);
        }
    };

    private boolean isPaperMode() {
        return paperMode;
    }

    /**
     * Static so the launcher can record the time before this screen exists.
     */
    public static void setDemoAutoLoginTime(long demoAutoLoginTime) {
        LoginActLogic.demoAutoLoginTime = demoAutoLoginTime;
    }

    public void refreshBackground() {
        updateBackground();
    }

    public void clearBackground() {
        backgroundImage.setBackground(null);
    }

    /**
     * Runs once from the constructor. An embedded screen hides its bottom, read-only and config
     * panels, keeps the tabs in the layout but invisible, and shows the SSL panel; a standalone
     * screen sets up the contact and sign-up links instead. The order matters: tabLayout,
     * simulatedTradingText, informMessageText and backgroundImage must all be assigned before
     * updatePaperState(false) at the end, because that call uses each of them.
     */
    private void initView(final LoginView view) {
        CheckBox rememberMe = (CheckBox) loginScreen.findViewById(R.id.remeber_me_check_box);
        rememberMe.setTextColor(StringResources.getColor(R.color.WHITE));
        boolean isEmbedded = view.isEmbedded();
        if (isEmbedded) {
            view.findViewById(R.id.bottom_sub_container).setVisibility(View.GONE);
            view.findViewById(R.id.enable_read_only_login_sub_panel).setVisibility(View.GONE);
            view.findViewById(R.id.config_elipsis_container).setVisibility(View.GONE);
            view.findViewById(R.id.tabs).setVisibility(View.INVISIBLE);
            updateSslPanel();
        } else {
            setupContactUs();
            setupSignUp();
        }

        Button button = (Button) view.findViewById(R.id.log_in_btn_id);
        View.OnClickListener loginClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login button and both message texts share this listener. With credentials
                // required and a valid e-mail typed it starts attemptLogin; anything else is
                // passed on to the screen's own click handling.
                if (isEmailEntered()) {
                    attemptLogin();
                } else {
                    loginScreen.handleClick(v, null);
                }
            }
        };
        button.setOnClickListener(loginClickListener);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Tabs are added with the saved paper state already selected, position 0 for live and
        // position 1 for paper. The listener is attached only afterwards, so adding the tabs does
        // not call setPaperMode.
        if (ServiceLocator.getAppController().getAccountManager().getPaperTrading().isPaperTrading()) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.LIVE_TRADING_MODE), false);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.PAPER), true);
            paperMode = true;
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.LIVE_TRADING_MODE), true);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.PAPER), false);
            paperMode = false;
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // do nothing
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the paper tab.
                setPaperMode(tab.getPosition() == 1);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // do nothing
            }
        });

        if (isEmbedded) {
            tabLayout.setClickable(false);
        }

        simulatedTradingText = (TextView) view.findViewById(R.id.simulated_trading_txt_id);
        simulatedTradingText.setOnClickListener(loginClickListener);
        informMessageText = (TextView) view.findViewById(R.id.inform_message_txt_id);
        informMessageText.setOnClickListener(loginClickListener);
        backgroundImage = (ImageView) view.findViewById(R.id.image_view_as_background);
        updateBackground();
        scrollView = (ScrollView) loginScreen.findViewById(R.id.scroll);
        final SoftmenuAwareEditText usernameEdit = (SoftmenuAwareEditText) view.findViewById(R.id.edit_username);
        final SoftmenuAwareEditText passwordEdit = (SoftmenuAwareEditText) view.findViewById(R.id.edit_password);
        usernameEdit.setSoftmenuListener(new SoftmenuAwareEditText.SoftmenuListenerAdapter() {
            @Override
            public void onSoftmenuShown() {
                pendingScroll = true;
            }
        });
        passwordEdit.setSoftmenuListener(new SoftmenuAwareEditText.SoftmenuListenerAdapter() {
            @Override
            public void onSoftmenuShown() {
                pendingScroll = true;
            }
        });
        // After each layout pass, and with a 150 ms delay, this scrolls to the user name field
        // only if a keyboard was reported since the last scroll. Clearing pendingScroll keeps
        // later layouts from scrolling again.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingScroll) {
                            scrollToField(usernameEdit);
                            pendingScroll = false;
                        }
                    }
                }, 150);
            }
        });
        // Passes false because updateBackground already ran above.
        updatePaperState(false);
    }

    /**
     * Scrolls to the top first, so getLocationInWindow gives the field's position without a scroll
     * offset, then scrolls down by that position less one field height and 20 px. Example: a field
     * at y 400 that is 50 high scrolls to 400 - 50 - 20 = 330.
     */
    private void scrollToField(SoftmenuAwareEditText edit) {
        scrollView.scrollTo(0, 0);
        final int yPositionOfEdit[] = new int[2];
        edit.getLocationInWindow(yPositionOfEdit);
        int topPaddingForEdit = 20;
        int y = yPositionOfEdit[1] - edit.getHeight() - topPaddingForEdit;
        scrollView.scrollTo(0, y);
    }

    /**
     * Writes the choice to the shared paper-trading state as well, then redraws with a background
     * refresh.
     */
    private void setPaperMode(boolean isPaper) {
        paperMode = isPaper;
        ServiceLocator.getAppController().getAccountManager().getPaperTrading().setPaperTrading(paperMode);
        updatePaperState(true);
    }

    /**
     * Shows the simulated-trading label, picks the inform text, makes the tab match the paper
     * state and re-evaluates the remember-me panel. The paper state comes from isPaperAccount, so
     * it can be true even when paperMode is false.
     */
    private void updatePaperState(boolean recheckRememberMe) {
        final boolean isPaperAccount = isPaperAccount();
        final String informText;
        simulatedTradingText.setVisibility(isPaperAccount ? View.VISIBLE : View.INVISIBLE);
        if (recheckRememberMe) {
            updateBackground();
        }
        if (isPaperAccount) {
            informText = StringResources.getString(R.string.YOU_ARE_IN_PAPER_TRADING_ACCOUNT_MODE);
        } else {
            if (!Control.isDevelopmentBuild()) {
                // Release builds insert a brand name into the message; development builds use the
                // white-label text.
                informText = StringResources.getString(R.string.PLEASE_LOGIN_TO_ACCESS_TO_TRADING, new Object[]{"Acme Trading"});
            } else {
                informText = StringResources.getString(R.string.PLEASE_LOGIN_TO_ACCESS_TO_TRADING_WHITE_LABEL);
            }
        }

        // Selecting a tab that is not current fires onTabSelected and so setPaperMode, which calls
        // this method again. The second pass finds the tab already selected, which only reaches
        // the empty onTabReselected, so the loop stops after one round. Example: portfolio cache
        // enabled while paperMode is false selects tab 1, paperMode becomes true and the state is
        // drawn once more.
        if (isPaperAccount) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(0).select();
        }

        informMessageText.setText(ViewUtils.fromHtml(informText));
        refreshRememberMe();
    }

    /**
     * Red theme chooses the paper drawable and the red colours; otherwise the welcome drawable and
     * the normal colours are used. The background colour goes on both the login and bottom
     * containers, and a separate text colour goes on the user name and password block.
     */
    private void updateBackground() {
        boolean redTheme = isRedTheme();
        int backgroundResId = redTheme ?
                R.drawable.rtao_login_paper_background : R.drawable.login_welcome_screen;
        Integer currentBgId = (Integer) backgroundImage.getTag(backgroundResId);
        if (currentBgId == null || currentBgId != backgroundResId) {
            backgroundImage.setBackgroundResource(backgroundResId);
            backgroundImage.setTag(backgroundResId);
        }
        int bgId = redTheme ?
                StringResources.getColor(R.color.rta_login_screen_red) :
                StringResources.getColor(R.color.rta_login_screen_background);
        loginScreen.findViewById(R.id.login_container).setBackgroundColor(bgId);
        loginScreen.findViewById(R.id.bottom_sub_container).setBackgroundColor(bgId);
        int textBgId = redTheme ? StringResources.getColor(R.color.rta_login_screen_red_text_background) :
                StringResources.getColor(R.color.rta_login_screen_text_background);
        loginScreen.findViewById(R.id.user_name_password_container).setBackgroundColor(textBgId);
    }

    /**
     * Operator precedence makes this (controller ready and portfolio cache enabled) OR paperMode,
     * so the paper tab alone is enough to count as paper.
     */
    private boolean isPaperAccount() {
        AppController appController = ServiceLocator.getAppController();
        return appController != null && appController.isReady()
                && Control.getInstance().getPortfolioCache().isCacheEnabled() || paperMode;
    }

    /**
     * Red only for paper with non-zero stored account flags; paper with zero flags keeps the
     * normal theme.
     */
    private boolean isRedTheme() {
        return isPaperAccount() && !AccountFlags.isZero(AppPersistentSettings.instance.getAccountFlags());
    }

    /**
     * Reads the current field text, so it can be called any time after the fields are found.
     */
    public void refreshRememberMe() {
        updateRememberMeVisibility(usernameField.getText().toString());
    }

    /**
     * Decides the remember-me panel. With an e-mail typed and a password required, the panel is
     * always shown and the box reflects isRememberMe. Otherwise, for a user-name-only login, it is
     * hidden when storage is configured, when no login was saved or when in paper mode; if not
     * hidden it is shown with isRememberMeDefault.
     */
    private void updateRememberMeVisibility(String email) {
        final int invisibleVisibility = rememberMeShown ? View.INVISIBLE : View.GONE;
        // for "Username+Password" the control is always shown
        final boolean isUserNameOnly = !isValidEmail(email) || !LoginFlags.isPasswordRequired();
        if (isUserNameOnly) {
            if (ServiceLocator.getPersistentStorage().isConfigured() || !AppPersistentSettings.instance.isLoginSaved()) {
                readOnlySubPanel.setVisibility(invisibleVisibility);
                return;
            }
            if (isPaperAccount()) {
                readOnlySubPanel.setVisibility(invisibleVisibility);
                return;
            }
        }
        // Marks the panel as shown, so any later hiding keeps its space.
        readOnlySubPanel.setVisibility(View.VISIBLE);
        rememberMeShown = true;
        boolean checked = isUserNameOnly ? AppPersistentSettings.instance.isRememberMeDefault() : AppPersistentSettings.instance.isRememberMe();
        rememberMeCheckBox.setChecked(checked);
        // The listener is replaced on every call, so only one is active at a time.
        rememberMeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean value) {
                boolean rememberMeValue = rememberMeCheckBox.isChecked();
                Logger.log("Login Screen-user selected use 'Remember Me':" + rememberMeValue, true);
                // For e-mail plus password the box means remember the user name, and
                // onUsernameChanged re-runs so the stored password is refilled or left out.
                // Otherwise it is the remember-me setting, and the help dialog opens the first
                // time it is turned on.
                if (isCredentialsRestorable()) {
                    AppPersistentSettings.instance.setRememberUsername(rememberMeValue);
                    onUsernameChanged(usernameField.getEditableText());
                } else {
                    AppPersistentSettings.instance.setRememberMe(rememberMeValue);
                    if (rememberMeValue && !AppPersistentSettings.instance.isRememberMeDialogShown()) {
                        showRememberMeDialog();
                    }
                }

            }
        });
        loginScreen.findViewById(R.id.remeber_me_help).setVisibility(View.GONE);
    }

    /**
     * The shown flag is saved before the dialog opens, so the help appears once for as long as
     * that setting is kept, even if it is dismissed unread.
     */
    private void showRememberMeDialog() {
        AppPersistentSettings.instance.setRememberMeDialogShown(true);
        loginScreen.showDialog(87, null);
    }

    /**
     * The panel shows only when the primary connection's host has an SSL config; it is hidden
     * otherwise. On an embedded screen the switch shows the stored value but is disabled, so the
     * setting cannot change there.
     */
    public void updateSslPanel() {
        View sslPanel = loginScreen.findViewById(R.id.ssl_panel_id);
        String hostName = ServiceLocator.getAppController().getConnection(ConnectionTarget.PRIMARY).getHostName();
        if (!AppPersistentSettings.hasSslConfig(hostName)) {
            sslPanel.setVisibility(View.INVISIBLE);
        } else {
            sslPanel.setVisibility(View.VISIBLE);
            SwitchCompat switchWidget = (SwitchCompat) sslPanel.findViewById(R.id.useSslSwitch);
            switchWidget.setChecked(AppPersistentSettings.instance.isSslEnabled(hostName));
            if (!loginScreen.isEmbedded()) {
                switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        Logger.log("user selected use SSL = " + isChecked, true);
                        AppPersistentSettings.instance.setUseSsl(isChecked);
                    }
                });
            } else {
                switchWidget.setEnabled(false);
            }
        }
    }

    /**
     * Builds each dialog the screen can show, by id: 68 SSL help, 87 remember-me help, 100
     * not-client prompt and 104 demo login. Any other id returns null.
     */
    public Dialog onCreateDialog(int id, final Bundle args) {
        Dialog d = null;
        switch (id) {
            case 68:
                d = ViewUtils.createDialog(loginScreen.getActivity(), R.string.USE_SSL_HELP, (Runnable) null);
                break;
            case 104: {
                DemoLoginListener listener = new DemoLoginListener() {
                    @Override
                    public void onCredentials(LoginCredentials credentials) {
                        // Credentials from the demo dialog fill the fields, with the password
                        // copied only when remember me is on. The login then runs as from demo,
                        // with the dialog's paper flag and the e-mail treated as confirmed, so
                        // loginInternal skips the stored-e-mail check.
                        usernameField.setText(credentials.getUserName());
                        if (AppPersistentSettings.instance.isRememberMe()) {
                            passwordField.setText(credentials.getPassword());
                        }
                        loginWithCredentials(true, Boolean.valueOf(credentials.isPaperMode()), true);
                    }

                    @Override
                    public Context getContext() {
                        return loginScreen.getActivity();
                    }
                };
                d = new DemoLoginDialog(listener, args);
                break;
            }
            case 87: {
                String text = MessageLookup.getText(MessageLookup.REMEMBER_ME_HELP_TEXT);
                text = MessageLookup.format(text, new String[]{"${mobileTws}"});
                d = ViewUtils.createDialog(loginScreen.getActivity(), text, null);
                break;
            }
            case 100: {
                Runnable onOk = new Runnable() {
                    @Override
                    public void run() {
                        // Confirming the not-client prompt clears all dialogs through ViewUtils.
                        ViewUtils.clearDialogs();
                    }
                };
                d = AlertDialogs.createNotClientDialog(loginScreen.getActivity(), onOk, id);
                break;
            }
        }
        return d;
    }

    /**
     * Only the demo dialog is prepared again, so a dialog reused from an earlier showing picks up
     * the new bundle, such as a different e-mail.
     */
    public void onPrepareDialog(int id, Dialog d, Bundle args) {
        switch (id) {
            case 104: {
                ((DemoLoginDialog) d).prepare(args);
                break;
            }
        }
    }

    /**
     * Shown only on a standalone, non-development screen, only before the prompt has been marked
     * shown, and only when just the free utilities were used.
     */
    public void showFreeTrialPrompt() {
        if (!loginScreen.isEmbedded() && !Control.isDevelopmentBuild() && !AppPersistentSettings.instance.isFreeTrialPromptShown() && ConfigMigrationState.isOnlyFreeUtilitiesUsed()) {
            // The flag is stored before the dialog opens, so the prompt appears at most once.
            AppPersistentSettings.instance.setFreeTrialPromptShown(true);
            if (Logger.isDebugEnabled()) {
                Logger.logInfo("LoginActLogic: only free utilities has been used, showing Dialog asking to register for free trial account");
            }
            loginScreen.getActivity().showDialog(100);
        }
    }

    /**
     * Acts only on a fresh start from the launcher, when there is no saved state, and returns true
     * when it has started a login so the caller can skip the manual form.
     */
    public static boolean tryAutoLogin(Bundle savedInstanceState, boolean fromLauncher, Intent intent) {
        // Try restore from previous session.
        if (fromLauncher && savedInstanceState == null) {
            TokenHolder tokens = BaseClient.getInstance().getSessionTokens();
            Bundle bundle = intent != null ? intent.getExtras() : null;
            // A paid auto login needs the launcher extra set to true and still-valid session
            // tokens. It logs in the last saved user with an empty password and the collected
            // tokens as credentials.
            boolean autoLogin = bundle != null && Logger.isEqual(Boolean.valueOf(bundle.getBoolean("atws.paid.auto.login")), Boolean.TRUE) && tokens.isValid();
            if (autoLogin) {
                AuthTokenSource credentials = new AuthTokenSource(BaseClient.getInstance().collectAuthTokens());
                ResponseSink sink = new ResponseSink(AppPersistentSettings.instance.getLastUser(), "", credentials, AppPersistentSettings.instance.isSecureLogin());
                Logger.log("Restoring RW access for " + AccountFormatter.format(AppPersistentSettings.instance.getLastUser()), true);
                ServiceLocator.submitCredentials(sink);
                return true;
            }
            // A demo auto login runs when the intent asks for it or setDemoAutoLoginTime was
            // called less than 200 ms ago. Example: set at t and checked at t + 150 gives 150 <
            // 200, so it logs in. Resetting to 0 makes later checks compare against the full
            // current time, which is far outside the window.
            if (DemoLoginHelper.isDemoLogin(intent) || (System.currentTimeMillis() - demoAutoLoginTime < 200)) {
                Logger.log("DEMO auto login " + AccountFormatter.format(AppPersistentSettings.instance.getLastUser()), true);
                ServiceLocator.getAppController().sendLogin(ResponseSink.DEMO_LOGIN, ConnectionTarget.LOGIN);
                demoAutoLoginTime = 0L;
                return true;
            }
        }

        return false;
    }

    /**
     * Re-reads the shared paper state and reapplies it through setPaperMode, which also redraws
     * the screen.
     */
    public void refreshPaperMode() {
        setPaperMode(ServiceLocator.getAppController().getAccountManager().getPaperTrading().isPaperTrading());
    }

    /**
     * Fields are looked up first because refreshRememberMe and initView both use them.
     */
    public LoginActLogic(LoginView loginScreen) {
        this.loginScreen = loginScreen;

        addsText = (TextView) this.loginScreen.findViewById(R.id.adds_text_view);
        addsContainer = this.loginScreen.findViewById(R.id.adds_container);
        // The ad panel starts hidden; only updateDsaAds can show it.
        addsContainer.setVisibility(View.GONE);
        closeButton = this.loginScreen.findViewById(R.id.close_button_id);
        usernameField = (TextView) this.loginScreen.findViewById(R.id.edit_username);
        passwordField = (TextView) this.loginScreen.findViewById(R.id.edit_password);
        confirmPasswordField = (TextView) this.loginScreen.findViewById(R.id.confirm_password);
        rememberMeCheckBox = (CheckBox) this.loginScreen.findViewById(R.id.remeber_me_check_box);
        readOnlySubPanel = this.loginScreen.findViewById(R.id.enable_read_only_login_sub_panel);

        // Runs before initView, while paperMode still holds false, so this first decision ignores
        // the tab; updatePaperState at the end of initView evaluates it again with the tab state.
        refreshRememberMe();
        initView(loginScreen);
        usernameField.addTextChangedListener(usernameWatcher);
        usernameWatcher.afterTextChanged(usernameField.getEditableText());
    }

    /**
     * Shown only for a non-demo start whose intent asks for the read-only login form. The decision
     * is kept in the intent extra: on first creation DsaManager decides and the answer is stored,
     * while a recreated screen reuses only a stored true. Closing writes false and resets the DSA
     * counter, so the ad stays hidden after recreation.
     */
    public void updateDsaAds(boolean isFromDemo, Bundle savedInstanceState, final Intent intent) {
        if (addsText == null) {
            return;
        }
        boolean dsaIntentCheck = intent.getBooleanExtra("atws.form.login.ro", false);
        boolean showAdds = false;
        if (!isFromDemo && dsaIntentCheck) {
            if (intent.getBooleanExtra("show.dsa.ads", false)) {
                showAdds = true;
            } else if (savedInstanceState == null) {
                showAdds = DsaManager.canShowDsaAdsOnLogin();
                intent.putExtra("show.dsa.ads", showAdds);
            }
        }
        if (!showAdds) {
            addsContainer.setVisibility(View.GONE);
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addsContainer.setVisibility(View.GONE);
                    intent.putExtra("show.dsa.ads", false);
                    DsaManager.resetDsaCounter();
                }
            });
            addsContainer.setVisibility(View.VISIBLE);
            String text = StringResources.getString(R.string.NO_TWO_FACTOR_ADVERTISEMENT, "${keyApp}");
            addsText.setText(text);
        }
    }

    /**
     * The screen's steps under the names the login screens call them by.
     */
    public void init(boolean autoLoginStarted, Bundle savedInstanceState, Intent intent) {
        updateDsaAds(autoLoginStarted, savedInstanceState, intent);
    }

    public void setupLayout() {
        refreshBackground();
    }

    public void applyConfig() {
        updateSslPanel();
    }

    public void onShow() {
        refreshPaperMode();
        refreshRememberMe();
        updateSslPanel();
    }

    public void refresh() {
        refreshPaperMode();
    }

    /**
     * Both dialog methods are entry points that delegate to the handlers above.
     */
    public Dialog createDialog(int id, Bundle args) {
        return onCreateDialog(id, args);
    }

    public void prepareDialog(int id, Dialog dialog, Bundle args) {
        onPrepareDialog(id, dialog, args);
    }

    /**
     * Closes the dialogs this logic opens on the screen.
     */
    public void dismissDialogs() {
        // The ids are the four that onCreateDialog builds; a dialog added there needs its id added
        // here too.
        for (int id : new int[] {68, 87, 100, 104}) {
            loginScreen.getActivity().removeDialog(id);
        }
    }

    /**
     * Follows the InputFilter contract: returning null keeps the inserted text, an empty string
     * drops it, and any other value replaces it.
     */
    public static class CredentialsInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            final boolean strictCharset = LoginFlags.isStrictCharset();
            final boolean credentialsRequired = LoginFlags.isCredentialsRequired();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // In relaxed mode each char is checked with isValidChar on a one-char string; in
                // strict or credentials-required mode isValidCharacter is used. One bad char drops
                // the whole inserted chunk, such as an entire pasted string.
                if (!strictCharset && !credentialsRequired && !ResponseSink.isValidChar(String.valueOf(c))) {
                    return "";
                }
                if ((strictCharset || credentialsRequired) && !ResponseSink.isValidCharacter(c)) {
                    return "";
                }
            }

            // Lower-case the user name when it is remembered
            if (AppPersistentSettings.instance.isRememberUsername()) {
                // The text is rebuilt only when an upper-case char is present. Example: "AbC"
                // becomes "abc", and when the source is Spanned its spans are copied onto the
                // lower-cased copy.
                boolean upperCaseFound = false;
                for (int i = start; i < end; i++) {
                    if (Character.isUpperCase(source.charAt(i))) {
                        upperCaseFound = true;
                        break;
                    }
                }
                if (upperCaseFound) {
                    final char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);
                    String result = new String(v).toLowerCase();
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(result);
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                        return sp;
                    } else {
                        return result;
                    }
                }
            }

            // Nothing to change, so the input is kept as typed.
            return null;
        }
    }

    /**
     * The callback continues only when a real response arrives, and then logs in as a non-demo
     * user with no paper flag.
     */
    public void attemptLogin() {
        CredentialsRequest.Callback callback = new CredentialsRequest.Callback() {
            @Override
            public void deliver(ResponseSink responseSink) {
                if (responseSink != ResponseSink.NONE) {
                    loginWithFlag(false);
                }
            }
        };
        checkAndSubmit(callback, true, false);
    }

    private void loginWithFlag(final boolean isFromDemo) {
        loginWithCredentials(isFromDemo, null, false);
    }

    /**
     * Has three paths. With credentials not required it logs in as the demo account right away.
     * With an e-mail typed it first validates and submits the fields, then continues in
     * loginInternal. Without an e-mail it goes straight to loginInternal, which opens the demo
     * dialog.
     */
    private void loginWithCredentials(final boolean isFromDemo, final Boolean dsaFlag, final boolean isEmailConfirmed) {
        if (LoginFlags.isCredentialsRequired()) {
            final boolean isEmailEntered = isEmailEntered();
            if (isEmailEntered) {
                CredentialsRequest.Callback callback = new CredentialsRequest.Callback() {
                    @Override
                    public void deliver(ResponseSink responseSink) {
                        if (responseSink != ResponseSink.NONE) {
                            loginInternal(isEmailEntered, dsaFlag, isEmailConfirmed);
                        }
                    }
                };
                checkAndSubmit(callback, true, isFromDemo);
            } else {
                login(isEmailEntered, dsaFlag);
            }
        } else {
            // The fields are not read here; the demo account's user and password are sent
            // directly.
            ResponseSink response = new ResponseSink(ResponseSink.DEMO_ACCOUNT.getUser(), ResponseSink.DEMO_ACCOUNT.getPassword(), null, false);
            ServiceLocator.getAppController().sendLogin(response, ConnectionTarget.LOGIN);
        }
    }

    private void login(boolean isEmailEntered, Boolean dsaFlag) {
        loginInternal(isEmailEntered, dsaFlag, false);
    }

    /**
     * A known e-mail logs in through the demo account, with the typed credentials attached and
     * dsaFlag deciding whether they are saved. An unknown e-mail, or no e-mail at all, opens the
     * demo dialog.
     */
    private void loginInternal(boolean isEmailEntered, Boolean dsaFlag, boolean isEmailConfirmed) {
        ResponseSink response;
        LoginCredentials credentials = buildCredentials();
        // A null flag means live mode.
        credentials.setPaperMode(dsaFlag == null ? false : dsaFlag);
        isConfirmVisible();
        if (isEmailEntered) {
            String email = usernameField.getText().toString();
            // Known means the demo dialog confirmed it, or it exactly equals the user name of the
            // saved credentials; the comparison is case-sensitive.
            boolean knownEmail = isEmailConfirmed || isStoredEmail(email);
            if (knownEmail) {
                String password = ResponseSink.DEMO_ACCOUNT.getPassword();
                String user = ResponseSink.DEMO_ACCOUNT.getUser();
                response = new ResponseSink(user, password, null, false);
                response.setCredentials(credentials);
                response.setSaveCredentials(dsaFlag);
                ServiceLocator.getAppController().sendLogin(response, ConnectionTarget.LOGIN);
            } else {
                // The typed e-mail is passed to the demo dialog along with the e-mail-only login
                // type.
                Bundle b = createDemoBundle();
                b.putString("atws.demo.user.email", email);
                loginScreen.showDialog(104, b);
            }
        } else {
            Bundle b = createDemoBundle();
            loginScreen.showDialog(104, b);
        }
    }

    private boolean isStoredEmail(String email) {
        LoginCredentials credentials = PersistentStorage.getInstance().getSavedCredentials();
        return credentials != null && credentials.getUserName().equals(email);
    }

    /**
     * Both values are trimmed, and the password is null when no password is required.
     */
    private LoginCredentials buildCredentials() {
        final String userQ = usernameField.getText().toString().trim();
        String passq = LoginFlags.isPasswordRequired() ? passwordField.getText().toString().trim() : null;
        return new LoginCredentials(userQ, passq, false);
    }

    public void refreshEmailHint() {
        updateNewAccountVisibility(usernameField.getText().toString());
    }

    /**
     * The confirm-password field is visible only when the account manager reports status NEW for
     * this e-mail, and checkAndSubmit reads that visibility to decide whether to compare the two
     * passwords.
     */
    private void updateNewAccountVisibility(String email) {
        AccountRegistry.Status status = ServiceLocator.getAppController().getAccountManager().getAccountStatus(email);
        boolean newAccount = status != null && status == AccountRegistry.Status.NEW;
        confirmPasswordField.setVisibility(!newAccount ? View.GONE : View.VISIBLE);
    }

    private static Bundle createDemoBundle() {
        DemoLoginDialog.LoginType type = DemoLoginDialog.LoginType.EMAIL_ONLY;
        final Bundle b = new Bundle();
        b.putString("atws.demo.user.email.login.type", type.name());
        return b;
    }

    /**
     * Decides whether the remember-me box stores the user name or the remember-me flag.
     */
    private boolean isCredentialsRestorable() {
        return isEmailEntered() && LoginFlags.isPasswordRequired();
    }

    /**
     * Returns false whenever credentials are not required, whatever the field holds.
     */
    private boolean isEmailEntered() {
        if (!LoginFlags.isCredentialsRequired()) {
            return false;
        }
        String email = usernameField.getText().toString();
        return isValidEmail(email);
    }

    /**
     * Returns null unless a valid e-mail is typed.
     */
    public LoginCredentials currentCredentials() {
        return isEmailEntered() ? buildCredentials() : null;
    }

    /**
     * Needs a non-empty string with "@" and more than one char after trimming. Examples: "a@" is
     * accepted (length 2), while "@" and " @ " are rejected (trimmed length 1).
     */
    static boolean isValidEmail(String email) {
        return Logger.isNotEmpty(email) && email.contains("@") && email.trim().length() > 1;
    }

    /**
     * Submits the fields without input checks or suppressed messages, then adjusts the answer
     * before handing it to the caller. Error responses are dropped without delivery. An empty user
     * name is replaced by the token value, and the second-factor token last stored for that user
     * is attached.
     */
    public void validateUserCredentials(final CredentialsRequest request) {
        checkAndSubmit(new CredentialsRequest(request) {
            @Override
            public void deliver(ResponseSink responseSink) {
                if (!ResponseSink.isError(responseSink)) {
                    String userName = responseSink.getUser();
                    if (Logger.isEmpty(userName)) {
                        // Without a token there is no user to restore, so the request is marked
                        // invalid.
                        if ((responseSink.getCredentials() == null ? null : responseSink.getCredentials().getToken()) == null) {
                            // disallow to restore token with no user.
                            request.onInvalid();
                            return;
                        }
                        // override empty user name with the one from the token
                        responseSink = new ResponseSink(responseSink.getCredentials().getToken().getValue(),
                                responseSink.getPassword(), responseSink.getCredentials(), responseSink.getFlag());
                    }
                    Map<String, AuthToken> lastTokens = LoginActLogic.loadUserTokens();
                    if (!Logger.isEmpty(lastTokens) && AuthenticationHandler.getVerbose()) {
                        Logger.logDebug(String.format("LoginActLogic.validateUserCredentials: has read last 2-nd Auth tokens '%s'",
                                lastTokens));
                    }
                    // Looked up by the final user name. With no stored entry get returns null, and
                    // that null is set on the response.
                    AuthToken token = lastTokens.get(responseSink.getUser());
                    responseSink.setToken(token);
                    request.deliver(responseSink);
                }
            }
        }, false, false);
    }

    private void checkAndSubmit(final CredentialsRequest request, final boolean validateInput, final boolean suppressMessages) {
        // It is a challenge response when the request already carries accounts; the fields are
        // then not read, so the user is null and the password "".
        final boolean isChallengeResponse = request.getAccounts() != null && request.getAccounts().size() > 0;
        final String userQ = isChallengeResponse ? null : usernameField.getText().toString().trim();
        final String passq = isChallengeResponse ? "" : passwordField.getText().toString().trim();
        final boolean isCn = isConfirmVisible();
        final String pass2q = isCn ? confirmPasswordField.getText().toString().trim() : "";
        boolean emptyUsername = Logger.isEmpty(userQ);
        boolean emptyPassword = Logger.isEmpty(passq);

        // With validation on, each failed check shows a toast and calls onInvalid: a bad e-mail, a
        // missing password when one is required, or a confirm password that differs. The
        // missing-password toast is skipped when messages are suppressed.
        if (validateInput) {
            if (!ResponseSink.isValidMail(userQ)) {
                Toast.makeText(loginScreen.getActivity(), R.string.PLEASE_ENTER_VALID_MAIL,
                        Toast.LENGTH_SHORT).show();
                request.onInvalid();
            }
            if (emptyPassword && LoginFlags.isPasswordRequired()) {
                passwordField.requestFocus();
                if (!suppressMessages) {
                    Toast.makeText(loginScreen.getActivity(), R.string.ENTER_PASSWORD,
                            Toast.LENGTH_SHORT).show();
                }
                request.onInvalid();
            }
            if (isCn && !Logger.isEqual(pass2q, passq)) {
                Toast.makeText(loginScreen.getActivity(), R.string.PASSWORD_DOES_NOT_MATCH_CONFIRM_PASSWORD,
                        Toast.LENGTH_SHORT).show();
                request.onInvalid();
            }
        } else if (!isChallengeResponse && (emptyUsername || emptyPassword)) {
            Logger.logWarning("Credentials are empty!");
            if (emptyUsername) {
                usernameField.requestFocus();
                Toast.makeText(loginScreen.getActivity(), R.string.ENTER_USERNAME, Toast.LENGTH_SHORT).show();
            } else if (emptyPassword) {
                passwordField.requestFocus();
                Toast.makeText(loginScreen.getActivity(), R.string.ENTER_PASSWORD, Toast.LENGTH_SHORT).show();
            }
            request.onInvalid();
            return;
        }
        // The keyboard is hidden, then the request gets the trimmed values and the current paper
        // mode and is handed to the client.
        ViewUtils.hideKeyboard(loginScreen.getActivity(), passwordField.getWindowToken());
        request.setUserName(userQ);
        request.setPassword(passq);
        request.setPaperMode(isPaperMode());
        BaseClient.getInstance().submitLogin(request);
    }

    /**
     * Each record is the converted user name, FIELD_SEPARATOR, the token value and
     * RECORD_SEPARATOR. A null token still writes the user name and both separators.
     */
    public static void saveUserTokens(Map<String, AuthToken> userTokens) {
        StringBuilder serializedValue = new StringBuilder();
        if (!StringUtils.isEmpty(userTokens)) {
            for (String userGown : userTokens.keySet()) {
                try {
                    byte[] bytes = userGown.getBytes();
                    byte[] bytes2 = MessageBuilder.transform(bytes);
                    byte[] decodedUserNameGuid = Base64Codec.decode(bytes2);
                    serializedValue.append(new String(decodedUserNameGuid, "UTF-8"));
                    serializedValue.append(TagBase.FIELD_SEPARATOR);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                AuthToken token = userTokens.get(userGown);
                if (token != null) {
                    serializedValue.append(token.getValue());
                }
                serializedValue.append(TagBase.RECORD_SEPARATOR);
            }
        }
        // An empty or null map stores an empty string, which clears every saved token.
        AppPersistentSettings.instance.setUserTokens(serializedValue.toString());
    }

    /**
     * The second factor chosen is kept for the user typed, and offered first at the next login.
     */
    public void useAuthToken(AuthToken token) {
        // Loads the whole map, changes one entry and saves it all back. The key is the trimmed
        // field text, matching the trimming in buildCredentials, and it replaces any earlier token
        // for that user.
        Map<String, AuthToken> tokens = loadUserTokens();
        tokens.put(usernameField.getText().toString().trim(), token);
        saveUserTokens(tokens);
    }

    /**
     * Writes back only when the user actually had an entry, so unknown names leave the setting
     * untouched.
     */
    public static void removeUserToken(String userName) {
        if (!StringUtils.isEmpty(userName)) {
            Map<String, AuthToken> tokens = loadUserTokens();
            if (!StringUtils.isEmpty(tokens) && tokens.containsKey(userName)) {
                tokens.remove(userName);
                saveUserTokens(tokens);
            }
        }
    }

    /**
     * Always returns a new mutable HashMap, empty when nothing is stored, so callers can put and
     * remove entries without null checks. It skips records missing a segment, tokens that fail to
     * parse with LoginKeys, and tokens equal to AuthToken.EMPTY.
     */
    public static Map<String, AuthToken> loadUserTokens() {
        Map<String, AuthToken> ret = new HashMap<>();
        String userTokens = AppPersistentSettings.instance.getUserTokens();
        if (!StringUtils.isEmpty(userTokens)) {
            String[] records = userTokens.split(TagBase.RECORD_SEPARATOR);
            for (String data : records) {
                String[] segments = data.split(TagBase.FIELD_SEPARATOR);
                String encodedUserNameGuid = segments.length > 0 ? segments[0] : null;
                String encodedTokenValue = segments.length > 1 ? segments[1] : null;
                if (StringUtils.isNotEmpty(encodedUserNameGuid) &&
                        StringUtils.isNotEmpty(encodedTokenValue)) {
                    AuthToken token;
                    try {
                        token = AuthToken.parse(encodedTokenValue, LoginKeys.getKey());
                    } catch (Exception e) {
                        Logger.logException("LoginActLogic.readUserTokensFromConfig", e);
                        continue;
                    }
                    if (!Logger.isEqual(AuthToken.EMPTY, token)) {
                        String userNameGuid = null;
                        try {
                            // Mirrors saveUserTokens in reverse order, Base64-encoding and then
                            // transforming, to rebuild the map key; a key that fails or comes out
                            // empty drops the record.
                            byte[] rawData = Base64Codec.encode(encodedUserNameGuid).getBytes("UTF-8");
                            byte[] transformedValue = MessageBuilder.transform(rawData);
                            userNameGuid = new String(transformedValue);
                        } catch (Exception e) {
                            Logger.logException("LoginActLogic.readUserTokensFromConfig", e);
                        }
                        if (Logger.isNotEmpty(userNameGuid)) {
                            ret.put(userNameGuid, token);
                        }
                    } else {
                        Logger.logWarning(String.format("LoginActLogic.readUserTokensFromConfig: ignoring empty token '%s(%s)'", token, data));
                    }
                } else {
                    Logger.logWarning(String.format("LoginActLogic.readUserTokensFromConfig : failed to read from '%s'", data));
                }
            }
        }
        return ret;
    }

    private boolean isConfirmVisible() {
        return confirmPasswordField.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing when credentials are not required. Otherwise it sets the password hint and
     * enables the field unless a valid e-mail is typed and no password is required. It also
     * refills a remembered password, and keeps the remember-me panel and confirm field in step.
     */
    private void onUsernameChanged(Editable s) {
        if (!LoginFlags.isCredentialsRequired()) {
            return;
        }
        final String username = Logger.sanitize(s.toString()).trim();
        boolean isEmailEntered = isValidEmail(username);
        final boolean isPasswordRequired = isEmailEntered && LoginFlags.isPasswordRequired();
        // Disable the password field when a user name is entered and no password is required
        final boolean passwordFieldEnabled = isEmailEntered && !isPasswordRequired ? false : true;
        // The stored password is fetched only when a password is required and remember me is on; a
        // non-empty result fills the field.
        final String password = isPasswordRequired
                ? (AppPersistentSettings.instance.isRememberMe() ? PersistentStorage.getInstance().getPassword(username) : null) : null;
        String light = passwordFieldEnabled ? StringResources.getString(R.string.WATERMARK_PASSWORD) : StringResources.getString(R.string.NO_PASSWORD_NEEDED);
        passwordField.setHint(light);
        passwordField.setEnabled(passwordFieldEnabled);

        if (Logger.isNotEmpty(password)) {
            passwordField.setText(password);
        }
        // A disabled password field is also emptied, so no stale password goes out with a login.
        if (!passwordFieldEnabled) {
            passwordField.setText("");
        }
        boolean emailWithPassword = isValidEmail(username) && LoginFlags.isPasswordRequired();
        // The panel is re-evaluated only when the e-mail-with-password state disagrees with the
        // panel being visible. Example: typing from "a" to "a@" with a password required makes
        // emailWithPassword true while the panel is hidden, so both the panel and the confirm
        // field are updated.
        boolean flag = rememberMeCheckBox.getVisibility() == View.VISIBLE && readOnlySubPanel.getVisibility() == View.VISIBLE;

        if (emailWithPassword != flag) {
            updateRememberMeVisibility(username);
        }
        if (emailWithPassword || (emailWithPassword != flag)) {
            updateNewAccountVisibility(username);
        }
    }

    /**
     * The contact link is hidden in development builds.
     */
    private void setupContactUs() {
        contactUsLink = (AdjustableLinkTextView) loginScreen.findViewById(R.id.contact_us);
        if (!Control.isDevelopmentBuild()) {
            setContactUsText();
        } else {
            contactUsLink.setVisibility(View.GONE);
        }
    }

    private void setContactUsText() {
        if (contactUsLink != null) {
            String text = StringResources.getString(R.string.NEED_HELP_CONTACT_US);
            // The link in the string is replaced through Logger.replaceLink, and with movement
            // method null the view handles link clicks through enableLinks.
            text = Logger.replaceLink(text, "ibkey://auto_help.html");
            contactUsLink.setText(ViewUtils.fromHtml(text));
            contactUsLink.setMovementMethod(null);
            contactUsLink.enableLinks();
        }
    }

    /**
     * The sign-up link is shown unless this is a development build without demo available.
     */
    private void setupSignUp() {
        signUpLink = (SignUpLinkTextView) loginScreen.findViewById(R.id.sign_up_trydemo);
        if (!Control.isDevelopmentBuild() || LoginFlags.isDemoAvailable()) {
            setSignUpText();
            signUpLink.setSignUpHandler(new LinkClickHandler() {
                @Override
                public void onLinkClick(String link, Context context) {
                    // Only this one link value starts a login; any other is logged and ignored.
                    if (link.equals("http://trydemo.com")) {
                        loginWithFlag(false);
                    } else {
                        Logger.logWarning(String.format("LoginActLogic: Unknown link %s", link));
                    }
                }
            });
        } else {
            signUpLink.setVisibility(View.GONE);
        }

    }

    private void setSignUpText() {
        if (signUpLink != null) {
            // Returning demo users get the return-to-demo text instead of the try-demo text.
            int str = AppPersistentSettings.instance.isDemoReturning() ? R.string.RETURN_TO_THE_DEMO_LINK : R.string.TRY_DEMO_LINK;
            String text = StringResources.getString(str);
            signUpLink.setText(ViewUtils.fromHtml(text));
            signUpLink.setMovementMethod(null);
            signUpLink.enableLinks();
        }
    }

    /**
     * With no active network, getActiveNetworkInfo gives null and "NetworkInfo=null" is logged.
     */
    public static void logNetworkInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        Logger.log("NetworkInfo=" + info, true);
    }
}
