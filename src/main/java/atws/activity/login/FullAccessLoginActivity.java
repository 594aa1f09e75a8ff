/*
 * Switches a read-only session to full access through a login form that reuses the login_rtao
 * layout and BaseLoginActivity. Pressing login outside read-only state just closes the screen.
 * Inside it, a token request is issued. A response whose user name equals the current user
 * completes the full-access login and finishes, while another user opens dialog 44. Messages go to
 * the deprecated-version text view, and the options menu is disabled.
 */
package atws.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import utils.Logger;

import atws.app.AppInstance;
import atws.app.R;

import account2.Control;

import login.LoginParams;

import login.ResponseSink;

import atws.shared.auth.token.TokenRequest;

public class FullAccessLoginActivity extends BaseLoginActivity {

	@Override
	protected int getContractView() {
		return R.layout.login_rtao;
	}

	@Override
	protected void showMessage(CharSequence text) {
		((TextView) findViewById(R.id.text_version_deprecated)).setText(text);
	}

	@Override
	protected void releaseContentView() {
		super.releaseContentView();
		// Asks for garbage collection after the base class releases the view; the VM may ignore
		// the request.
		System.gc();
	}

	@Override
	public boolean isFullAccessMode() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false; // return false to disable menu completely
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;
		switch (id) {
			case 44: {
				dialog = atws.shared.util.ViewUtils.createDialogBuilder(this)
						.setMessage(R.string.ENTERED_USER_DOES_NOT_MATCH_CURRENT_USER)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							// The OK button adds nothing beyond the dialog's default dismissal, so
							// the screen stays open for another attempt.
							public void onClick(DialogInterface dialoginterface, int i) { }
						})
						.create();
				break;
			}
			default:
				dialog = super.onCreateDialog(id, bundle);
				break;
		}
		return dialog;
	}

	@Override
	public void onLoginPressed(final View view, final LoginParams currentUserName) {
		// Outside read-only state the screen finishes at once and no token request is issued.
		if (!Control.getInstance().getReadOnlyState().isActive()) {
			finish();
			return;
		}

		requestToken(new TokenRequest(null, getSupportFragmentManager()) {
			@Override
			public void onResponse(ResponseSink response) {
				// An empty response is dropped: no dialog appears and the screen stays open.
				if (!ResponseSink.isEmpty(response)) {
					if (Logger.areEqual(response.userName(), AppInstance.instance().currentUserName())) {
						completeLogin(response);
					} else {
						showDialog(44, null);
					}
				}
			}
		});
	}

	@Override
	protected void onRulesChanged() {
		// Refills the user name with the current user, the only name the response check in
		// onLoginPressed accepts.
		getUserNameField().setText(AppInstance.instance().currentUserName());
	}

	private void completeLogin(ResponseSink response) {
		AppInstance.instance().fullAccessLogin().complete(response);
		finish();
	}

	@Override
	public Activity activity() {
		return this;
	}
}
