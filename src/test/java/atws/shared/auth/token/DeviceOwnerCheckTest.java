package atws.shared.auth.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import atws.app.TwsClient;
import atws.shared.AppResources;
import atws.shared.resources.StringResources;
import atws.shared.services.TestScreens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

/** The device owner check of the token login: a fingerprint, else the screen lock (Robolectric's device shadows). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceOwnerCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private final AuthCallback callback = new AuthCallback() {
        public long getUid() { return 7; }
        public void onSuccess(long uid) { results.add("fingerprint " + uid); }
        public void showError(String message, long uid, boolean withRetry) { results.add(message); }
        public void setUid(long uid) { results.add("screen lock " + uid); }
    };
    private FragmentActivity activity;
    private TokenManager tokens;

    @Before
    public void start() {
        TestScreens.startApp(app, Activity.class);
        tokens = new TwsClient().getTokenManager();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class);
        screen.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        activity = screen.setup().get();
    }

    /** An enrolled fingerprint confirms the owner, and its dialog closes. */
    @Test
    public void enrolledFingerprintConfirmsTheOwner() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        tokens.authenticate(activity.getSupportFragmentManager(), callback);
        shadowOf(Looper.getMainLooper()).idle();
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("fingerprint 7"), results);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fingerprint_auth_fragment"));
    }

    /** Without a fingerprint the screen lock confirms the owner; a device with neither cannot check. */
    @Test
    public void screenLockConfirmsTheOwnerWithoutFingerprint() {
        tokens.authenticate(activity.getSupportFragmentManager(), callback);
        assertEquals(StringResources.getString(AppResources.StringRes.AUTHENTICATION_NOT_AVAILABLE), results.remove(0));

        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        ComponentName confirm = new ComponentName("com.android.settings", "ConfirmDeviceCredential");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(confirm);
        IntentFilter confirmFilter = new IntentFilter(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL);
        confirmFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(confirm, confirmFilter);

        tokens.authenticate(activity.getSupportFragmentManager(), callback);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("screen lock 7"), results);
    }
}
