/*
 * Shows a login dialog that checks a fingerprint through the native FingerprintManagerCompat API.
 * It falls back to the Samsung SPass SDK when native permission, manager, hardware or enrolment is
 * missing but SPass hardware and enrolment are present. Every resume starts authentication, and
 * every pause cancels both paths and any pending SPass restart. Both listeners report to
 * getCallback(): onSuccess with the uid, or reportFailure with a flag saying whether login may
 * continue another way, and then they dismiss the dialog. SPass identification is restarted 100 ms
 * after recoverable results through the shared Handler.
 */
package atws.shared.auth.token;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import utils.Logger;

import atws.shared.R;
import atws.shared.resources.StringResources;

import com.samsung.android.sdk.pass.SpassFingerprint;

import javax.crypto.Cipher;

/**
 * Dialog fragment that asks for the user's fingerprint, either through the native fingerprint API
 * or through Samsung SPass, and reports the result to the auth callback.
 */
public class FingerprintAuthDialogFragment extends TstBaseFragment {

    /**
     * Links the request made in requestFingerprintPermission() to its result in
     * onRequestPermissionsResult().
     */
    private static final int REQUEST_FOR_PERMISSION_CODE = 1;

    /**
     * When set, takes precedence over the token manager's callback; see getCallback().
     */
    private AuthCallback callback;
    /**
     * Cancelled by onPause() and by the Cancel button; startAuthentication() replaces it before
     * each native start.
     */
    private CancellationSignal cancellationSignal;
    private FingerprintManagerCompat.AuthenticationCallback authCallback;
    private SpassFingerprint.IdentifyListener identifyListener;
    private FingerprintManagerCompat fingerprintManager;

    private TextView fingerprintText;

