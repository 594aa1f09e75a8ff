/*
 * Static helpers for DSA second-factor login. They run the in-app device check, find and start an
 * external DSA activity through custom-scheme VIEW intents, encode and decode URL-safe Base64, and
 * turn a returned response into either a passcode submission or a change-device callback on the
 * AuthHost. One shared BackgroundDisconnectChecker is started after a successful DSA launch and
 * stopped by resetBackgroundState or by getDisconnectedMessage. When DSA ads may be shown is
 * decided from values in AppPersistentSettings: an allow flag, a counter and the time of the last
 * ad. Every member is static, so all callers share this state.
 */
package atws.shared.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import utils.AppLogger;
import utils.Logger;

import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyModelRegistry;
import atws.shared.AppResources;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.services.ServiceLocator;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

import account2.Control;

import com.connection.auth2.BaseAuthenticationHandler;
import com.connection.auth2.ExtendedChallengeRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         Communicates with the SecureDSA (IB Key) application and keeps the state of the DSA advertisements.
 */
public class DsaManager {

    private static final AppLogger log = new AppLogger("ADsaManager: ");
    /**
     * Shared by all callers. startSdsa starts it, and resetBackgroundState or
     * getDisconnectedMessage stop it.
     */
    private static final BackgroundDisconnectChecker backgroundState = new BackgroundDisconnectChecker();
    /**
     * When true, onPaidUserAuthStarted stores eligibility regardless of the server features,
     * unless the status is a reset.
     */
    public static boolean eligibleForSdsa = false;

    public static boolean authenticateIbKey(String challenge, String verifier) {
        return IbKeyModelBase.createDefaultApi().checkDevice(IbKeyModelRegistry.isIbKeyEnabled(), challenge, verifier);
    }

    /**
     * Returns the VIEW intent only when at least one activity resolves it. Otherwise it returns
     * null. whiteLabeled is only logged.
     */
    public static Intent findDsaIntent(String dsaChallenge) {
        boolean whiteLabeled = Control.isDevelopmentBuild();
        Intent intent = buildDsaUri("ibtwsdsa", dsaChallenge);
        List<ResolveInfo> possibleActivities = packageManager().queryIntentActivities(intent, 0);
        log.debug(String.format("queryIntentActivities(whiteLabeled= %s, intent='%s')=%s", whiteLabeled, intent, possibleActivities));
        if (possibleActivities.isEmpty()) {
            intent = buildDsaUri("ibtwsdsa", dsaChallenge);
            possibleActivities = packageManager().queryIntentActivities(intent, 0);
            log.debug(" queryIntentActivities(whiteLabeled=false)=" + possibleActivities);
            if (!possibleActivities.isEmpty()) {
                log.info("handyDSA is not available - will be used available IB Key(sDSA)");
            }
        }
        return (possibleActivities.isEmpty() ? null : intent);
    }

    private static PackageManager packageManager() {
        final Application application = ServiceLocator.getApplicationProvider().getApplication();
        return application.getPackageManager();
    }

