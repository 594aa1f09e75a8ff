package atws.shared.app;

import android.os.Build;

import account2.Control;

import atws.shared.persistent.AppPersistentSettings;
import atws.shared.util.ViewUtils;

import java.util.Locale;

/**
 * Base of the platform singleton (the application's TwsPlatform): whether the app is in the foreground, its upgrade
 * state, and the threads work is posted to.
 */
public abstract class AppState {

    private static AppState s_instance;
    private static volatile boolean s_background = true;

    private AppUpgradeState m_upgradeState = AppUpgradeState.NORMAL;
    private String m_lastVersion;
    private volatile boolean m_accountDailyPnlEnabled;

    public enum AppUpgradeState {
        NEW_USER, NORMAL, UPGRADE
    }

    /**
     * Kind of user, stored by name in the app settings (user state).
     */
    public enum UserType {
        NEW_USER
    }

    protected AppState() {
        s_instance = this;
    }

    public static AppState getInstance() {
        return s_instance;
    }

    public static AppState get() {
        return s_instance;
    }

    public static AppState instance() {
        return s_instance;
    }

    public static AppState current() {
        return s_instance;
    }

    /** True for a debuggable build of the app. */
    public boolean isDebug() {
        return AppUtils.isDebug();
    }

    public static AppState getState() {
        return s_instance;
    }

    /**
     * The debug screens may be offered: a debuggable build.
     */
    public boolean isDebugAllowed() {
        return isDebug();
    }

    /**
     * The user's choice to see the account's daily P&L where the server's features do not offer it.
     */
    public boolean isAccountDailyPnlEnabled() {
        return m_accountDailyPnlEnabled;
    }

    public void setAccountDailyPnlEnabled(boolean enabled) {
        m_accountDailyPnlEnabled = enabled;
    }

    /**
     * Called by the application at its start: the app counts as in the background until a screen comes to the front.
     */
    /**
     * The app is not locked by its own PIN.
     */
    public static boolean isUnlocked() {
        return !AppPersistentSettings.instance.isPinEnabled();
    }

    public static void initialize() {
        s_background = true;
    }

    public abstract boolean isPlatformReady();

    public boolean isReady() {
        return isPlatformReady();
    }

    public abstract void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout);

    /**
     * Platform set up that every platform shares.
     */
    protected void initPlatform() {
    }

    public void onForeground() {
        s_background = false;
    }

    public void onBackground() {
        s_background = true;
    }

    public static boolean isBackgroundMode() {
        return s_background;
    }

    public static boolean isInBackground() {
        return s_background;
    }

    /**
     * The app runs under a test harness that lets rows without a contract through; never in this
     * program.
     */
    public boolean isTesting() {
        return false;
    }

    public boolean isActive() {
        return !s_background;
    }

    /**
     * The session with the trading server is logged in.
     */
    public boolean isLoggedIn() {
        return Control.getInstance().isLoggedIn();
    }

    public void setUpgradeState(AppUpgradeState state, String lastVersion) {
        m_upgradeState = state;
        m_lastVersion = lastVersion;
    }

    public AppUpgradeState getUpgradeState() {
        return m_upgradeState;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Identifies this installation; made once and kept in the app settings.
     */
    public String getInstanceId() {
        return AppPersistentSettings.instance.getInstanceId();
    }

    // what the login tells the server of this client

    public String getId() {
        return getInstanceId();
    }

    public String getDeviceId() {
        return getInstanceId();
    }

    /**
     * The key of what is kept where the key store fails (AndroidKeyStoreAccessor): this
     * installation's id.
     */
    public String getFallbackKey() {
        return getInstanceId();
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getAppVersion() {
        return AppUtils.getAppVersion();
    }

    public String getBuildNumber() {
        return Integer.toString(ViewUtils.getAppVersionCode());
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public static void post(Runnable runnable) {
        UiThread.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        UiThread.postDelayed(runnable, delayMs);
    }

    public static void runOnUi(Runnable runnable) {
        UiThread.run(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        AppExecutor.getInstance().execute(runnable);
    }
}