    // For Samsung SPass SDK
    private Handler handler;
    private SpassFingerprint spassFingerprint;
    /**
     * Starts SPass identification; if the SDK throws, it reposts itself, so it retries every 100
     * ms until it starts or onPause() removes it.
     */
    private final Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                spassFingerprint.startIdentify(identifyListener);
            } catch (Exception e) {
                logMessage("SAMSUNG FINGERPRINT " + e.getMessage() + " Retrying in 100 ms", true);
                scheduleRestart();
            }
        }
    };
    /**
     * Set by the SPass listener for results that need a new identify; consumed and cleared at the
     * end of onFinished.
     */
    private boolean restartNeeded = false;
    /**
     * Set by the Cancel button and by a failed cancelIdentify(). A native cancel error is reported
     * only while this is set, and onReady() cancels SPass when it is set.
     */
    private boolean cancelled = false;

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    @Override protected String getLogTag() {
        return "Fingerprint fragment";
    }

    @Override protected AuthCallback getCallback() {
        // A callback given through setCallback() wins; otherwise the token manager's callback is
        // used, which may be null.
        return callback == null ? super.getCallback() : callback;
    }

    /**
     * Builds both listeners once per fragment. Each acts only while isResumed(), so events
     * arriving after a pause are dropped.
     */
    @Override public void onCreateGuarded(Bundle savedInstanceState) {
        handler = new Handler();
        fingerprintManager = FingerprintManagerCompat.from(getContext());
        // When this is null, no SPass listener is built and cancelIdentify() does nothing.
        spassFingerprint = FingerprintAuth.spassFingerprint;
        authCallback = new FingerprintManagerCompat.AuthenticationCallback() {
            // failed attempts so far; a lockout after a failed attempt still continues login
            private int failureCount = 0;

            @Override
            public void onAuthenticationError(int msgId, CharSequence errString) {
                if (isResumed()) {
                    showText(StringResources.getString(R.string.CONFIRM_FINGERPRINT));
                    if (5 == msgId && !cancelled) {
                        // a cancel error is ignored unless the user canceled the dialog
                        return;
                    }
                    // Login continues for every error except a lockout (7) seen before any failed
                    // attempt. For example, a lockout after two failures gives continueSso true,
                    // while an immediate lockout stops login and also shows a toast.
                    boolean continueSso = 7 != msgId || failureCount > 0;
                    String message = errString != null ? errString.toString()
                        : StringResources.getString(R.string.FINGERPRINT_TRY_AGAIN);
                    reportFailure(message, continueSso);
                    if (!continueSso) {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                    logMessage(String.format("onAuthenticationError msgId=%s , msg=%s, %s",
                        msgId, message, continueSso ? "Continue login(e.g. with PST)." : "Stop login."), true);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (isResumed()) {
                    String text = helpString != null ? helpString.toString() : "";
                    showText(text);
                    logMessage("Help: " + helpString, true);
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                if (isResumed()) {
                    AuthCallback callback = getCallback();
                    if (callback != null) {
                        callback.onSuccess(getUid());
                    } else {
                        Logger.warning("FingerprintAuthDialogFragment.onAuthenticationSucceeded ignored since callback is missing");
                    }
                    logMessage("Succeed", true);
                    dismiss();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (isResumed()) {
                    // Counts rejected prints for the lockout rule in onAuthenticationError; the
                    // dialog stays open for another try.
                    failureCount++;
                    Toast.makeText(getContext(), StringResources.getString(R.string.FINGERPRINT_TRY_AGAIN), Toast.LENGTH_SHORT).show();
                    logMessage("onAuthenticationFailed", true);
                }
            }
        };

        if (spassFingerprint != null) {
            identifyListener = new SpassFingerprint.IdentifyListener() {
                // A separate counter for SPass, used only by the timeout case (4) to choose
                // between reporting and restarting.
                private int failureCount = 0;

                @Override
                public void onFinished(int responseCode) {
                    logSamsung("onFinished: " + responseCode);
                    if (isResumed()) {
                        // Codes not listed fall to default, which stops login. Codes 16 and 12
                        // keep the dialog open and ask for a restart. Code 4 continues login if a
                        // print was already rejected and restarts otherwise.
                        switch (responseCode) {
                            case 0:
                                AuthCallback callback = getCallback();
                                if (callback != null) {
                                    callback.onSuccess(getUid());
                                } else {
                                    Logger.warning("FingerprintAuthDialogFragment.SpassFingerprint.IdentifyListener:SUCCESS ignored since callback is missing");
                                }
                                logSamsung("Succeed with SPass");
                                dismiss();
                                break;
                            case 7:
                                finishWithMessage(StringResources.getString(R.string.FINGERPRINT_RECOGNITION_FAILED), true, "Auth sensor failed with SPass. Continue login(e.g. with PST).");
                                break;
                            case 8:
                                // Passes an empty message with continueSso true, so the caller
                                // gets no text but login goes on.
                                finishWithMessage("", true, "Auth canceled by users. Continue login(e.g. with PST).");
                                break;
                            default:
                                finishWithMessage(StringResources.getString(R.string.FINGERPRINT_RECOGNITION_FAILED), false, "Auth failed with SPass. Stop login.");
                                break;
                            case 16:
                                Toast.makeText(getContext(), StringResources.getString(R.string.FINGERPRINT_TRY_AGAIN), Toast.LENGTH_SHORT).show();
                                logSamsung("Auth failed with SPass");
                                failureCount++;
                                restartNeeded = true;
                                break;
                            case 12:
                                String guideMessage = spassFingerprint.getGuideForPoorQuality();
                                showText(guideMessage);
                                logSamsung("Help from SPass: " + guideMessage);
                                restartNeeded = true;
                                break;
                            case 4:
                                if (failureCount > 0) {
                                    reportFailure(StringResources.getString(R.string.FINGERPRINT_RECOGNITION_FAILED));
                                    dismiss();
                                    logSamsung("Auth timeout with SPass. Continue login(e.g. with PST).");
                                } else {
                                    logSamsung("Auth timeout with SPass");
                                    restartNeeded = true;
                                }
                                break;
                        }
                        logSamsung("SPass auth finished. Restart needed: " + restartNeeded);
                        // Cleared before posting, so each onFinished schedules at most one
                        // restart.
                        if (restartNeeded) {
                            restartNeeded = false;
                            scheduleRestart();
                        }
                    } else {
                        logSamsung("SPass auth finished, but dialog is not resumed.");
                    }
                }

                private void finishWithMessage(String message, boolean continueSso, String logMessage) {
                    logSamsung(logMessage);
                    reportFailure(message, continueSso);
                    dismiss();
                }

                @Override
                public void onReady() {
                    logSamsung(" Identification is ready");
                    // A cancel requested before SPass was ready is applied now, and the flag is
                    // reset.
                    if (cancelled) {
                        cancelled = false;
                        cancelIdentify();
                    }
                }

                @Override public void onStarted() {}
                @Override public void onCompleted() {}
            };
        }

        // Replaced before each native authenticate() call, since a cancelled signal cannot be reused.
        cancellationSignal = new CancellationSignal();
    }

    /**
     * Sets up the dialog
     */
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fingerprint_auth, null);
        fingerprintText = (TextView) view.findViewById(R.id.fingerprint_text);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.LOG_IN_)
            .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int which) {
                    // if SPass can't be canceled yet, the flag makes onReady() cancel it later
                    cancelled = true;
                    // Cancels both paths. The resulting native cancel error passes the check in
                    // onAuthenticationError only because cancelled is now set.
                    cancellationSignal.cancel();
                    cancelIdentify();
                    dialogInterface.dismiss();
                }
            })
            .setView(view)
            .create();
        // Back press and outside touch cannot close the dialog, so the Cancel button handles a
        // user exit together with its cancel steps.
        setCancelable(false);
        return dialog;
    }

    @Override public void onResume() {
        super.onResume();
        // Authentication starts on every resume. onPause() cancels it.
        startAuthentication();
    }

    @Override public void onPause() {
        super.onPause();
        // The queued retry is removed first so a pending SPass restart cannot start identify after
        // the pause.
        handler.removeCallbacks(restartRunnable);
        cancellationSignal.cancel();
        cancelIdentify();
    }

    private void showText(String text) {
        if (fingerprintText != null) {
            fingerprintText.setText(text);
        }
    }

    /**
     * Tries paths in order. Without fingerprint permission or a manager, it uses SPass if
     * available, otherwise it requests permission. Without native hardware or enrolment, it uses
     * SPass if available, otherwise it reports failure and closes. Only then does native
     * authentication start.
     */
    private void startAuthentication() {
        Context context = getContext();
        boolean supportsSpass = FingerprintAuth.isSamsungHardwareDetected();
        boolean hasSpassEnrolled = FingerprintAuth.hasSamsungEnrolledFingerprint();
        if (!FingerprintAuth.hasFingerprintPermission(context) || this.fingerprintManager == null) {
            if (supportsSpass && hasSpassEnrolled) {
                // SPass starts through the restart runnable, so its first identify runs 100 ms
                // later on the handler.
                scheduleRestart();
            } else {
                requestFingerprintPermission();
            }
            return;
        }
        boolean hardwareDetected = FingerprintAuth.isNativeHardwareDetected(context, this.fingerprintManager);
        boolean hasEnrolled = FingerprintAuth.hasNativeEnrolledFingerprint(context, this.fingerprintManager);
        if (!hardwareDetected || !hasEnrolled) {
            if (supportsSpass && hasSpassEnrolled) {
                scheduleRestart();
            } else {
                Logger.warning("unable to start authenticate() nativeHardwareDetected=" + hardwareDetected + "; hasNativeEnrolledFingerprint=" + hasEnrolled + "; samsungHardwareDetected=" + supportsSpass + "; hasSamsungEnrolledFingerprint=" + hasSpassEnrolled);
                reportFailure("unable to start authenticate");
                dismiss();
            }
            return;
        }
        try {
            // no encryption flow: the crypto object only wraps a null cipher
            FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject((Cipher) null);
            // A fresh signal each time, because onPause() cancels the previous one and the next
            // resume comes back here.
            this.cancellationSignal = new CancellationSignal();
            this.fingerprintManager.authenticate(cryptoObject, 0, this.cancellationSignal, this.authCallback, null);
            logMessage("Started", true);
        } catch (Exception e) {
            // Any exception from authenticate is reported through the one-argument reportFailure,
            // which lets login continue.
            getLogger().err("Failed!", e);
            reportFailure(StringResources.getString(R.string.AUTH_FAILED));
            dismiss();
        }
    }

    private void requestFingerprintPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.USE_FINGERPRINT)) {
            // the user denied the permission earlier, so explain why it is needed
            Toast.makeText(getContext(), StringResources.getString(R.string.FINGERPRINT_PERMISSION_NEEDED), Toast.LENGTH_LONG).show();
        }
        // The result arrives in onRequestPermissionsResult, where a grant runs
        // startAuthentication() again.
        requestPermissions(new String[] { Manifest.permission.USE_FINGERPRINT }, REQUEST_FOR_PERMISSION_CODE);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_FOR_PERMISSION_CODE) {
            // An empty grantResults, as for an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startAuthentication();
            } else {
                reportFailure(StringResources.getString(R.string.NO_PERMISSION));
                dismiss();
            }
        }
    }

    private void scheduleRestart() {
        // Repeated calls can queue several posts; removeCallbacks in onPause() removes all of
        // them.
        handler.postDelayed(restartRunnable, 100);
    }

    private void logSamsung(String message) {
        logMessage("SAMSUNG FINGERPRINT " + message, true);
    }

    /**
     * A failed cancel sets cancelled, so the next onReady() tries the cancel again.
     */
    private void cancelIdentify() {
        if (spassFingerprint != null) {
            try {
                spassFingerprint.cancelIdentify();
            } catch (Exception e) {
                cancelled = true;
                logMessage(e.getMessage(), true);
            }
        }
    }
}
