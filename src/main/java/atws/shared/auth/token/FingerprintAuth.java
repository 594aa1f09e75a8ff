/*
 * Decides how the user is authenticated locally and shows the matching dialog. A fingerprint
 * dialog is used when the device has a reader, either native with the USE_FINGERPRINT permission
 * or through the Spass SDK, and at least one finger is enrolled; otherwise a PIN or pattern dialog
 * is shown. authenticate() first checks isAuthAvailable(), and when neither fingerprint nor a
 * secure screen lock is usable it reports an error through the AuthCallback. Dialogs are looked up
 * and added by fixed fragment tags so only one of each is shown, and each receives the callback's
 * uid as an argument. Static helpers run the same checks to produce help text about the current
 * access status.
 */
package atws.shared.auth.token;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import utils.AppLogger;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;
import atws.shared.util.ViewUtils;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

/**
 * Checks and displays all available authentication methods
 * <br>
 * Main responsibility is to show fingerprint dialog fragment (if no fingerprint then fallback
 * to simple PIN or Pattern).
 */
public class FingerprintAuth {

    private static final AppLogger log = new AppLogger("FAM TST: ", 2000L);

    private final Application ctx;
    private final FragmentManager fragmentManager;
    private final AuthCallback callback;
    private final FingerprintManagerCompat fingerprintManager;
    /**
     * Set only by the static initialiser, and only when the Spass SDK reports a fingerprint
     * device. Null means no Spass support, and the Spass checks below treat it that way.
     */
    public static SpassFingerprint spassFingerprint;

