/*
 * Adapts Android services to the IB Key client's platform interface: logging, base64, device and
 * app details, push tokens, network state, a private preferences store and app-private files. An
 * active flag starts true and deactivate clears it for good; afterwards preference writes,
 * removals, file writes and deletes are refused with a warning and return false, while reads keep
 * working. Writing or reading a data file also stores the given PIN encrypted when fingerprint
 * login is enabled, and drops a stored one when it is not.
 */
package atws.ibkey.model;

import AlvoVik.IBKeyLogger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import utils.AppContext;
import atws.shared.app.AppState;
import utils.Logger;

import atws.ibkey.IbKeyCrypto;
import atws.shared.app.AppUtils;
import atws.shared.auth.token.FingerprintAuth;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.PrefsStorage;
import atws.shared.util.HashUtils;

import login.StringCodec;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class IbKeyPlatformAccessor implements IBKeyLogger {

    private final Context context;
    private final PrefsStorage prefs;
    /**
     * Only deactivate changes it, and nothing sets it back to true.
     */
    private boolean active = true;

    public IbKeyPlatformAccessor(Context context) {
        this.context = context;
        this.prefs = new PrefsStorage("ibkey.pref.storage", context);
    }

    public void deactivate() {
        this.active = false;
    }

    @Override
    public String encode(String value) {
        return StringCodec.encode(value);
    }

    @Override
    public String decode(String value) {
        return StringCodec.decode(value);
    }

    @Override
    public String hash(String password) {
        return HashUtils.hash(password);
    }

    @Override
    public boolean isDemoMode() {
        return false;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String base64Encode(byte[] value) {
        return Base64.encodeToString(value, 10);
    }

    @Override
    public byte[] base64Decode(String value) throws UnsupportedEncodingException {
        return Base64.decode(value.getBytes("US-ASCII"), 8);
    }

    @Override
    public void log(String tag, int severity, String message) {
        // Severities 0 and 1 both go to debug, 2 to warn, 3 to info and 4 to error; any other
        // value is dropped without logging.
        String logMsg = "[" + tag + "] " + message;
        if (severity == 0) {
            AppContext.getInstance().debug(logMsg);
        } else if (severity == 1) {
            AppContext.getInstance().debug(logMsg);
        } else if (severity == 2) {
            AppContext.getInstance().warn(logMsg);
        } else if (severity == 3) {
            AppContext.getInstance().info(logMsg);
        } else if (severity == 4) {
            AppContext.getInstance().error(logMsg);
        }
    }

    @Override
    public void logException(String tag, String message, Exception exception) {
        String logMsg = "[" + tag + "] " + message;
        AppContext.getInstance().logException(logMsg, exception);
    }

    @Override
    public String getDeviceId() {
        // With both settings off the instance id is returned as is; hasSuffix appends "#", and the
        // fixed-id setting then replaces the whole result, suffix included.
        String res = AppUtils.getAppState().getInstanceId();
        if (AppPersistentSettings.instance.hasSuffix()) {
            res += "#";
        }
        if (AppPersistentSettings.instance.isFixedDeviceId()) {
            res = "aw3wadwaetua";
        }
        return res;
    }

    @Override
    public String getOsName() {
        return "Android " + AppUtils.getAppState().getOsVersion();
    }

    @Override
    public String getAppVersion() {
        return AppUtils.getAppVersion();
    }

    @Override
    public String getPlatform() {
        return AppUtils.getPlatform().toUpperCase();
    }

    @Override
    public String getAppPrefix() {
        return "IBTWS_";
    }

    @Override
    public boolean isStandaloneApp() {
        return false;
    }

    private int cachedAuthLevel = -1;

    @Override
    public int getAuthLevel() {
        // Recomputed on every call, so a change in fingerprint settings takes effect at once.
        cachedAuthLevel = computeAuthLevel();
        return cachedAuthLevel;

    }

    private int computeAuthLevel() {
        int authLevel;
        // Fingerprint enabled with crypto supported gives 11; enabled but unsupported, or getting
        // the crypto instance throws, gives 10; fingerprint disabled gives 0.
        if (FingerprintAuth.isFingerprintEnabled()) {
            try {
                IbKeyCrypto ibKeyCrypto = IbKeyCrypto.getInstance();

                if (ibKeyCrypto.isSupported()) {
                    return 11;
                }
            } catch (Exception e) {
                // falls back to level 10
            }
            authLevel = 10;
        } else {
            authLevel = 0;
        }
        return authLevel;
    }

    @Override
    public String getPushToken() {
        // A missing or empty stored id becomes the fallback token, which reportGcmRegistration in
        // the model base never sends.
        String token = getPrefString("GcmRegistrationId");
        if (Logger.isEmpty(token)) {
            token = "FAKE_GCM_DEVICE_TOKEN";
        }
        return token;
    }

    @Override
    public boolean isAppActive() {
        AppState appState = AppUtils.getAppState();
        return appState != null && appState.isActive();
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as unavailable.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Override
    public String getPushSenderId() {
        return getPrefString("GcmSenderId");
    }

    @Override
    public String getSourceTag() {
        return "sdsa";
    }

    @Override
    public String getPrefString(String key) {
        // Absent keys give null rather than a storage default, so callers can tell unset from
        // empty or zero.
        return prefs.contains(key) ? prefs.getString(key) : null;
    }

    @Override
    public Integer getPrefInt(String key) {
        return prefs.contains(key) ? prefs.getInt(key) : null;
    }

    @Override
    public boolean removePrefValue(String key) {
        final boolean res;
        // checkActive returns true when inactive, so true here means refuse.
        if (checkActive("call on inactive IBKeyPlatformAccessor: removePrefValue() key=" + key)) {
            return false;
        }
        // res records whether the key existed, so removing an absent key returns false without
        // touching storage.
        if (res = prefs.contains(key)) {
            prefs.remove(key);
        }
        return res;
    }

    @Override
    public boolean storePrefStringValue(String key, String value) {
        if (checkActive("call on inactive IBKeyPlatformAccessor: storePrefStringValue(String) key=" + key)) {
            return false;
        }
        prefs.putString(key, value);
        return true;
    }

    @Override
    public boolean storePrefIntValue(String key, int value) {
        if (checkActive("call on inactive IBKeyPlatformAccessor: storePrefStringValue(int) key=" + key)) {
            return false;
        }
        prefs.putInt(key, value);
        return true;
    }

    @Override
    public boolean writeToFile(String destinationFile, String encryptedData, String password) {
        // Checks the flag inline instead of through checkActive, but refuses the same way.
        if (!active) {
            Logger.warn("call on inactive IBKeyPlatformAccessor: writeToFile() fileName=" + destinationFile);
            return false;
        }
        try {
            // MODE_PRIVATE replaces any existing file with the same name.
            FileOutputStream fileOutputStream = context.openFileOutput(destinationFile, Context.MODE_PRIVATE);
            try {
                PrintWriter out = new PrintWriter(fileOutputStream);
                try {
                    out.write(encryptedData);
                    out.flush();
                    // The PIN is saved only after the data has been written and flushed; savePin
                    // catches its own errors, so a PIN failure does not make this return false.
                    savePin(password, true);
                    // The finally blocks still close both streams on this return; an exception
                    // anywhere is logged and gives false.
                    return true;
                } finally {
                    out.close();
                }
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            Logger.error("writeToFile error: " + e, e);
        }
        return false;
    }

    @Override
    public String readFromFile(String sourceFile, String password) {
        try {
            FileInputStream fis = context.openFileInput(sourceFile);
            try {
                InputStreamReader isr = new InputStreamReader(fis);
                try {
                    BufferedReader br = new BufferedReader(isr);
                    try {
                        // Only the first line is returned; an empty file gives null.
                        String encryptedData = br.readLine();
                        // Passing false keeps an already stored encrypted PIN, so reading only
                        // fills in a missing one.
                        savePin(password, false);
                        return encryptedData;
                    } finally {
                        br.close();
                    }
                } finally {
                    isr.close();
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            Logger.error("readFromFile error: " + e, e);
        }
        return null;
    }

    /**
     * A null PIN does nothing. With fingerprint enabled, a write replaces the stored encrypted PIN
     * and a read adds one only when none exists; if encryption returns null nothing is stored.
     * With fingerprint disabled a stored value is removed. Both the store and the remove go
     * through the active check.
     */
    private void savePin(final String pin, boolean throughRequest) {
        if (pin != null) {
            try {
                boolean encryptedAccessLoaded = prefs.contains("encryptedAccess");
                if (FingerprintAuth.isFingerprintEnabled()) {
                    if (throughRequest || !encryptedAccessLoaded) {
                        String encrypted = IbKeyCrypto.encryptString(pin);
                        if (encrypted != null) {
                            storePrefStringValue("encryptedAccess", encrypted);
                            Logger.debug("encrypted saved");
                        }
                    }
                } else {
                    Logger.debug("no savePin. !isFingerprintAvailable");
                    if (encryptedAccessLoaded) {
                        removePrefValue("encryptedAccess");
                    }
                }

            } catch (Exception e) {
                Logger.error("savePin error: " + e, e);
            }
        }
    }

    @Override
    public boolean deleteFile(String fileName) {
        if (checkActive("call on inactive IBKeyPlatformAccessor: deleteFile() fileName=" + fileName)) {
            return false;
        }
        return context.deleteFile(fileName);
    }

    /**
     * Returns true when the accessor is inactive, after logging the message; callers treat true as
     * a refusal.
     */
    boolean checkActive(String message) {
        if (!active) {
            Logger.warn(message);
        }
        return !active;
    }
}
