/*
 * Single application-wide platform object: init creates it, registers it with PlatformProvider and
 * runs the heavy setup on a background thread, then marks it ready and runs the work queued by
 * runWhenReady. While running, screen-off, screen-on and minute-tick broadcasts and foreground and
 * background changes drive the SubscriptionManager's auto-unsubscribe timer and the
 * AutologoutManager. destroyApp unregisters the receivers, releases session, storage and bootstrap
 * resources when init had finished, and can end the process.
 */
package atws.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import utils.AppContext;
import utils.AppInfo;
import utils.Logger;

import atws.activity.base.ActivityLauncher;
import atws.activity.base.BaseActivityDelegate;
import atws.activity.base.HotKeyManager;
import atws.uiutil.ActivityHelper;
import atws.ibkey.model.IbKeyMigrator;
import atws.shared.activity.watchlistsync.SyncCallback;
import atws.shared.activity.watchlistsync.WatchlistConfig;
import atws.shared.app.AppState;
import atws.shared.app.AutologoutManager;
import atws.shared.app.BaseClient;
import atws.shared.app.LoginProcessor;
import atws.shared.app.NetworkStateReciever;
import atws.shared.app.PlatformProvider;
import atws.shared.app.ServerSettings;
import atws.shared.base.BaseUtils;
import atws.shared.options.AppBootstrap;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.AutoLoginInfo;
import atws.shared.persistent.PreferencesStore;
import atws.shared.persistent.StorageManager;
import atws.shared.raltara.TwsPushService;

import core.setup.CoreSetup;

import text.MessageLookup;

import session.ClientSession;

/**
 * Singleton, holds global platform application level components. Is responsible for platform initialization and final resource release.
 */
public class TwsPlatform extends AppState {

    /**
     * Set to true by the init thread once initPlatform succeeds and back to false by
     * releaseResources; written together with the queue drain under the s_whenReady monitor.
     */
    private static boolean initialized;
    /**
     * Assigned once by init; later init calls leave it untouched.
     */
    private static TwsPlatform instance;

    private NetworkStateReciever networkStateReceiver;
    private ScreenStateReceiver screenStateReceiver;
    private SubscriptionManager subscriptionManager;
    private AutologoutManager connectionMonitor;

    public static boolean isInitialized() {
        return initialized;
    }

    public static TwsPlatform getInstance() {
        return instance;
    }

    public static TwsPlatform instance() {
        return instance;
    }

    /**
     * Runs on the UI thread once the platform is ready (at once when it is).
     */
    public static void runWhenReady(Runnable runnable) {
        // Checking the flag under the same monitor the init thread uses to drain the queue means a
        // runnable is either queued before the drain or posted directly after it, never lost
        // between the two; the post itself runs outside the lock.
        synchronized (s_whenReady) {
            if (!initialized) {
                s_whenReady.add(runnable);
                return;
            }
        }
        post(runnable);
    }

    public static void runDelayed(Runnable runnable, long delayMs) {
        postDelayed(runnable, delayMs);
    }

    /**
     * Applies the login options the user changed: the server setting.
     */
    public static void o() {
        ServerSettings.apply(null, true, null);
    }

    /**
     * Queue of runnables waiting for readiness and also the monitor guarding initialized; emptied
     * once the init thread has posted them.
     */
    private static final java.util.List<Runnable> s_whenReady = new java.util.ArrayList<Runnable>();

    /**
     * Leaves the app: the platform is destroyed and the process ends.
     */
    public void exit(boolean unconditional) {
        destroyApp(unconditional, true, true);
    }

    /**
     * Passes its arguments straight through to destroyApp.
     */
    public void exit(boolean unconditional, boolean killVM, boolean sendClientLogout) {
        destroyApp(unconditional, killVM, sendClientLogout);
    }

    /**
     * Stops the app (the user chose to exit), logging the session out.
     */
    public void stop(boolean killVM) {
        // Unconditional, and the client logout is always sent.
        destroyApp(true, killVM, true);
    }

    /**
     * Connects the app's services at the start: the push service, by its setting.
     */
    private void connect() {
        TwsPushService.started = AppPersistentSettings.instance.isPushEnabled();
        getTwsApp().startOrStopPushService();
    }

    /**
     * Ends the current process by its own pid; nothing after this call runs.
     */
    private static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public AutologoutManager getConnectionMonitor() {
        return connectionMonitor;
    }