    protected static Intent buildDsaUri(String prefix, String dsaRequest) {
        Intent intent;
        Uri uri = Uri.parse(prefix + "://TWS/" + dsaRequest);
        intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

    /**
     * Returns true only when an activity was actually started, and only then starts the background
     * checker.
     */
    public static boolean startSdsa(Activity currentActivity, String message) {
        log.info("ADsaManager.startSdsa() " + message, true);
        boolean sdsaStarted = false;
        Intent intent = findDsaIntent(message);
        if (intent != null) {
            sdsaStarted = startActivityForIntent(currentActivity, intent);
            log.info(" Sdsa started=" + sdsaStarted, true);
            if (sdsaStarted) {
                backgroundState.start(currentActivity);
            }
        } else {
            log.warn("IB Key(DSA) not available");
        }
        return sdsaStarted;
    }

    /**
     * Starts the activity for the intent, offering a chooser when several activities can handle it.
     */
    protected static boolean startActivityForIntent(Activity currentActivity, Intent intent) {
        try {
            final PackageManager packageManager = currentActivity.getPackageManager();
            final List<ResolveInfo> possibleActivities = packageManager.queryIntentActivities(intent, 0);
            final int size = possibleActivities.size();
            if (size > 1) {
                Intent createChooser = Intent.createChooser(intent, "Select");
                currentActivity.startActivity(createChooser);
                return true;
            } else if (size == 1) {
                currentActivity.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            log.error("startActivity error: " + e, e);
        }
        return false;
    }

    /**
     * Only token subtype 2 counts as a DSA token. extRequest must not be null.
     */
    public static boolean isSdsaToken(ExtendedChallengeRequest extRequest) {
        boolean isSdsa = false;
        int tokenSubType = extRequest.getTokenSubType();
        log.info(" tokenSubType=" + tokenSubType, true);
        if (tokenSubType == 2) {
            isSdsa = true;
        }
        return isSdsa;
    }


    /**
     * The inverse of encodeBase64(java.lang.String) function of this class
     */
    public static String decodeBase64(String base64) {
        String decodedStr = null;
        try {
            final byte[] encodeBytes = Base64.decode(base64, Base64.URL_SAFE);
            decodedStr = new String(encodeBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.err("Failed to decode: " + base64);
        }
        return decodedStr;
    }

    /**
     * Encodes a string to URL-safe Base64
     */
    public static String encodeBase64(String str) {
        String encodedStr = null;
        try {
            final byte[] encodeBytes = Base64.encode(str.getBytes(), Base64.URL_SAFE);
            encodedStr = new String(encodeBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.err("Failed to decode: " + str);
        }
        return encodedStr;
    }


    /**
     * Resets the dispatcher before handing the passcode to the host, in the same order as
     * AuthLogic.onSubmitClick.
     */
    public static void submitPasscode(String passcode, AuthLogic.AuthHost authHost) {
        Control.getInstance().getDispatchConnection().getDispatcher().reset();
        authHost.onPasscodeEntered(passcode);
    }

    /**
     * The URI path, minus a leading slash, must be Base64 JSON. Undecodable input is logged and
     * ignored. A "chgdev" value containing "pressed" triggers the change-device callback.
     * Otherwise the whole text must match the single-key digit pattern, for example
     * {"code":"123456"} submits "123456".
     */
    public static void processSdsaResponse2(Uri data, AuthLogic.AuthHost authHost) {
        log.info("processSdsaResponse() data=" + data);

        String scheduleKey = data.getPath();
        if (scheduleKey.startsWith("/")) {
            scheduleKey = scheduleKey.substring(1);
        }

        final String decodedStr;
        try {
            decodedStr = DsaManager.decodeBase64(scheduleKey);
        } catch (IllegalArgumentException e) {
            log.err("can not decode response: " + scheduleKey);
            return;
        }
        log.info(" decodedStr=" + decodedStr);

        // If the JSON fails to parse, the map stays empty and only the pattern check below can
        // succeed.
        Map<String, String> responseKeyValues = new HashMap<String, String>(); // parse response to view the keys
        try {
            final JSONObject topLevelJsonDco = new JSONObject(decodedStr);
            final Iterator<String> topLevelKeys = topLevelJsonDco.keys();
            while (topLevelKeys.hasNext()) {
                final String key = topLevelKeys.next();
                // getString also accepts numbers and booleans, converting them to their string
                // form.
                final String value = topLevelJsonDco.getString(key);
                responseKeyValues.put(key, value);
            }
        } catch (JSONException e) {
            log.error(String.format("ADsaManager.processSdsaResponse failed to parse %s",decodedStr), e);
        }

        boolean parsed = false;

        final String changeDevValue = responseKeyValues.get("chgdev");
        if (Logger.notEmpty(changeDevValue)) {
            if (Logger.contains(changeDevValue, "pressed")) {
                authHost.onChangeDevice();
                log.info(String.format("ADsaManager.processSdsaResponse: handled '%s'.", changeDevValue));
                if (responseKeyValues.size() > 1) {
                    log.err(String.format("ADsaManager.processSdsaResponse: recieved more than one response keys '%s'.", decodedStr));
                }
                parsed = true;
            } else{
                log.err(String.format("ADsaManager.processSdsaResponse: unexpected response '%s' ( whole resp '%s')", changeDevValue, decodedStr));
            }
        }

        if (!parsed) {
            // Requires exactly one key made of word characters and a value made only of digits,
            // with no whitespace anywhere, because matches() tests the whole string.
            final Pattern passcodePattern = Pattern.compile("\\{\\\"\\w+\\\"\\:\\\"(\\d+)\\\"\\}");
            final Matcher matcher = passcodePattern.matcher(decodedStr);
            if (matcher.matches()) {
                String response = matcher.group(1);
                DsaManager.submitPasscode(response, authHost);
            } else {
                log.err("can not parse response: " + scheduleKey);
            }
        }
    }

    /**
     * On RESULT_OK, a non-empty passcode extra takes precedence over the change-device flag, and
     * if neither is present nothing happens. Any other result code resets the session.
     */
    public static void handleDsaResult(Intent data, int resultCode, AuthLogic.AuthHost authHost) {
        if (resultCode == Activity.RESULT_OK) {
            String passcode = data.getStringExtra("atws.auth.passcode");
            boolean changeDevice = data.getBooleanExtra("atws.auth.second_factor.change_device", false);
            if (Logger.notEmpty(passcode)) {
                DsaManager.submitPasscode(passcode, authHost);
            } else if (changeDevice) {
                authHost.onChangeDevice();
            }
        } else {
            log.info("Native DSA result code is not OK(" + resultCode + ") exiting to login screen", true);

            ServiceLocator.getAppController().getSessionController().resetSession();
        }
    }

    /**
     * Eligibility is stored as true when the static flag is set or the status features include
     * ELIG4SDSA, and a reset status forces it to false and sets the counter to 6. A non-zero
     * primary flag allows ads, a non-zero secondary flag alone disallows them, and when both are
     * zero the stored setting is kept.
     */
    public static void onPaidUserAuthStarted(BaseAuthenticationHandler.AuthStatus authStatus) {
        final AppPersistentSettings ps = AppPersistentSettings.instance;

        // && binds tighter than ||, so the features null check guards only the contains call.
        boolean eligible4SDSAFeature = eligibleForSdsa || authStatus.getFeatures() != null && authStatus.getFeatures().contains("ELIG4SDSA");

        if (authStatus.isReset()) {
            eligible4SDSAFeature = false;
            resetDsaCounter();
        }
        ps.setEligibleForSdsa(eligible4SDSAFeature);

        if (authStatus.getPrimaryFlag() != 0) {
            ps.setAllowDsaAds(true);
        } else if (authStatus.getSecondaryFlag() != 0) {
            ps.setAllowDsaAds(false);
        }

        logDsaAdsState("onPaidUserAuthStarted " + authStatus);
    }

    /**
     * 6 is one above the limit of 5 in shouldShowDsaAds, so no more ads appear until the stored
     * counter is set lower.
     */
    public static void resetDsaCounter() {
        AppPersistentSettings.instance.setDsaCounter(6);
    }

    /**
     * First checks without counting, then counts only when the ad is actually shown. Ads are also
     * suppressed when the last login used a second factor.
     */
    public static boolean canShowDsaAdsOnLogin() {
        boolean showDsa = shouldShowDsaAds(false) && !AppPersistentSettings.instance.isLastLoginSecondFactor();
        if (showDsa) {
            shouldShowDsaAds(true);
        }
        logDsaAdsState("canShowDsaAdsOnLogin");
        return showDsa;
    }

    public static boolean canShowDsaAdsOnSecondFactorAuth() {
        final boolean showDsa = shouldShowDsaAds(true);
        logDsaAdsState("canShowDsaAdsOnSecondFactorAuth");
        return showDsa;
    }

    /**
     * Always false when ViewUtils.isAmazon() is true. Otherwise ads must be allowed, the counter
     * must be at most 5, and more than 72,000,000 ms (20 hours) must have passed since the last
     * ad. For example, with a counter of 3 and a last ad 21 hours ago, an updating call shows the
     * ad, stores the current time and sets the counter to 4. A counter of 5 still shows once and
     * becomes 6, which stops further ads.
     */
    private static boolean shouldShowDsaAds(boolean updateCounter) {
        boolean show = false;
        if (!ViewUtils.isAmazon()) {
            long now = System.currentTimeMillis();
            AppPersistentSettings ps = AppPersistentSettings.instance;
            if (ps.isAllowDsaAds() && ps.getDsaCounter() <= 5 && (now - ps.getLastDsaAdTime() > 1000 * 60 * 60 * 20)) {  // every 20 hours
                show = true;
            }
            if (show && updateCounter) {
                ps.setLastDsaAdTime(now);
                ps.setDsaCounter(ps.getDsaCounter() + 1);
            }
        }
        return show;
    }

    /**
     * The age of the last ad is logged in whole hours, or as -1 once the counter is above 5.
     */
    public static void logDsaAdsState(String msg) {
        final AppPersistentSettings ps = AppPersistentSettings.instance;
        long now = System.currentTimeMillis();
        long diff = -1;
        if (ps.getDsaCounter() <= 5)
            diff = (now - ps.getLastDsaAdTime()) / 60 / 60 / 1000;
        log.info(msg + " allowDsaAds:" + ps.isAllowDsaAds() + " lastLoginSecFactor:" + ps.isLastLoginSecondFactor() +
                " counter:" + ps.getDsaCounter() + " diffFromNow:" + diff + "h Amazon:" + ViewUtils.isAmazon(), true);
    }

    public static void resetBackgroundState() {
        backgroundState.stop();
    }

    public static boolean wasDisconnectedInBackground() {
        return backgroundState.isDisconnected();
    }

    /**
     * Returns null unless the checker reports a disconnect. Stopping the checker here means the
     * message is produced once per disconnect. The data saver text is chosen on API 24 and above
     * or on an API 23 preview, and the background data text otherwise. Newlines become <br/>
     * inside the html wrapper, and the link anchor around the text uses the "datausage" scheme.
     */
    public static String getDisconnectedMessage() {
        String message = null;
        if (backgroundState.isDisconnected()) {
            log.info("ADsaManager.verifyDisconnectedInBackground() with wasDisconnectedInBackground - show BACKGROUND_DATA_DISABLED_MSG", true);
            backgroundState.stop();
            final String link = "<a href='" + "datausage" + "://x" + "'>";
            final String backgroundDataText = StringResources.getString(
                    (android.os.Build.VERSION.SDK_INT >= 24 || ((android.os.Build.VERSION.SDK_INT == 23
                            && android.os.Build.VERSION.PREVIEW_SDK_INT > 0))
                            ? AppResources.StringRes.DISABLE_DATA_SAVER
                            : AppResources.StringRes.ACTIVATE_BACKGROUND_DATA));
            message = "<html>" +
                    StringResources.getString(AppResources.StringRes.BACKGROUND_DATA_DISABLED_MSG, link, "</a>", backgroundDataText).replace("\n", "<br/>") +
                    "</html>";
        }
        return message;
    }

}
