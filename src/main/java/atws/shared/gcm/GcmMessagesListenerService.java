/*
 * Receives GCM push messages and parses the JSON string in the "ibllc" extra on a background
 * thread. It routes the message by which field is present: an AUTH_URL opens the IB Key challenge
 * screen or posts a notification, and a debit card amount or a customer verification code posts an
 * IB Key system notification. Anything else becomes an FYI notification with a badge update. The
 * service bootstraps the app on creation when needed, and its logging helpers write to the
 * platform log before the app context exists.
 */
package atws.shared.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import utils.AppContext;
import utils.Logger;

import atws.ibkey.model.IbKeyModelBase;
import atws.shared.AppResources;
import atws.shared.app.AppState;
import atws.shared.fyi.FyiNotifier;
import atws.shared.options.AppBootstrap;
import atws.shared.resources.StringResources;
import atws.shared.services.AppController;
import atws.shared.services.ServiceLocator;
import atws.shared.util.BadgeUtil;
import atws.shared.util.ViewUtils;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a GCM message
 */
@SuppressWarnings("MethodOnlyUsedFromInnerClass")
public class GcmMessagesListenerService extends GcmListenerService {

    public GcmMessagesListenerService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Bootstraps only when no AppContext exists yet. A bootstrap failure is logged and the
            // service keeps running.
            if (AppContext.getInstance() == null) {
                AppBootstrap.start();
            }
        } catch (Exception e) {
            logError("GcmMessagesListenerService.onCreate() error", e);
        }
    }

    @Override
    public void onMessageReceived(final String from, final Bundle data) {
        try {
            // A null or empty bundle is logged as "[no data]" and otherwise ignored.
            boolean isDataEmpty = data == null || data.isEmpty();
            logInfo(String.format("GcmMessagesListenerService: received Msg Type=MESSAGE, Data=%s, From=%s", isDataEmpty ? "[no data]" : data.toString(), from));
            if (!isDataEmpty) {
                // Parsing and dispatch run through AppState.runInBackground, so this callback
                // returns without waiting for notifications to be built. An exception thrown
                // inside the runnable is not caught by the surrounding try.
                AppState.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        processMessage(data);
                    }
                });
            }

        } catch (Exception e) {
            logError("fatal error", e);
        }
    }

    private static void processMessage(Bundle data) {
        // Only the "ibllc" string is parsed. The title and message for FYI notifications are read
        // later from the bundle itself.
        final String json = data.getString("ibllc");
        JSONObject jsonObject;
        logInfo("notifyRegularGcm. json=" + json);
        // A missing or empty "ibllc" value is logged as an error and nothing is shown. Unparseable
        // JSON is logged and dropped.
        if (Logger.isNotEmpty(json)) {
            try {
                jsonObject = new JSONObject(json);
            } catch (Exception t) {
                logError("GcmMessagesListenerService: failed to parse JSON: " + json, t);
                return;
            }

            final String authUrl = getAuthUrl(jsonObject);
            final String debitCardAmount = getDebitCardAmount(jsonObject);
            final String custVerifyCode = getCustVerifyCode(jsonObject);
            logInfo(" authUrl=" + authUrl + "; debitCardAmount=" + debitCardAmount + "; custVerifyCode=" + custVerifyCode);

            // The checks run in a fixed order, so a payload holding both AUTH_URL and
            // debitcard.AMOUNT is handled only as an auth challenge. The getters return "" when a
            // field is absent.
            if (Logger.isNotEmpty(authUrl)) {
                processIbKeyMessage2(authUrl);
            } else if (Logger.isNotEmpty(debitCardAmount)) {
                processIbKeyPreauth2(jsonObject);
            } else if (Logger.isNotEmpty(custVerifyCode)) {
                processIbKeyCustomerVerification2(jsonObject);
            } else {
                handleMessage(data, jsonObject);
            }
        } else {
            logError("GcmMessagesListenerService: no JSON passed with message", null);
        }
    }

    /**
     * Skips the message while logged in with a paid login in foreground mode.
     */
    private static void handleMessage(Bundle data, JSONObject jsonObject) {
        // When the ServiceLocator isn't initialised, the login is treated as not paid.
        AppController c = ServiceLocator.isInitialized() ? ServiceLocator.getAppController() : null;
        boolean isPaid = c != null && c.isPaidLogin();
        boolean isBackground = AppState.isBackgroundMode();
        // Only a paid login in foreground drops the message. A paid login in background, or any
        // non-paid login, still updates the badge and notifies.
        if (isPaid && !isBackground) {
            logInfo(String.format("GcmMessagesListenerService: ignoring GCM msg %s since paid login=%s, background mode=%s", data.toString(), isPaid, isBackground));
        } else {
            updateBadge(jsonObject);
            // Without an ID the badge has already been updated, but no notification is posted.
            String fyiId = getNotificationId(jsonObject);
            if (Logger.isNotEmpty(fyiId)) {
                notifyRegularGcm(data, fyiId);
            } else {
                logInfo(String.format("GcmMessagesListenerService: GCM msg %s, field 'ID' is missing or empty, system notification will not be created.", data.toString()));
            }
        }
    }

    private static void processIbKeyPreauth2(JSONObject jsonObject) {
        logInfo("processIbKeyPreauth() jsonObject=" + jsonObject);
        try {
            // getString throws if any of the five debitcard fields is missing, so a partial
            // payload is logged and posts nothing.
            String amount = jsonObject.getString("debitcard.AMOUNT");
            String currency = jsonObject.getString("debitcard.CURRENCY");
            String merchant = jsonObject.getString("debitcard.MERCHANT_NAME");
            String prn = jsonObject.getString("debitcard.PRN");
            String timeSent = jsonObject.getString("debitcard.TIME_SENT");
            logInfo("amount=" + amount + "; currency=" + currency + "; merchant=" + merchant + "; prn=" + prn + "; timeSent=" + timeSent);
            notifyIbKeyDebitCard(merchant, currency, amount, prn, timeSent);
        } catch (Exception e) {
            logError("error in processIbKeyPreauth : " + e, e);
        }
    }

    private static void processIbKeyMessage2(String authUrl) {
        logInfo("processIbKeyMessage() authUrl=" + authUrl);
        AppState appState = AppState.getInstance();
        // Shows the challenge screen directly only when AppState exists, is logged in and the app
        // is in foreground. Otherwise the user gets a notification to tap.
        if (appState != null && appState.isLoggedIn() && !AppState.isBackgroundMode()) {
            startIbKeyChallengeActivity(authUrl);
        } else {
            notifyIbKeyChallenge(authUrl);
        }
    }

    public static void processIbKeyCustomerVerification2(JSONObject jsonObject) {
        logInfo("processIbKeyCustomerVerification() jsonObject=" + jsonObject);
        try {
            // All three custVerify fields are required. A missing one is logged and no
            // notification appears.
            String timestampForHash = jsonObject.getString("custVerify.timestampForHash");
            String userId = jsonObject.getString("custVerify.user_id");
            String custVerifyCode = jsonObject.getString("custVerify.custVerifyCode");
            logInfo(" custVerifyCode=" + custVerifyCode + " timestampForHash=" + timestampForHash + " userId=" + userId);
            notifyIbKeyCustomerVerification(timestampForHash, userId, custVerifyCode);
        } catch (Exception e) {
            logError("error in processIbKeyCustomerVerification : " + e, e);
        }
    }

    protected static void startIbKeyChallengeActivity(String authUrl) {
        try {
            Application app = ServiceLocator.getApplicationProvider().getApplication();
            Class<?> ibKeyChallengeActivity = ServiceLocator.getActivityClassProvider().getIbKeyChallengeActivity();
            Intent intent = new Intent(app, ibKeyChallengeActivity);
            intent.putExtra("atws.auth.seamless.auth_url", authUrl);
            intent.putExtra("atws.auth.seamless.notification_time", System.currentTimeMillis());
            // NEW_TASK is required because the activity is started from the Application context,
            // not from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            app.startActivity(intent);
        } catch (Exception e) {
            logError("Couldn't start IbKeyChallengeActivity " + e, e);
        }
    }

    public static void notifyIbKeyChallenge(String authUrl) {
        Application application = ServiceLocator.getApplicationProvider().getApplication();
        Class<?> activityClass = ServiceLocator.getActivityClassProvider().getIbKeyChallengeActivity();
        Intent intent = new Intent(application, activityClass);

        intent.putExtra("atws.auth.seamless.auth_url", authUrl);
        intent.putExtra("atws.auth.seamless.notification_time", System.currentTimeMillis());

        // authUrl doubles as the request-code key, so challenges with different URLs get separate
        // PendingIntents.
        postNotificationWithTitleResource(application, intent, "IbKeyNotificationId", authUrl, AppResources.StringRes.LOGIN, AppResources.StringRes.TAP_MESSAGE_TO_COMPLETE_AUTHENTICATION,
                "sendIbKeyChallengeSystemNotify");
    }

    public static void notifyIbKeyDebitCard(String merchant, String currency, String amount, String prn, String timeSent) {
        Application app = ServiceLocator.getApplicationProvider().getApplication();

        // The concatenated fields become the PendingIntent request code via hashCode. For example,
        // merchant "Shop", currency "USD", amount "10", prn "7" and timeSent "99" give the key
        // "ShopUSD10799".
        String key = merchant + currency + amount + prn + timeSent;
        Intent intent = ServiceLocator.getActivityClassProvider().getDebitCardIntent(app, prn, merchant, amount, currency);

        postNotificationWithTitleResource(app, intent, "IbKeyCardPreauthNotificationId", key, AppResources.StringRes.AUTHORIZE_TRANSACTION, AppResources.StringRes.AUTHORIZE_TRANSACTION_DETAILS,
                "sendIbKeyDebitCardSystemNotify");
    }

    public static void notifyIbKeyCustomerVerification(String timestampForHash, String userId, String custVerifyCode) {
        Application app = ServiceLocator.getApplicationProvider().getApplication();
        Class<?> c = ServiceLocator.getActivityClassProvider().getCustomerVerificationActivityClass();

        Bundle params = new Bundle();
        params.putString("custVerifyCode", custVerifyCode);
        params.putString("timestampForHash", timestampForHash);
        params.putString("userId", userId);
        Intent intent = new Intent(app, c);
        intent.putExtra("atws.customer_verification.params", params);

        // Using the current time as the key gives each verification notification its own request
        // code.
        String key = Long.toString(System.currentTimeMillis());
        String message = StringResources.getString(AppResources.StringRes.TAP_MESSAGE_TO_VERIFY, custVerifyCode);
        postNotification(app, intent, "IbKeyCustomerVerificationNotificationId", key, AppResources.StringRes.VERIFICATION_RECEIVED, message, "sendIbKeyCustomerVerificationSystemNotify");
    }

    protected static void postNotificationWithTitleResource(
            final Application app, Intent intent, final String notificationId, final String key, final int titleResId, final int messageResId, final String tag) {
        // Resolves the message text from a string resource, then delegates to postNotification.
        final String message = StringResources.getString(messageResId);
        postNotification(app, intent, notificationId, key, titleResId, message, tag);
    }

    private static void postNotification(
            final Application app, Intent intent, final String notificationId, final String key, final int titleResId, final String message, final String tag) {
        logInfo(tag + " intent.extras.keys=" + new ArrayList<>(intent.getExtras().keySet()));

        // The request code keeps PendingIntents for different keys apart, since extras alone don't
        // make two PendingIntents distinct.
        int requestCode = key.hashCode();
        // setFlags replaces any flags already set on the passed intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        PendingIntent contentIntent = PendingIntent.getActivity(app, requestCode, intent, 0);
        Notification notification = new NotificationCompat.Builder(app)
                .setSmallIcon(AppResources.IconResources.ib_key_icon)
                .setContentTitle(StringResources.getString(titleResId))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setWhen(new Date().getTime())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .build();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(NOTIFICATION_SERVICE);
        // Tag "KEY" plus the hash of the fixed notificationId means each new notification of one
        // kind replaces the previous one of that kind.
        notificationManager.notify("KEY", notificationId.hashCode(), notification);
    }

    private static void notifyRegularGcm(final Bundle data, final String id) {
        // Title and message come from top-level bundle extras. They fall back to the default title
        // and a fixed text when empty.
        String title = data.getString("title");
        String message = data.getString("message");
        FyiNotifier.show(id,
                Logger.isEmpty(title) ? ViewUtils.getDefaultTitle() : title,
                Logger.isEmpty(message) ? "You have received FYI notification" : message);
    }

    private static String getNotificationId(JSONObject jsonObject) {
        try {
            try {
                // Tries "ID" first, then "id". Locale.US keeps the case conversion independent of
                // the device locale. If both are missing, control falls through to the log below
                // and "" is returned.
                return jsonObject.getString("id".toUpperCase(Locale.US));
            } catch (JSONException e) {
                try {
                    return jsonObject.getString("id".toLowerCase(Locale.US));
                } catch (JSONException ignored) {
                }
            }
        } catch (Exception e) {
            logError("GcmMessagesListenerService: failed to get field \"id\" from json: " + jsonObject.toString(), e);
            return "";
        }
        logInfo("GcmMessagesListenerService: failed to get field \"id\" from json: " + jsonObject.toString());
        return "";
    }

    private static String getAuthUrl(JSONObject jsonObject) {
        // Returns "" when AUTH_URL is absent, so callers only need an emptiness check. The two
        // getters below follow the same pattern for their fields.
        String authUrl = "";
        try {
            authUrl = jsonObject.getString("AUTH_URL");
        } catch (Exception ignored) {
        }
        return authUrl;
    }

    private static String getDebitCardAmount(JSONObject jsonObject) {
        String authUrl = "";
        try {
            authUrl = jsonObject.getString("debitcard.AMOUNT");
        } catch (Exception ignored) {
        }
        return authUrl;
    }

    private static String getCustVerifyCode(JSONObject jsonObject) {
        String authUrl = "";
        try {
            authUrl = jsonObject.getString("custVerify.custVerifyCode");
        } catch (Exception ignored) {
        }
        return authUrl;
    }

    private static void updateBadge(JSONObject jsonObject) {
        try {
            // A missing or non-numeric "badge" throws and is logged. Only values from 0 up to, but
            // excluding, Integer.MAX_VALUE reach BadgeUtil: 3 is set, while -1 is skipped.
            Integer badge = jsonObject.getInt("badge");
            if (badge != null) {
                if (badge.intValue() != Integer.MAX_VALUE && badge.intValue() > -1) {
                    BadgeUtil.setBadge(badge);
                }
            }
        } catch (Exception e) {
            logError("GcmMessagesListenerService: failed to get field \"badge\" from json: " + jsonObject.toString(), e);
        }
    }

    private static void logInfo(String msg) {
        // When both AppState and AppContext are null, messages go straight to the Android log
        // under "aTws". Otherwise Logger is used, but only once IbKeyModelBase reports the device
        // ready.
        boolean appInited = AppState.getInstance() == null && AppContext.getInstance() == null;
        if (appInited) {
            Log.i("aTws", msg);
        } else if (IbKeyModelBase.isDeviceReady()) {
            Logger.log(msg, true);
        }
    }

    private static void logError(String msg, Throwable e) {
        // Uses the same routing as logInfo, except that errors without a throwable go to
        // Logger.warn and nothing depends on device readiness.
        boolean appInited = AppState.getInstance() == null && AppContext.getInstance() == null;
        if (appInited) {
            if (e != null) {
                Log.e("aTws", msg, e);
            } else {
                Log.e("aTws", msg);
            }
        } else {
            if (e != null) {
                Logger.err(msg, e);
            } else {
                Logger.warn(msg);
            }
        }
    }
}
