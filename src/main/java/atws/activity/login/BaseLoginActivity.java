/*
 * Builds the login screen that subclasses complete through getContractView and showMessage, and
 * hands the sign-in work to a LoginActLogic created once the layout is set. onCreateContent
 * applies the theme, inflates the layout, wires the username and password fields, pre-fills the
 * remembered username and inflates a tappable logo. When the password field's done action fires,
 * getContexts either lets the helper attempt a login with the current credentials or falls back to
 * login(null, null). On each show, a pending app-state reset clears the password and reapplies the
 * saved username, and the helper's background is refreshed on show and cleared on stop.
 */
package atws.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import utils.Logger;
import utils.TapCounter;

import atws.activity.base.BaseActivity;
import atws.activity.base.HotKeyManager;
import atws.activity.config.LoginOptionsActivity;
import atws.app.AppInstance;
import atws.app.AppState;
import atws.app.R;
import atws.shared.activity.login.LoginActLogic;
import atws.shared.activity.login.LoginView;
import com.connection.auth2.AuthToken;
import atws.shared.auth.token.TokenRequest;
import atws.shared.callback.LoginCallbacks;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

import account2.Control;

import login.Credentials;
import login.LoginParams;

public abstract class BaseLoginActivity extends BaseActivity implements LoginView, LoginCallbacks {

    private EditText usernameField;
    private EditText passwordField;
    protected LoginActLogic loginHelper;

    /**
     * Installed by setFilters in onCreateContent as the username field's only filter, which
     * replaces any filters declared in the layout.
     */
    private InputFilter usernameFilter = new LoginActLogic.CredentialsInputFilter();

    protected EditText getUsernameField() {
        return usernameField;
    }

    /**
     * Returns the same field instance as getUsernameField.
     */
    protected EditText getUserNameField() {
        return getUsernameField();
    }

    /**
     * Logs in as the login button does.
     */
    protected void login(View view, LoginParams params) {
        onLoginPressed(view, params);
    }

    protected EditText getPasswordField() {
        return passwordField;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The theme must be set before setContentView, because views inflated afterwards resolve
        // their attributes from it. Theme mode 1 selects LoginTheme and any other value selects
        // the light variant.
        setTheme(ViewUtils.getThemeMode() == 1 ? R.style.LoginTheme : R.style.LoginThemeLight);
        requestTitleWindow();
        setStatusBarColor(ViewUtils.getThemeColor(this, R.attr.colorPrimaryDark));
        setContentView(getContractView());

        // Created after setContentView and before the fields are looked up; onShowDelegate and
        // onStop check it for null before use.
        loginHelper = new LoginActLogic(this);

        usernameField = (EditText) findViewById(R.id.edit_username);
        // ViewUtils.hotKeysFailed is a static flag: once any hot-key call has thrown, later
        // screens skip attaching the watcher instead of failing again.
        if (ViewUtils.hotKeysFailed) {
            // do nothing
        } else {
            try {
                usernameField.addTextChangedListener(HotKeyManager.createWatcher(this, null));
            } catch (Exception e) {
                ViewUtils.hotKeysFailed = true;
                Logger.err(("PrivateHotKeyManager access error: " + e), e);
            }
        }

        usernameField.setFilters(new InputFilter[]{usernameFilter});

        passwordField = (EditText) findViewById(R.id.edit_password);
        // Pressing done on the password field, as wired by ActivityHelper.setOnDone, runs
        // getContexts.
        ActivityHelper.setOnDone(this, passwordField, new Runnable() {
            @Override
            public void run() {
                getContexts();
            }
        });
        // Must run after usernameField is assigned, since it writes into that field.
        onRulesChanged();
        ViewStub companyLogoStub = (ViewStub) getContentRoot().findViewById(R.id.companyLogoStub);
        // A ViewStub can be inflated only once. The chosen layout (welcome_fragment_logo_wl in
        // development builds, welcome_fragment_logo_ib otherwise) replaces the stub in the
        // hierarchy, and inflate returns its root.
        companyLogoStub.setLayoutResource(Control.isDevelopmentBuild() ? R.layout.welcome_fragment_logo_wl : R.layout.welcome_fragment_logo_ib);
        View view = companyLogoStub.inflate();
        if (Control.isDevelopmentBuild()) {
            TextView appNameView = (TextView) view.findViewById(R.id.companyName);
            appNameView.setText(Control.getAppName());
        }
        // The listener goes on the view the chosen layout shows: the company name text in
        // development builds and the large logo otherwise. Because tapCounter is a field of this
        // listener, its count persists across clicks on that view.
        view.findViewById(Control.isDevelopmentBuild() ? R.id.companyName : R.id.largeIbLogo).setOnClickListener(new View.OnClickListener() {

            // repeated taps on the logo open LoginOptionsActivity
            private final TapCounter tapCounter = new TapCounter(5, new Runnable() {
                @Override
                public void run() {
                    getActivity().startActivity(new Intent(getActivity(), LoginOptionsActivity.class));
                }
            }, 2000);

            @Override
            public void onClick(View v) {
                tapCounter.tap();
                Logger.debug("header rigth icon click. m_count=" + tapCounter.count());
            }
        });
        // Passes a fixed string joined with ViewUtils.getBuildSuffix to the subclass's
        // showMessage.
        showMessage("8.3.962" + ViewUtils.getBuildSuffix());
    }

