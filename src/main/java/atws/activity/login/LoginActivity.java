/*
 * Runs the main login screen. If the intent has the shutdown extra, creation shuts services down
 * and exits the app. Otherwise it builds the auto-exit dialog, decides whether an automatic logout
 * must be reported, tries auto-login or a read-only login, and lays out the form through
 * loginHelper. Each show while logged out resets per-user storage, cancels PDF loading and retries
 * auto-login; then it refreshes the form and queues the pending auto-logout dialog until the page
 * is ready. Back presses and login presses share a one-second throttle kept in lastBackPressTime.
 */
package atws.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import utils.Logger;

import atws.activity.base.PageState;
import atws.activity.base.RootActivityProvider;
import atws.activity.ibkey.IbKeyFragmentController;
import atws.activity.image.WelcomeActivity;
import atws.activity.pdf.PdfLoader;
import atws.app.AppInstance;
import atws.app.LoginController;
import atws.app.R;
import atws.app.TwsApp;
import atws.app.TwsPlatform;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.activity.pageconfig.PageItemsListener;
import atws.shared.activity.login.LoginActLogic;
import atws.shared.activity.login.LoginHelper;
import atws.shared.app.AutologoutManager;
import atws.shared.app.BaseClient;
import atws.shared.app.SessionState;
import atws.shared.app.StartupState;
import atws.shared.auth.token.TokenRequest;
import atws.shared.dialog.BaseDialog;
import atws.shared.prefs.LogUploadPreference;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.resources.StringResources;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;
import atws.uiutil.RootActivity;

import login.LoginParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import login.ResponseSink;

public class LoginActivity extends BaseLoginActivity implements RootActivityProvider, PageConfigProvider {

	/**
	 * Time of the last accepted back press or login attempt, read by isTooFrequent for both.
	 */
	private long lastBackPressTime = 0;
	private boolean autoLoginStarted;
	private BaseDialog autoExitDialog;
	/**
	 * Pending means the logout should be announced, and notified means the system notification
	 * already announced it; onShowDelegate clears both after its first run.
	 */
	private boolean autoLogoutPending;
	private boolean autoLogoutNotified;
	private LoginHelper.LanguageDialog languageDialog;

	private boolean hasBoolExtra(String name) {
		return getIntent().getBooleanExtra(name, false);
	}

	@Override
	protected int getContractView() {
		return R.layout.login_rtao;
	}