    static {
        // Runs once when the class loads. SsdkUnsupportedException means the SDK is not supported
        // on this device and is ignored, while any other error is logged; in both cases
        // spassFingerprint stays null.
        Spass spass = new Spass();

        try {
            Application app = ServiceLocator.getApplicationProvider().getApplication();

            spass.initialize(app);
            if (spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT)) {
                log.log("SAMSUNG FINGERPRINT Fingerprint capable device", true);
                spassFingerprint = new SpassFingerprint(app);
            }
        } catch (SsdkUnsupportedException e) {
            //Samsung Pass SDK unsupported
        } catch (Throwable t) {
            log.logException("SAMSUNG FINGERPRINT  init error: "  + t, t);
        }
    }

    /**
     * A fingerprint dialog already in the fragment manager under the fixed tag, for example one
     * kept across activity recreation, is given this instance's callback so its results reach the
     * current caller.
     */
    public FingerprintAuth(FragmentManager fragmentManager, AuthCallback callback) {
        this.fragmentManager = fragmentManager;
        this.callback = callback;

        ctx = ServiceLocator.getApplicationProvider().getApplication();
        fingerprintManager = FingerprintManagerCompat.from(ctx);

        FingerprintAuthDialogFragment fragment = (FingerprintAuthDialogFragment) this.fragmentManager.findFragmentByTag("fingerprint_auth_fragment");
        if (fragment != null) {
            fragment.setCallback(callback);
        }
    }

    /**
     * Checks the runtime USE_FINGERPRINT grant. The native fingerprint checks below return false
     * without it.
     */
    public static boolean hasFingerprintPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With no usable method, the callback gets the AUTHENTICATION_NOT_AVAILABLE message and a
     * retry option. Fingerprint needs both hardware and an enrolled finger; otherwise the PIN
     * dialog is shown, for example for a reader with no fingers enrolled but a secure lock screen.
     */
    public void authenticate() {
        if (!isAuthAvailable()) {
            callback.showError(StringResources.getString(AppResources.StringRes.AUTHENTICATION_NOT_AVAILABLE), callback.getUid(), true);
            return;
        }
        // check if hardware is available and auth is available
        if (isFingerprintHardwareDetected(ctx, fingerprintManager) && isFingerprintAvailable()) {
            FingerprintAuthDialogFragment f =
                    (FingerprintAuthDialogFragment) fragmentManager.findFragmentByTag("fingerprint_auth_fragment");
            // An existing dialog under this tag means one is already showing, so nothing new is
            // added; the constructor has already rebound its callback.
            if (f == null) {
                FingerprintAuthDialogFragment fragment = createDialogFragment();
                fragment.setCallback(callback);
                setUidArgument(fragment);
                fragment.show(fragmentManager, "fingerprint_auth_fragment");
            }
        }
        else {
            showPinDialog();
        }
    }

    /**
     * Overridable factory, so subclasses can supply a different fingerprint dialog.
     */
    protected FingerprintAuthDialogFragment createDialogFragment() {
        return new FingerprintAuthDialogFragment();
    }

    private boolean isFingerprintAvailable() {
        // check if user has at least one fingerprint registered
        return hasFingerprintEnrolled(ctx, fingerprintManager);
    }

    /**
     * True if either source reports a finger: native enrollment or Spass registration.
     */
    public static boolean hasFingerprintEnrolled(Context context, FingerprintManagerCompat fingerprintManagerCompat) {
        return hasNativeEnrolledFingerprint(context, fingerprintManagerCompat) || hasSamsungEnrolledFingerprint();
    }

    /**
     * Spass errors are logged and counted as no registered finger.
     */
    public static boolean hasSamsungEnrolledFingerprint() {
        boolean hasSamsungEnrolledFingerprint = false;
        try {
            hasSamsungEnrolledFingerprint = spassFingerprint != null && spassFingerprint.hasRegisteredFinger();
        }
        catch(Exception e) {
            log.logKeyed("hasSamsungEnrolledFingerprint", "hasSamsungEnrolledFingerprint error: " + e);
        }
        return hasSamsungEnrolledFingerprint;
    }

    /**
     * The permission is checked before the manager is queried, and any exception counts as not
     * enrolled.
     */
    public static boolean hasNativeEnrolledFingerprint(Context context, FingerprintManagerCompat fingerprintManagerCompat) {
        boolean hasNativeEnrolledFingerprint = false;
        try {
            hasNativeEnrolledFingerprint = hasFingerprintPermission(context) && fingerprintManagerCompat.hasEnrolledFingerprints();
        }
        catch(Exception e) {
            log.logKeyed("hasNativeEnrolledFingerprint", "hasNativeEnrolledFingerprint error: " + e);
        }
        return hasNativeEnrolledFingerprint;
    }

    public static boolean isFingerprintHardwareDetected(Context context, FingerprintManagerCompat fingerprintManagerCompat) {
        return isNativeHardwareDetected(context, fingerprintManagerCompat) || isSamsungHardwareDetected();
    }

    /**
     * Hardware counts as detected only with the permission granted, and an exception counts as no
     * hardware.
     */
    public static boolean isNativeHardwareDetected(Context context, FingerprintManagerCompat fingerprintManagerCompat) {
        boolean isNativeHardwareDetected = false;
        try {
            isNativeHardwareDetected = hasFingerprintPermission(context) && fingerprintManagerCompat.isHardwareDetected();
        }
        catch(Exception e) {
            log.logKeyed("isNativeHardwareDetected", "isNativeHardwareDetected error: " + e);
        }
        return isNativeHardwareDetected;
    }

    /**
     * Spass hardware is taken as present whenever the static initialiser created spassFingerprint.
     */
    public static boolean isSamsungHardwareDetected() {
        return spassFingerprint != null;
    }

    /**
     * Shows the PIN/pattern dialog unless one with its tag is already present. Unlike the
     * fingerprint dialog, it gets no callback here, only the uid argument.
     */
    public void showPinDialog() {
        PinAuthDialogFragment f =
                (PinAuthDialogFragment) fragmentManager.findFragmentByTag("pin_auth_fragment");
        if (f == null) {
            PinAuthDialogFragment fragment = new PinAuthDialogFragment();
            setUidArgument(fragment);
            fragment.show(fragmentManager, "pin_auth_fragment");
        }
    }

    /**
     * The uid is read from the callback when the dialog is shown. Keeping it in the arguments
     * bundle keeps it with the fragment if the system recreates it.
     */
    private void setUidArgument(DialogFragment fragment) {
        Bundle args = new Bundle();
        args.putLong("atws.uid", callback.getUid());
        fragment.setArguments(args);
    }

    /**
     * Returns {@code true} if authentication of any kind is possible.  This covers
     * fingerprint through to screen lock PIN/password.
     *
     * @return {@code true} if authentication is enabled, {@code false} otherwise.
     */
    public static boolean isAuthAvailable() {
        // Fingerprint counts only on Lollipop or later, with hardware and an enrolled finger.
        // Failing that, a secure screen lock whose confirmation screen can be launched is enough.
        return isFingerprintEnabled() || isDeviceCredentialSet();
    }

    /**
     * Returns {@code true} if fingerprint authentication is possible.
     *
     * @return {@code true} if fingerprint authentication is enabled, {@code false} otherwise.
     */
    public static boolean isFingerprintEnabled() {
        Application app = ServiceLocator.getApplicationProvider().getApplication();
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(app);

        // check if user has a supported device
        return isFingerprintSupported() && hasFingerprintEnrolled(app, fingerprintManager);
    }

    /**
     * Returns {@code true} if a screen lock PIN/Password has been enabled.
     *
     * @return {@code true} if screen lock has been set, {@code false} otherwise.
     */
    private static boolean isDeviceCredentialSet() {
        Context app = ServiceLocator.getApplicationProvider().getApplication();
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        boolean available = false;

        // check if lock screen security is enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && km.isKeyguardSecure()) {
            // The title and description are placeholders, because this intent is built only to
            // test that the system can confirm credentials and is never started here. Availability
            // needs both a non-null intent and an activity that resolves it.
            Intent intent = km.createConfirmDeviceCredentialIntent("dummy", "dummy");
            if (intent == null) {
                log.warnKeyed("createConfirmDeviceCredentialIntent", "createConfirmDeviceCredentialIntent returned null! No PIN/Pattern TST!");
            }
            available = intent != null && intent.resolveActivity(app.getPackageManager()) != null;
        }

        return available;
    }

    /**
     * Returns {@code true} if this device running Android 5.0 or above.
     *
     * @return {@code true} if Lollipop is running, {@code false} otherwise.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns {@code true} if this device supports fingerprint.
     *
     * @return {@code true} if fingerprint is supported, {@code false} otherwise.
     */
    public static boolean isFingerprintSupported() {
        Application ctx = ServiceLocator.getApplicationProvider().getApplication();
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(ctx);
        return isLollipopOrLater() && isFingerprintHardwareDetected(ctx, fingerprintManager);
    }

    /**
     * Same decision tree as getAccessStatusHelpText, but returns the string id instead of
     * formatted text. Before Lollipop it gives the no-access help. With no method available,
     * fingerprint hardware selects the fingerprint-disabled help and its absence the PIN/pattern
     * one. With a method available, an enrolled fingerprint selects the fingerprint-enabled help,
     * otherwise the PIN/pattern-enabled one.
     */
    public static int getAccessStatusHelpId() {
        if (!isLollipopOrLater()) {
            return AppResources.StringRes.SECURE_ACCESS_NONE_HELP;
        } else if (!isAuthAvailable()) {
            if (isFingerprintSupported()) {
                return AppResources.StringRes.FINGERPRINT_ACCESS_DISABLED_HELP;
            } else {
                return AppResources.StringRes.PIN_PATTERN_ACCESS_DISABLED_HELP;
            }
        } else {
            if (isFingerprintEnabled()) {
                return AppResources.StringRes.FINGERPRINT_ACCESS_ENABLED_HELP;
            } else {
                return AppResources.StringRes.PIN_PATTERN_ACCESS_ENABLED_HELP;
            }
        }
    }

    /**
     * Fills each resource's placeholders with HTML fragments for the heading, the paragraph and
     * line breaks. The fingerprint strings take four fragments, including an extra double break,
     * and the PIN/pattern strings take three.
     */
    public static String getAccessStatusHelpText() {
        String result = null;
        if (!isLollipopOrLater()) {
            result = StringResources.getString(AppResources.StringRes.SECURE_ACCESS_NONE_HELP);
        } else if (!isAuthAvailable()) {
            if (isFingerprintSupported()) {
                result = StringResources.getFormatted(AppResources.StringRes.FINGERPRINT_ACCESS_DISABLED_HELP, "<html><body><h3>", "</h3><p>", "<br/><br/>", "</p></body></html>");
            } else {
                result = StringResources.getFormatted(AppResources.StringRes.PIN_PATTERN_ACCESS_DISABLED_HELP, "<html><body><h3>", "</h3><p>", "</p></body></html>");
            }
        } else {
            if (isFingerprintEnabled()) {
                result = StringResources.getFormatted(AppResources.StringRes.FINGERPRINT_ACCESS_ENABLED_HELP, "<html><body><h3>", "</h3><p>", "<br/><br/>", "</p></body></html>");
            } else {
                result = StringResources.getFormatted(AppResources.StringRes.PIN_PATTERN_ACCESS_ENABLED_HELP, "<html><body><h3>", "</h3><p>", "</p></body></html>");
            }
        }
        return result;
    }

    public static Dialog createHelpDialog(final Activity activity) {
        // The help text is computed once, when the dialog is built.
        Dialog helpDialog = ViewUtils.createDialog(activity, getAccessStatusHelpText(), null);
        // On dismiss, the activity drops its managed dialog with the help dialog's id, so the next
        // request builds it again with the access status at that moment.
        helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // id of the fingerprint access help dialog
                activity.removeDialog(129);
            }
        });
        return helpDialog;
    }
}
