/*
 * Base for the token-login dialog fragments. It gives each one a logger tagged with its
 * getLogTag(), the uid from its arguments, and failure reporting to an AuthCallback, and it logs
 * every resume and dismiss.
 */
package atws.shared.auth.token;

import utils.AppLogger;
import utils.Logger;

import atws.shared.activity.launcher.BaseDialogFragment;
import atws.shared.app.BaseClient;

public abstract class TstBaseFragment extends BaseDialogFragment {

	/**
	 * getLogTag() runs during field initialization, before subclass constructors, so
	 * implementations must return a value without relying on subclass fields.
	 */
	private AppLogger log = new AppLogger("TST:  " + getLogTag() + ": ");

	protected AppLogger getLogger() {
		return log;
	}

	protected static TokenManager getAuthManager() {
		return BaseClient.getInstance().getTokenManager();
	}

	protected AuthCallback getCallback() {
		return getAuthManager().getAuthCallback();
	}

	/**
	 * Defaults to continueSso true, so login may go on another way.
	 */
	protected void reportFailure(String message) {
		reportFailure(message, true);
	}

	protected void reportFailure(String message, boolean continueSso) {
		long uid = getUid();

		AuthCallback callback = getCallback();
		if (callback != null) {
			callback.showError(message, uid, continueSso);
		} else {
			Logger.warning("TstBaseFragment.authFailed ignored since callback is missing");
		}
	}

	@Override public void onResume() {
		logMessage("onResume");
		super.onResume();
	}

	@Override public void dismiss() {
		logMessage("dismiss");
		super.dismiss();
	}

	@Override protected abstract String getLogTag();

	protected long getUid() {
		// The arguments must carry the uid as a long under "atws.uid"; a missing key yields 0.
		return getArguments().getLong("atws.uid");
	}

	protected void logMessage(String msg) {
		logMessage(msg, true);
	}

	protected void logMessage(String msg, boolean maybeFireNonFatal) {
		log.log(msg, maybeFireNonFatal);
	}
}
