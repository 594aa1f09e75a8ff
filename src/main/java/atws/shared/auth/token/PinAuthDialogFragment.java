/*
 * Confirms the user through the device's secure lock screen and reports the result to the token
 * manager's callback. The fragment shows no view of its own. It launches the system
 * confirm-credential screen on first creation and handles the result in onActivityResultGuarded,
 * storing the uid on success or reporting a failure. It dismisses itself on both outcomes.
 */
package atws.shared.auth.token;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import utils.Logger;

import atws.shared.R;
import atws.shared.resources.StringResources;

public class PinAuthDialogFragment extends TstBaseFragment {

    /**
     * Links the confirm-credential launch to its result in onActivityResultGuarded.
     */
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;

    @Override protected String getLogTag() {
        return "Pin fragment";
    }

    @Override public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only on first creation. After recreation the confirm screen is already open and its
        // result arrives in onActivityResultGuarded.
        if (savedInstanceState == null) {
            startKeyguardAuth();
        }
        setCancelable(false);
        // A null view: the fragment only launches the confirm screen and handles its result.
        return null;
    }

    private void startKeyguardAuth() {
        KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        // createConfirmDeviceCredentialIntent exists from API 21, so older devices report that
        // authentication is not available.
        if (Build.VERSION.SDK_INT >= 21) {
            if (keyguardManager.isKeyguardSecure()) {
                startActivityForResult(keyguardManager.createConfirmDeviceCredentialIntent(StringResources.getString(R.string.LOG_IN_PIN_PATTERN), StringResources.formatString(R.string.PLEASE_UNLOCK, "${mobileTws}")),
                    REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
                logMessage("Started");
            } else {
                reportFailure(StringResources.getString(R.string.USE_PIN_OR_PASSWORD));
                logMessage("Failed: Keyguard is not secure");
                dismiss();
            }
        } else {
            reportFailure(StringResources.getString(R.string.AUTHENTICATION_NOT_AVAILABLE));
            logMessage("Not available");
            dismiss();
        }
    }

    @Override public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // Any other request code or result, such as the user backing out of the screen, counts as
        // a failure that lets login continue.
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS && resultCode == Activity.RESULT_OK) {
            logMessage("Succeed");
            authSucceed();
        } else {
            logMessage("Failed");
            reportFailure(StringResources.getString(R.string.AUTH_FAILED));
        }
        dismiss();
    }

    private void authSucceed() {
        // On success this sets the uid on the token manager's callback instead of calling
        // onSuccess as the fingerprint dialog does.
        AuthCallback callback = getAuthManager().getAuthCallback();
        if (callback != null) {
            callback.setUid(getUid());
        } else {
            Logger.warning("PinAuthDialogFragment.authSucceedWithPin ignored since callback is missing");
        }
    }
}
