/*
 * Shared base for IB Key models: each instance holds a ResponseSink for its action name, a
 * platform accessor over the application context and a client built for the chosen server
 * environment. Subclasses register a unique type id, start IbKeyActionThread subclasses that run
 * client calls off the UI thread and post a notifier back to it, and wrap outcomes in
 * ActionResult. Static helpers build clients and report the push token to the server, recording
 * the last value sent in preferences.
 */
package atws.ibkey.model;

import AlvoVik.ErrorCode;
import AlvoVik.Account;
import AlvoVik.DebitCardMerchant;
import AlvoVik.Environment;
import AlvoVik.IBKeyLogger;
import AlvoVik.IbKeyClient;
import AlvoVik.ListCallback;

import utils.AppLogger;
import utils.Logger;

import atws.ibkey.IbKeyErrorInfo;
import atws.ibkey.PinValidator;
import atws.shared.app.AppUtils;
import atws.shared.app.UiThread;
import atws.shared.services.ServiceLocator;
import atws.shared.persistent.AppPersistentSettings;

import d.NamedRunnable;

import account2.Control;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class IbKeyModelBase {
    /**
     * Static set shared by all models; ids are added from subclass static initializers.
     */
    private static Set<String> registeredIds = new HashSet<String>();
    /**
     * Runs before the subclass constructor body, so getName must not depend on instance fields;
     * the shown subclasses return their static typeId.
     */
    protected final AppLogger log = new AppLogger(getName() + " IBK:");

    protected abstract String getName();

    private final ResponseSink state;
    private final IbKeyPlatformAccessor accessor;
    private final IbKeyClient api;
    private final IbKeyModelRegistry parent;

    public IbKeyPlatformAccessor getAccessor() {
        return accessor;
    }

    public IbKeyClient getApi() {
        return api;
    }

    public IbKeyModelRegistry getParent() {
        return parent;
    }

    public static boolean isDeviceReady() {
        return Logger.isDebugEnabled() || AppUtils.isDebugMode();
    }

    public boolean isStateReady() {
        return state.isResponseReady();
    }

    public void deactivateAccessor() {
        accessor.deactivate();
    }

    public boolean isInactive() {
        return !accessor.isActive();
    }

    public boolean isUnavailable() {
        return !IbKeyClient.readAppActivatedPref(isDeviceReady(), accessor);
    }

    public PinValidator getSettings() {
        return getParent().getPinValidator();
    }

    protected ResponseSink getState() {
        return state;
    }

    /**
     * The client is built from the accessor created just before it, so the model and its client
     * share one preferences store and one active flag.
     */
    protected IbKeyModelBase(IbKeyModelRegistry ibKeyModelRegistry, String actionName) {
        state = new ResponseSink(actionName);
        accessor = new IbKeyPlatformAccessor(ServiceLocator.getApplicationProvider().getContext());
        api = createApi(accessor);
        parent = ibKeyModelRegistry;
    }

    /**
     * Example: with ibkey.port set the result is LOCAL_DEV; with no settings instance isProduction
     * is true and isQa false, so a non-development build gets PROD, or HK for country code "ID",
     * and a development build gets HANDYKEY or HANDYKEY_HK; settings that are ready and enabled
     * give QA; settings that are not ready give INTERNAL.
     */
    public static IbKeyClient createApi(IBKeyLogger accessor) {
        boolean isProduction = AppPersistentSettings.instance == null || AppPersistentSettings.instance.isReady();
        boolean isQa = AppPersistentSettings.instance != null && AppPersistentSettings.instance.isEnabled();
        boolean isIndonesia = AppUtils.getCountryCode().equalsIgnoreCase("ID");
        final Environment env = System.getProperty("ibkey.port") != null ? Environment.LOCAL_DEV : isProduction ? (isQa ? Environment.QA :
                (Control.isDevelopmentBuild() ? (isIndonesia ? Environment.HANDYKEY_HK : Environment.HANDYKEY) : (isIndonesia ? Environment.HK : Environment.PROD)))
                : Environment.INTERNAL;
        return new IbKeyClient(env, accessor);
    }

    /**
     * Each static helper here builds a fresh accessor, so a model's deactivated accessor does not
     * affect them.
     */
    public static IbKeyClient createDefaultApi() {
        return createApi(new IbKeyPlatformAccessor(ServiceLocator.getApplicationProvider().getContext()));
    }

    public static boolean isApiAvailable() {
        return IbKeyClient.readAppActivatedPref(isDeviceReady(), new IbKeyPlatformAccessor(ServiceLocator.getApplicationProvider().getContext()));
    }

    public static String getApiEndpoint() {
        return IbKeyClient.getOrCreateIbKeyUid(new IbKeyPlatformAccessor(ServiceLocator.getApplicationProvider().getContext()));
    }

    /**
     * A pending response deactivates this model's accessor, after which its preference writes and
     * file deletes are refused; the return value repeats the pending check.
     */
    public boolean verifyState() {
        if (state.hasPendingResponse()) {
            deactivateAccessor();
        }
        return state.hasPendingResponse();
    }

    /**
     * Any id that differs from the sink's current id deactivates the accessor, so later writes
     * through this model are refused.
     */
    boolean checkStateId(final String stateId) {
        final boolean res = Logger.isEqual(stateId, state.getStateId());
        if (!res) {
            deactivateAccessor();
        }
        return res;
    }

    /**
     * Duplicates are logged with a stack trace but not rejected; the id is returned either way.
     */
    public static String registerId(final String id) {
        if (!registeredIds.add(id)) {
            Logger.error("IB Key model duplicate id registration attempt! TYPE:" + id, new Exception("Duplicate id registration attempt!"));
        }
        return id;
    }

    /**
     * Reports only when the current push token differs from the last one recorded and is not the
     * fallback token; for example last "abc" and current "xyz" sends, while an unstored token
     * yields the fallback and skips. The callback runs in both branches, after the server reply
     * when reporting.
     */
    protected void reportGcmRegistration(final String sessionToken, final Runnable callback) {
        final String gcmRegId = getAccessor().getPushToken();
        final String lastSentGcmRegId = getAccessor().getPrefString("LastSentGcmRegistrationId");
        if (!Logger.isEqual(gcmRegId, lastSentGcmRegId) && !Logger.isEqual(gcmRegId, "FAKE_GCM_DEVICE_TOKEN")) {
            Logger.info("Reporting to server - we have gcmRegId not sent to server: " + gcmRegId, true);
            sendGcmRegistration(sessionToken, new Runnable() {
                @Override
                public void run() {
                    Logger.info("GCM: RegId resent to server: " + gcmRegId, true);
                    callback.run();
                }
            });
        } else {
            Logger.debug(" gcmRegId=" + gcmRegId + "; lastSentGcmRegId=" + lastSentGcmRegId);
            callback.run();
        }
    }

    void sendGcmRegistration(final String sessionToken, final Runnable callback) {
        reportToServer(sessionToken, callback, api, accessor, log);
    }

    /**
     * A null error field means success; hasError, isFailed, getAction and getError all read that
     * one field.
     */
    public static class ActionResult {
        private IbKeyErrorInfo action;

        public IbKeyErrorInfo getAction() {
            return action;
        }

        public boolean hasError() {
            return action != null;
        }

        public boolean isFailed() {
            return hasError();
        }

        public IbKeyErrorInfo getError() {
            return action;
        }

        public ActionResult(ErrorCode code) {
            this.action = new IbKeyErrorInfo(code);
        }

        public ActionResult() {
        }

        @Override
        public String toString() {
            return "ActionResult" + (hasError() ? action.toString() : "");
        }
    }

    /**
     * On success the token is read again at reply time and saved as the last one sent; on error
     * nothing is saved. The callback runs in both cases when non-null, so callers continue either
     * way. Saving goes through the accessor's active check, so an inactive accessor leaves the
     * recorded value unchanged.
     */
    public static void reportToServer(final String sessionToken, final Runnable callback, IbKeyClient api, final IbKeyPlatformAccessor accessor, final AppLogger log) {

        api.reportToServer2(true, sessionToken, new ListCallback() {
            @Override
            public void onLists(boolean result, ArrayList<Account> accounts, ArrayList<DebitCardMerchant> merchants) {
                log.info("***reportToServer.success()");
                String lastGcmRegId = accessor.getPushToken();
                log.debug("saved LAST_SENT_GCM_REGISTRATION_ID: " + lastGcmRegId);
                accessor.storePrefStringValue("LastSentGcmRegistrationId", lastGcmRegId);
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onError(ErrorCode error) {
                log.error("***reportToServer fail: " + error);
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    public static abstract class IbKeyActionThread extends Thread {

        private final NamedRunnable notifier;
        private IbKeyClient api;

        protected IbKeyActionThread(String actionName, IbKeyClient api) {
            this.api = api;
            setName(actionName);
            // Called from this constructor, so a subclass's createNotifier sees its own fields
            // still unset.
            notifier = createNotifier();
        }

        @Override
        public void run() {
            // A positive setting delays the call by that many seconds, for example 3 sleeps 3000
            // ms; an interrupt ends the delay early and the call still runs.
            int sleepSeconds = AppPersistentSettings.instance.getSleepSeconds();
            if (sleepSeconds > 0) {
                try {
                    Logger.debug("simulating long running IbKeyAction: sleeping " + sleepSeconds + " sec...");
                    Thread.sleep(sleepSeconds * 1000);
                } catch (InterruptedException e) {
                    // irrelevant
                }
            }
            execute(api);
        }

        /**
         * Posts rather than calling directly, so listeners run on the UI thread.
         */
        protected void notifyListener() {
            postRunnable(notifier);
        }

        void postRunnable(Runnable runnable) {
            UiThread.post(runnable);
        }

        protected abstract NamedRunnable createNotifier();

        protected abstract void execute(IbKeyClient api);
    }
}
