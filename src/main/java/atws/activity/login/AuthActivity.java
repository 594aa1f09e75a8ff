/*
 * Runs the second-factor step of login and hands user input to an AuthLogic controller that it
 * builds. Creation first finishes the screen if the login controller has no current auth request,
 * or has one asking for a device change. A launch carrying URI data is passed to DsaManager as an
 * sDSA response and then finishes. Otherwise the authentication type in the intent extras picks
 * the visible and secondary view-id arrays for AuthLogic and sets the title and hint. The first
 * show refreshes the challenge and runs one pass, and results for request code 4, which
 * launchIntent uses, go back to DsaManager.
 */
package atws.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import utils.AppLogger;
import utils.Logger;

import atws.activity.base.BaseActivity;
import atws.app.AppInstance;
import atws.app.LoginController;
import atws.app.R;
import atws.shared.auth.AuthLogic;
import atws.shared.auth.DsaManager;
import atws.shared.callback.LoginCallbacks;
import atws.shared.resources.StringResources;
import atws.shared.ui.TwsToolbar;

import account2.Control;

import com.connection.auth2.ChangeDeviceRequest;
import com.connection.auth2.ExtendedChallengeRequest;
import com.connection.auth2.StringChallengeRequest;

public class AuthActivity extends BaseActivity<LoginController> implements AuthLogic.AuthHost, LoginCallbacks {

	private View contentView2;
	/**
	 * Stays true until the first show has refreshed the challenge; a restored instance clears it
	 * in onCreateContent so that it skips that step.
	 */
	private boolean firstResume = true;
	private AuthLogic authController;

	/**
	 * Each of these arrays is handed to AuthLogic as the visible set for one authentication type;
	 * the switch in onCreateContent picks the array.
	 */
	private final static int[] basicViewIds = new int[]{
			R.id.sdsa,
			R.id.text_temp_sec_code,
			R.id.text_challenge,
			R.id.edit_auth_code_2};

	private final static int[] bingoViewIds = new int[]
			{
					R.id.sdsa,
					R.id.text_bingo_message,
					R.id.text_index_numbers,
					R.id.text_challenge,
					R.id.image_challenge,
					R.id.edit_auth_code_2
			};

	private final static int[] challengeViewIds = new int[]
			{
					R.id.sdsa,
					R.id.text_bingo_message,
					R.id.text_index_numbers,
					R.id.text_temp_sec_code,
					R.id.text_challenge,
					R.id.image_challenge,
					R.id.edit_auth_code_2,
			};

	private final static int[] dsaViewIds = new int[]
			{
					R.id.sdsa,
					R.id.text_bingo_message,
					R.id.text_index_numbers,
					R.id.text_temp_sec_code,
					R.id.image_challenge,
					R.id.edit_auth_code_2,

			};
	private final static int[] sdsaViewIds = new int[]
			{
					R.id.edit_auth_code,
					R.id.text_challenge,
					R.id.text_bingo_message,
					R.id.text_index_numbers,
					R.id.text_temp_sec_code,
					R.id.image_challenge,
					R.id.edit_auth_code_2,
					R.id.button_submit
			};

	/**
	 * cancelViewIds and noDsaViewIds are used only as the secondary set, and only for type 4 with
	 * a DSA-type token.
	 */
	private final static int[] cancelViewIds = new int[]{
			R.id.button_cancel
	};

	private final static int[] noDsaViewIds = new int[]{
			R.id.no_dsa_message
	};

	/**
	 * Default for both sets, so a type that matches no case passes two empty arrays.
	 */
	private final static int[] emptyViewIds = new int[]{
	};

	private static final AppLogger log = new AppLogger("AuthActivity: ");

	/**
	 * authController is assigned only on the normal creation path, so this needs onCreateContent
	 * to have built it.
	 */
	public boolean isReadOnly() {
		return authController.isReadOnly();
	}