	@Override
	protected void showMessage(CharSequence text) {
		((TextView) findViewById(R.id.text_version)).setText(text);
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		final Intent intent = getIntent();
		if (intent != null && intent.hasExtra("atws.app.shutdown")) {
			BaseClient.instance().services().shutdown();
			finish();
			TwsPlatform.instance().exit(true, true, false);
		} else {
			// executes login prepare actions
			super.onCreateContent(savedInstanceState);

			RootActivity.clearRoot();

			autoExitDialog = new BaseDialog(this, 19);
			autoExitDialog.setMessageText(StringResources.getStringWithPlaceholder(R.string.AUTO_EXIT_NOTIFICATION, "${mobileTws}"));
			autoExitDialog.setOkButton(StringResources.getString(R.string.OK), null);
			autoExitDialog.setIcon(R.drawable.login);

			// The logout reason is read before resetLogoutState clears it. Example: with the
			// notification extra set, both flags are true and no dialog appears. After a timeout
			// logout without the extra, pending is true and notified is false, so dialog 19 is
			// shown unless auto-login starts.
			autoLogoutPending = hasBoolExtra("atws.activity.login.autoLogoutSystemNotofocation") || AutologoutManager.getLogoutReason() == AutologoutManager.LogoutReason.TIMEOUT_LOGOUT;
			autoLogoutNotified = autoLogoutPending && hasBoolExtra("atws.activity.login.autoLogoutSystemNotofocation");
			AutologoutManager.resetLogoutState();
			resetDialogs();

			if (savedInstanceState == null) {
				// Only a fresh creation is reported to AppInstance; a restore is not.
				AppInstance.instance().onLoginActivityCreated(this);
			}

			// When checkAndLaunch returns true, auto-login and loginHelper.init are skipped, but
			// the layout steps below still run.
			if (!IbKeyFragmentController.checkAndLaunch(LoginActivity.this)) {
				Bundle extras = intent.getExtras();

				// The read-only login runs only on a fresh creation with the atws.form.login.ro
				// extra and non-empty stored credentials. Non-empty params always pass the check
				// in onLoginPressed, but shouldIgnoreLogin still runs first and may stamp
				// lastBackPressTime.
				if (LoginActLogic.tryAutoLogin(savedInstanceState, AppInstance.instance().loginController().canStartLogin(), intent)) {
					autoLoginStarted = true;
				} else if (AppInstance.instance().loginController().canStartLogin() && savedInstanceState == null &&
						extras != null && extras.containsKey("atws.form.login.ro")) {
					LoginParams readOnlyLogin = AppInstance.instance().readOnlyCredentials();
					if (!readOnlyLogin.isEmpty()) {
						onLoginPressed(null, readOnlyLogin);
						autoLoginStarted = true;
					}
				}

				loginHelper.init(autoLoginStarted, savedInstanceState, intent);
			}

			loginHelper.setupLayout();

			loginHelper.applyConfig();

			// The config ellipsis container is emptied and hidden, and the version text is shown
			// in place of the deprecated-version text.
			ViewGroup container = (ViewGroup) findViewById(R.id.config_elipsis_container);
			container.removeAllViews();
			container.setVisibility(View.GONE);

			findViewById(R.id.text_version_deprecated).setVisibility(View.GONE);
			findViewById(R.id.text_version).setVisibility(View.VISIBLE);

			TwsToolbar toolbar = (TwsToolbar) findViewById(R.id.twsToolbar0);
			toolbar.setVisibility(View.VISIBLE);

			toolbar.getNavigationView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WelcomeActivity.start(LoginActivity.this, false);
				}
			});
		}
	}

	@Override
	protected void releaseContentView() {
		super.releaseContentView();
		if (languageDialog != null) {
			languageDialog.release();
			languageDialog = null;
		}
		System.gc();
	}

	@Override
	protected boolean checkAllowedToShow(boolean create) {
		if (ActivityHelper.simulateCollapseAll) {
			Logger.warning("not allowed to create - s_simulateCollapseAll on " + this);
		}
		// The screen may show only while offline with collapse simulation off; the warning is
		// logged whether or not the app is offline.
		return TwsApp.isOffline() && !ActivityHelper.simulateCollapseAll;
	}

	@Override
	protected void onShowDelegate() {
		super.onShowDelegate();

		// While logged out, leftover user state is reset, and auto-login is retried with no saved
		// state and no intent.
		if (!AppInstance.instance().isLoggedIn()) {
			UserPersistentStorage.reset();
			PdfLoader commService = PdfLoader.instance();
			if (commService != null) {
				commService.cancel(true);
			}

			ViewUtils.resetState((Context) this);

			if (LoginActLogic.tryAutoLogin(null, AppInstance.instance().loginController().canStartLogin(), null)) {
				autoLoginStarted = true;
			}
		}

		if (loginHelper != null) {
			resetDialogs();
			loginHelper.onShow();

			findViewById(R.id.login_container).requestLayout();

			AppInstance.instance().loginController().onLoginScreenShown();

			refreshLoginFields();

			// The dialog is queued only when a logout is pending, was not announced by
			// notification, and no auto-login started; clearing both flags afterwards stops later
			// shows from repeating it.
			if (autoLogoutPending && !autoLogoutNotified && !autoLoginStarted) {
				PageState pageState = getPageState();
				if (pageState != null) {
					pageState.runWhenReady(new Runnable() {
						@Override
						public void run() {
							autoExitDialog.showDialog();
						}
					});
				}
			}
			autoLogoutNotified = false;
			autoLogoutPending = false;

			SessionState.clear();
			StartupState.INSTANCE.reset();
		}

	}

	public void resetDialogs() {
		if (loginHelper != null) {
			loginHelper.dismissDialogs();
		}
	}

	/**
	 * The login form shown anew (the demo e-mail state came).
	 */
	public void resetLoginForm() {
		refreshLoginFields();
	}

	public void refreshLoginFields() {
		LoginController lc = AppInstance.instance().loginController();
		// The password is cleared and the rules reapplied once per reset request, because the flag
		// is cleared right after.
		if (lc.isResetRequired()) {
			getPasswordField().setText("");
			onRulesChanged();
			lc.setResetRequired(false);
		}
	}

	@Override
	public Activity activity() {
		return this;
	}

	@Override
	public void onLoginPressed(View v, LoginParams pickFullAccessUserName) {
		// A press with empty params is dropped if shouldIgnoreLogin objects; non-empty params
		// always go on to startLogin.
		if (shouldIgnoreLogin() && Logger.isEmpty((Map) pickFullAccessUserName)) {
			return;
		}
		startLogin(pickFullAccessUserName);
	}

	private void startLogin(LoginParams pickFullAccessUserName) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("loginPressed");
		}
		requestToken(new TokenRequest(pickFullAccessUserName, getSupportFragmentManager()) {

			@Override
			public void onResponse(ResponseSink response) {
				// An empty token response is dropped without starting a login.
				if (!ResponseSink.isEmpty(response)) {
					AppInstance.instance().loginController().login(response);
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;
		// Dialogs from loginHelper take precedence; otherwise 2 is the exit dialog and 19 is the
		// auto-exit dialog prebuilt in onCreateContent.
		if (loginHelper != null) {
			dialog = loginHelper.createDialog(id, bundle);
			if (dialog != null) {
				return dialog;
			}
		}

		switch (id) {
			case 2:
				dialog = ActivityHelper.createExitDialog(this);
				break;

			case 19:
				dialog = autoExitDialog;
				break;

			default:
				dialog = super.onCreateDialog(id, bundle);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
		super.onPrepareDialog(id, dialog, bundle);

		// When dialog 82 accepts page items, it gets one item: the language label paired with
		// whether the language was changed.
		if (id == 82 && dialog instanceof PageItemsListener) {
			PageItemsListener dialog2 = ((PageItemsListener) dialog);
			List<Pair<String, Object>> items = new ArrayList<Pair<String, Object>>();
			items.add(new Pair<String, Object>(StringResources.getString(R.string.LANGUAGE), Boolean.valueOf(AppPersistentSettings.INSTANCE.isLanguageChanged())));
			dialog2.onItemsLoaded(items);
		}
		loginHelper.prepareDialog(id, dialog, bundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Example: a back press 400 ms after the last one shows nothing, while one 1500 ms
			// later with no login running shows the exit dialog and restamps the time. True is
			// returned either way, so back never reaches the superclass.
			final boolean tooFrequentLogin = isTooFrequent();
			if (!tooFrequentLogin) {
				lastBackPressTime = System.currentTimeMillis();
				showDialog(2);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isTooFrequent() {
		// Also counts as too frequent while a login is in progress, whatever the elapsed time.
		return System.currentTimeMillis() - lastBackPressTime < 1000L || loginProgress().isRunning();
	}

	private boolean shouldIgnoreLogin() {
		if (isTooFrequent()) {
			Logger.info("Too frequent attempt to login. Ignoring.");
			return true;
		}
		// The attempt is stamped before the controller check, so an attempt rejected there still
		// restarts the one-second window.
		lastBackPressTime = System.currentTimeMillis();
		LoginController lc = AppInstance.instance().loginController();
		if (!lc.canStartLogin()) {
			Logger.info("Finish login in progress. Ignoring.");
			return true;
		}
		return false;
	}

	@Override
	public RootActivity getRoot() {
		return RootActivity.EMPTY_ROOT;
	}

	@Override
	public List<PageConfigContext<? extends Object>> getContexts() {
		return getPageConfigItems();
	}

	@Override
	public List<PageConfigContext<? extends Object>> getPageConfigItems() {
		List<PageConfigContext<? extends Object>> ret = new ArrayList<PageConfigContext<? extends Object>>();
		ret.add(new PageConfigContext(StringResources.getString(R.string.LANGUAGE), PageConfigContext.ItemType.ACTION, new Runnable() {
			@Override
			public void run() {
				// The dialog is kept so releaseContentView can release it.
				languageDialog = LoginHelper.showLanguageDialog(LoginActivity.this);
			}
		}, null, "Language"));

		ret.add(new PageConfigContext(StringResources.getString(R.string.REPORT_PROBLEM), PageConfigContext.ItemType.ACTION, new Runnable() {
			@Override
			public void run() {
				LogUploadPreference.showReportDialog(LoginActivity.this, false, true);
			}
		}, null, "UploadDiagnostics"));
		return ret;
	}

	@Override
	public boolean isFullAccessMode() {
		return false;
	}

	public void onLoginStateChanged() {
		loginHelper.refresh();
	}
}