    /**
     * The network receiver is only created here; startPlatformInit registers it and destroyApp
     * unregisters it.
     */
    public TwsPlatform() {
        super();

        networkStateReceiver = new NetworkStateReciever();
        subscriptionManager = new SubscriptionManager();
        connectionMonitor = new AutologoutManager();
    }

    @Override
    public boolean isPlatformReady() {
        return initialized;
    }

    private static TwsApp getTwsApp() {
        return TwsApp.getInstance();
    }

    private static Context getAppContext() {
        return getTwsApp().getApplicationContext();
    }

    /**
     * A second call logs an error and returns, so the platform is built and its init thread
     * started once.
     */
    public static void init() {
        if (instance != null) {
            Log.e("aTws", "Duplicate platform init call!");

            String msg = "Duplicate platform init call!";
            Logger.logError(msg);
            return;
        }
        instance = new TwsPlatform();
        instance.startPlatformInit();
    }

    private void startPlatformInit() {
        Log.i("aTws", "******* PLATFORM INIT**********");

        // Registration with PlatformProvider and the network receiver happen on the caller's
        // thread, before the background init starts.
        PlatformProvider.setPlatform(this);

        getTwsApp().registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        new Thread("Platform init") {
            public void run() {
                try {
                    initPlatform();
                    // Created only after initPlatform returns, and its constructor registers it,
                    // so screen and tick broadcasts are delivered only to an initialized platform.
                    screenStateReceiver = new ScreenStateReceiver();
                    synchronized (s_whenReady) {
                        initialized = true;
                        for (Runnable r : s_whenReady) {
                            post(r);
                        }
                        s_whenReady.clear();
                    }
                    Logger.log("******* PLATFORM DONE**********", true);

                    getTwsApp().sendBroadcast(new Intent("atws.app.service.PLATFORM_READY"));
                } catch (Exception e) {
                    Logger.logException("Platform init error: " + e, e);
                    throw new RuntimeException(e);
                }
            }
        }.start();
    }

    @Override
    protected void initPlatform() {
        // Core setup and shared resources are initialized before the base class's initPlatform
        // runs.
        CoreSetup.init();
        atws.shared.app.AppResources.init();
        super.initPlatform();

        atws.shared.settings.SettingsManager.init();

        Context appContext = getAppContext();

        // make pixel density available in ActivityHelper
        ActivityHelper.setDensity(appContext.getResources().getDisplayMetrics().density);
        atws.ui.table.ColumnSizes.init(); // initialize columns size for particular tablet/phone

        // initialize version info
        String lastVersion = AutoLoginInfo.INSTANCE.getLastVersion();
        AutoLoginInfo.INSTANCE.setOsVersion(Build.VERSION.RELEASE);
        AppInfo appState = AppInfo.getInstance();
        AutoLoginInfo.INSTANCE.setAppVersion(appState.getBuildVersion());
        AutoLoginInfo.INSTANCE.setTwsVersion("8.3.962");
        AutoLoginInfo.INSTANCE.setBuildDate("06/01/2018 03:00 PM");
        AppState.AppUpgradeState state = null;

        if (Logger.isEmpty(lastVersion)) {
            state = AppState.AppUpgradeState.NEW_USER;
        } else {
            state = Logger.isEqual(lastVersion, appState.getVersion()) ? AppState.AppUpgradeState.NORMAL : AppState.AppUpgradeState.UPGRADE;
        }
        setUpgradeState(state, lastVersion);
        Logger.debug("upgradeState=" + getUpgradeState());
        // Only a NEW_USER or UPGRADE state is written back to AutoLoginInfo.
        if (getUpgradeState() != AppState.AppUpgradeState.NORMAL) {
            AutoLoginInfo.INSTANCE.setUpgradeState(getUpgradeState().name());
        }

        // Storage and app context are set up before the login processor and session start, and the
        // login callback is set up after the session has started.
        StorageManager.init(appContext);
        atws.shared.app.AppComponents.init();
        AppContext.getInstance().init();
        AppContext.getInstance().start();
        LoginProcessor.setupLoginProcessor();
        ClientSession sess = ClientSession.getInstance();
        sess.start();
        LoginStateCallback.setupLoginCallback();

        ServerSettings.apply(null, true, null);
        // The push service is started or stopped only after the server settings are applied.
        connect();

        if (AppInfo.getInstance().useMessageLookup()) {
            MessageLookup.init();
        }

        PreferencesStore.init(appContext);

        // Skipped when no client instance exists.
        BaseClient client = BaseClient.getInstance();
        if (client != null) {
            client.initialize(appContext);
        }
        HotKeyManager.init();

        // check for iBKey migrations and recovery status
        IbKeyMigrator.detectUuidChange();
        IbKeyMigrator.migrateIbKeyIfNeeded2(appContext);
        IbKeyMigrator.checkRecoveryIfNeeded2();
    }