	@Override
	protected int getTitleLayoutId() {
		return R.layout.window_title_auth;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public boolean usesDynamicTheme() {
		return true;
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		// When this aborts, the activity is already finishing and authController stays null, which
		// the null checks in later callbacks rely on.
		if (!abortIfAlreadyPassed()) {
			final Intent intent = getIntent();
			Uri uriData = intent.getData();
			if (uriData != null) { // handle result from IbKey app
				log.log("AuthActivity invoked with URI - this is response from IB Key(sDSA)");
				DsaManager.processSdsaResponse2(uriData, this);
				// The activity finishes right after handing over the URI, so no layout or
				// controller is built.
				finish();
			} else {
				contentView2 = inflateViewGroup(R.layout.auth_login);
				setContentView(contentView2);

				final TwsToolbar titleBar = getToolbar();
				titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

				Bundle bundle = intent.getExtras();

				// The intent must carry extras, because the bundle is read without a null check.
				boolean fromLogin = bundle.getBoolean("atws.form.login.fromLogin");
				int authenticationType = bundle.getInt("atws.form.login.authenticationType");

				int[] visibleViewIds = emptyViewIds;
				int[] secondaryViewIds = emptyViewIds;
				// Type 1 selects basicViewIds, type 2 bingoViewIds, types 3 and 7 share
				// challengeViewIds, and type 4 decides from the token; any other value keeps both
				// arrays empty.
				switch (authenticationType) {
					case 1:
						visibleViewIds = basicViewIds;
						break;
					case 2:
						visibleViewIds = bingoViewIds;
						break;
					case 3:
					case 7:
						visibleViewIds = challengeViewIds;
						break;
					case 4:
						// Type 4 casts the current request to ExtendedChallengeRequest.
						// sdsaAvailable can be true only when dsa is true. Example: dsa true with
						// sdsaAvailable false gives dsaViewIds plus noDsaViewIds, and dsa false
						// gives dsaViewIds with an empty secondary set.
						boolean dsa = DsaManager.isSdsaToken((ExtendedChallengeRequest) getAuthToken());
						boolean sdsaAvailable = dsa && AuthLogic.isSdsaAvailable(getAuthToken());
						log.logMessage("  isDsaSubType=" + dsa + "; sdsaAvailable=" + sdsaAvailable + "", true);
						visibleViewIds = dsa && sdsaAvailable ? sdsaViewIds : dsaViewIds;
						if (dsa) {
							secondaryViewIds = sdsaAvailable ?
									cancelViewIds :
									noDsaViewIds;
						}
						break;
				}
				authController = new AuthLogic(this, savedInstanceState, visibleViewIds, secondaryViewIds, authenticationType, fromLogin);

				authController.bindInfoButton(titleBar.findViewById(R.id.securityCodeHelp));

				if (bundle.getBoolean("show.dsa.ads", false)) {
					authController.showTwoFactorAd(intent);
				}

				boolean showChallenge = bundle.getBoolean("reduce.bingo.description", false);
				authController.showChallengeView(showChallenge);

				// A recreated activity must not repeat the first-show refresh in onShowDelegate.
				if (savedInstanceState != null) {
					firstResume = false;
				}

				authController.setChangeDeviceVisible(bundle.getBoolean("atws.auth.second_factor.change_device", false));

				// isPasscode is true for types 2, 3, 4 and 7, and the hint flag is its negation,
				// so only type 1 and unmatched types get true.
				boolean isPasscode = authenticationType == 2 || authenticationType == 3 || authenticationType == 7 || authenticationType == 4;
				authController.setPasscodeHint(!isPasscode);

				// True for types 1 to 4 and 7; any other type gets the CARD_VALUES title.
				boolean isBingoCard = authenticationType == 2 || authenticationType == 3 || authenticationType == 7 || authenticationType == 4 || authenticationType == 1;
				final String title = StringResources.getString(isBingoCard ? R.string.ENTER_SECURITY_CODE : R.string.CARD_VALUES);

				((TextView) titleBar.getTitleView()).setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				titleBar.setTitleText(title);
			}
		}

	}

	@Override
	protected void onShowDelegate() {
		super.onShowDelegate();
		// The check rereads the login controller's current request on every show, so a request
		// cleared after creation still closes the screen.
		if (abortIfAlreadyPassed()) {
			return; // Activity is finished
		}

		// authController is null here if creation took the URI branch.
		if (firstResume && authController != null) {
			authController.refreshChallenge();
			authController.doOnePass2();
			firstResume = false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (authController != null) {
			Dialog dialog = authController.createDialog(id);
			if (dialog != null) {
				return dialog;
			}
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Returns true and finishes when there is nothing to authenticate, meaning there is no current
	 * request or the request is a ChangeDeviceRequest; the reason text is logged with the
	 * activity.
	 */
	public boolean abortIfAlreadyPassed() {
		StringChallengeRequest authToken = getAuthToken();
		String reason = null;
		if (authToken == null) {
			reason = "Abort due to already passed auth! ";
		} else if (authToken instanceof ChangeDeviceRequest) {
			reason = "Abort due \"CHANGE DEVICE\"! ";
		}
		if (Logger.isNotEmpty((CharSequence) reason)) {
			log.log(reason + this);
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onNewIntentGuarded(Intent intent) {
		Uri data = intent.getData();
		log.log("AuthActivity.onNewIntent() intent=" + intent + "; data=" + data);
		// Handles the same sDSA response as onCreateContent for a running instance; an intent
		// without data is only logged.
		if (data != null) {
			DsaManager.processSdsaResponse2(data, this);
			finish();
		}
	}

	@Override
	protected void onSaveStateGuarded(Bundle savedInstanceState) {
		authController.saveState(savedInstanceState);
	}

	/**
	 * Only refreshes the challenge, and does nothing before the controller exists.
	 */
	public void stopAuthentication() {
		if (authController != null) {
			authController.refreshChallenge();
		}
	}

	/**
	 * closes activity
	 */
	public void closeActivity() {
		finish();
	}

	/**
	 * Opened from the login screen: the login goes on to the main page.
	 */
	public boolean isContractView() {
		return getIntent().getBooleanExtra("atws.form.login.fromLogin", false);
	}

	public void finishIf(boolean finish) {
		if (finish) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to onBackPressed, which finishes, and the key event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onSubmitClick(View view) {
		authController.onSubmitClick();
	}

	/**
	 * Invoked when "CANCEL" is clicked.
	 */
	public void onCancelClick(View view) {
		Logger.debug("onCancelClick()");
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (authController != null) {
			// DSA state is cleared only when a controller was built, but the screen always
			// finishes.
			AuthLogic.clearDsaState();
		}
		finish();
	}

	@Override
	protected void onActivityResultGuarded2(int requestCode, int resultCode, Intent data) {
		// 4 is the request code launchIntent uses, so only results of intents started through it
		// reach DsaManager.
		if (requestCode == 4) {
			DsaManager.handleDsaResult(data, resultCode, this);
		}
	}

	@Override
	public View getView2() {
		return contentView2;
	}

	@Override
	public int getAuthCodeFieldId() {
		return R.id.edit_auth_code;
	}

	@Override
	public int getSecurityCodeFieldId() {
		return R.id.edit_auth_code_2;
	}

	@Override
	public int getChallengeTextId() {
		return R.id.text_challenge;
	}

	@Override
	public int getBingoImageId() {
		return R.id.image_challenge;
	}

	@Override
	public StringChallengeRequest getAuthToken() {
		return AppInstance.instance().loginController().currentAuthRequest();
	}

	@Override
	public void onPasscodeEntered(String token) {
		// The screen finishes before the passcode goes to the login controller.
		finish();
		LoginController controller = AppInstance.instance().loginController();
		controller.onPasscode(token);
	}

	@Override
	public void onSubmitReadOnly() {
		AppInstance.instance().loginController().submitReadOnly();
	}

	@Override
	public void onChangeDevice() {
		// The screen finishes before the change-device task starts.
		AuthActivity.this.finish();
		Control.getInstance().runChangeDeviceTask();
	}

	@Override
	public void launchIntent(Intent intent) {
		startActivityForResult(intent, 4);
	}
}