    /**
     * If the helper's current credentials carry a username, the helper attempts the login
     * directly. Otherwise (no credentials object, or no username) it calls login with a null view
     * and params, then moves focus to the username field unless one of the two fields already has
     * it.
     */
    private void getContexts() {
        Credentials credentials = loginHelper.currentCredentials();
        if (credentials != null && Logger.isNotNull(credentials.getUsername())) {
            Logger.logAction("Login clicked with demo=email", true);
            loginHelper.attemptLogin();
        } else {
            Logger.logAction("Paid login clicked", true);
            login(null, null);
            if (!usernameField.hasFocus() && !passwordField.hasFocus()) {
                usernameField.requestFocus();
            }
        }
    }

    /**
     * Shows the saved username only when one exists and remember-me is on. In every other case the
     * field is emptied, so turning remember-me off clears a name shown earlier.
     */
    protected void onRulesChanged() {
        AppPersistentSettings settings = AppPersistentSettings.instance;
        String savedUsername = settings.getSavedUsername();
        usernameField.setText(Logger.isNotNull(savedUsername) && settings.isRememberMe() ? savedUsername : "");
    }

    /**
     * Asks the request for the credentials typed (or the kept token's, when none are typed).
     */
    protected void requestToken(TokenRequest request) {
        // The username is trimmed but the password is passed untouched, so leading or trailing
        // spaces in a password are kept.
        request.request(usernameField.getText().toString().trim(), passwordField.getText().toString(), loginHelper);
    }

    /**
     * The login in progress (the login controller; running while one of its login steps runs).
     */
    protected atws.app.LoginController loginProgress() {
        return AppInstance.getInstance().loginController();
    }

    protected void onAuthToken(AuthToken token) {
        loginHelper.useAuthToken(token);
    }

    @Override
    protected void onShowDelegate() {
        super.onShowDelegate();
        AppInstance instance = AppInstance.getInstance();
        AppState appState = instance.getAppState();
        // The state is updated before the reset flag is read, so a reset requested since the last
        // show is seen now.
        appState.update();
        if (appState.isResetRequested()) {
            passwordField.setText("");
            onRulesChanged();
            // Clearing the flag makes the reset happen once per request rather than on every show.
            appState.setResetRequested(false);
        }
        if (loginHelper != null) {
            loginHelper.refreshBackground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loginHelper != null) {
            // Pairs with refreshBackground in onShowDelegate.
            loginHelper.clearBackground();
        }
    }

    protected abstract void showMessage(CharSequence msg);

    /**
     * Layout resource id that onCreateContent passes to setContentView; the lookups there expect
     * it to contain edit_username, edit_password and companyLogoStub.
     */
    protected abstract int getContractView();
}