    @Override
    public void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout) {
        // The call is logged only when an app context is current.
        if (AppContext.current() != null) {
            Logger.log(String.format("TwsPlatform.destroyApp(unconditional=%s, killVM=%s, sendClientLogout=%s) called", unconditional, killVM, sendClientLogout), true);
        }
        // Unregistered on every call, even when init never finished.
        getTwsApp().unregisterReceiver(networkStateReceiver);

        // Resources are released only if init completed; the process can still be killed
        // otherwise.
        if (initialized) {
            Logger.log("TwsPlatform.onDestroy called on running app", true);

            if (Logger.isDebugEnabled()) {
                ActivityLauncher.StartActivityInfo.dumpHistory();
            }
            releaseResources(sendClientLogout);
        }

        if (killVM) {
            killProcess();
        }
    }

    private void releaseResources(boolean sendClientLogout) {
        // The screen receiver goes first, so no screen or tick events reach the platform during
        // teardown.
        if (screenStateReceiver != null) {
            screenStateReceiver.unregister();
            screenStateReceiver = null;
        }

        ClientSession.getInstance().stop();
        BaseUtils.unregisterSingletons();

        // Marks the instance disconnected before logging out.
        if (sendClientLogout) {
            AppInstance appInstance = AppInstance.getInstance();
            appInstance.setConnected(false);
            appInstance.logout();
        }

        atws.shared.app.AppResources.release();
        AppBootstrap.getInstance().shutdown();
        AppBootstrap.reset();
        StorageManager.release();
        // Cleared last, so runWhenReady calls made after release are queued again instead of
        // posted.
        initialized = false;
    }

    @Override
    public void onForeground() {
        // Stops the subscription manager and the connection monitor that onBackground set going.
        super.onForeground();
        subscriptionManager.stop();
        connectionMonitor.stop();
    }

    @Override
    public void onBackground() {
        super.onBackground();
        subscriptionManager.startAutoUnsubscriber();
        connectionMonitor.checkPausedLogin();
    }

    /**
     * Pages are un-paused in any case, but the background timers stop only when an activity is on
     * top; with the app in the background they keep running.
     */
    public void onScreenOn() {
        AppInstance.getInstance().getLoginController().onScreenStateChanged(false);
        SubscriptionManager.setAllPaused(false);

        if (BaseActivityDelegate.getTopActivity() != null) {
            subscriptionManager.stop();
            connectionMonitor.stop();
        } else {
            Logger.trace("Screen is turned on but aTws is in background");
        }
    }

    /**
     * Detaches the login controller from its activity, pauses every stored page and unbinds every
     * active one (null caller, so none is exempt), then takes the background path, which starts
     * the auto-unsubscriber.
     */
    public void onScreenOff() {
        LoginController controller = AppInstance.getInstance().getLoginController();
        controller.onScreenStateChanged(true);
        controller.setActivity((Activity) null);
        SubscriptionManager.setAllPaused(true);
        SubscriptionManager.unbindAll(null);
        onBackground();
    }

    /**
     * Runs on each minute tick broadcast; the connection monitor ticks only once the silent
     * watchlist export reports back, whether it succeeded or failed.
     */
    private void onTimeTick() {
        subscriptionManager.tick();
        WatchlistConfig.silentExport(true, new SyncCallback() {
            @Override
            public void onSuccess() {
                connectionMonitor.tick();
            }

            @Override
            public void onFailure() {
                connectionMonitor.tick();
            }
        });
    }

    /**
     * Registers itself in its constructor, so creating it starts delivery; unregister undoes that.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {

        ScreenStateReceiver() {
            TwsPlatform.getTwsApp().registerReceiver(this, createFilter());
        }

        void unregister() {
            TwsPlatform.getTwsApp().unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Logger.log("Screen is off", true);
                onScreenOff();
            }
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Logger.log("Screen is on", true);
                onScreenOn();
            }
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                Logger.trace("Tick");
                onTimeTick();
            }
        }

        /**
         * Listens for screen on, screen off and the system's once-a-minute time tick.
         */
        private IntentFilter createFilter() {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_TIME_TICK);
            return filter;
        }
    }
}
