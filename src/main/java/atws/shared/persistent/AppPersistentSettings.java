package atws.shared.persistent;

import android.content.Context;

import java.util.UUID;

/**
 * Settings of the app kept across users and runs. The callers name the one instance INSTANCE, instance or settings.
 */
public class AppPersistentSettings extends PrefsStorage {

    public static AppPersistentSettings INSTANCE;
    public static AppPersistentSettings instance;
    public static AppPersistentSettings settings;
    /** The user's chart settings, kept in these settings. */
    public static final ChartSettings chartSettings = new ChartSettings();

    /**
     * The app's default preferences, where the settings screens' preferences are stored too.
     */
    protected AppPersistentSettings(Context context) {
        super(context.getPackageName() + "_preferences", context);
    }

    /**
     * Called once by the application at its start.
     */
    public static void init(Context context) {
        INSTANCE = instance = settings = new AppPersistentSettings(context);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    /**
     * Made once, at the first call.
     */
    public synchronized String getInstanceId() {
        String id = getString("INSTANCE_ID");
        if (id == null) {
            id = UUID.randomUUID().toString();
            put("INSTANCE_ID", id);
        }
        return id;
    }

    // ****** IB push
    public String getServerHost() {
        return getString("IB_PUSH_SERVER_HOST");
    }

    public String getClientId() {
        return getString("IB_PUSH_CLIENT_ID");
    }

    public String getPushFarm() {
        return getString("IB_PUSH_SERVICE_FARM");
    }

    /**
     * Whether every watchlist shows the optional column of the settings.
     */
    public boolean isExtraColumnEnabled() {
        return getBoolean("WATCHLIST_EXTRA_COLUMN", false);
    }

    /**
     * Whether a watchlist row without a headline shows the contract's description instead.
     */
    public boolean fallbackToDescription() {
        return getBoolean("WATCHLIST_FALLBACK_TO_DESCRIPTION", true);
    }

    // ****** IB Key
    public boolean isReady() {
        return getBoolean("IBKEY_PRODUCTION_SERVER", true);
    }

    public boolean isEnabled() {
        return getBoolean("IBKEY_QA_SERVER", false);
    }

    public boolean isExtendedLog() {
        return getBoolean("IBKEY_EXTENDED_LOG", false);
    }

    /**
     * The user gave up recovering IB Key after the phone lost its local data, or after its id changed.
     */
    public void localDataRecoverySkipped(boolean skipped) {
        put("IBKEY_LOCAL_DATA_RECOVERY_SKIPPED", skipped);
    }

    public void uuidRecoverySkipped(boolean skipped) {
        put("IBKEY_UUID_RECOVERY_SKIPPED", skipped);
    }

    /**
     * The phone's id changed since IB Key was enabled (cleared once IB Key works with the new id).
     */
    public void uuidChanged(boolean changed) {
        put("IBKEY_UUID_CHANGED", changed);
    }

    /**
     * The phone's id changed and the user has not given up recovering IB Key for it.
     */
    public boolean ibKeyUuidRecoveryPending() {
        return getBoolean("IBKEY_UUID_CHANGED", false) && !getBoolean("IBKEY_UUID_RECOVERY_SKIPPED", false);
    }

    public int getSleepSeconds() {
        return getInt("IBKEY_ACTION_DELAY_SECONDS", 0);
    }

    public boolean hasSuffix() {
        return getBoolean("IBKEY_DEVICE_ID_SUFFIX", false);
    }

    public boolean isFixedDeviceId() {
        return getBoolean("IBKEY_FIXED_DEVICE_ID", false);
    }

    public boolean isMigrationEnabled() {
        return getBoolean("IBKEY_MIGRATION", true);
    }

    public boolean isReencryptEnabled() {
        return getBoolean("IBKEY_REENCRYPT", false);
    }

    // ****** login
    public boolean isSslDisabled() {
        return getBoolean("SSL_DISABLED", false);
    }

    public String getDefaultLanguage() {
        return getString("DEFAULT_LANGUAGE");
    }

    public boolean isPinEnabled() {
        return getBoolean("PIN_ENABLED", false);
    }

    public boolean isPushEnabled() {
        return getBoolean("PUSH_ENABLED", true);
    }

    public void setPushEnabled(boolean enabled) {
        put("PUSH_ENABLED", enabled);
    }

    /**
     * The user's scanners (their settings' lines), kept here unless the scanner store is on.
     */
    public String getScannerData() {
        return getString("SCANNER_DATA");
    }

    public void setScannerData(String data) {
        put("SCANNER_DATA", data);
    }

    public boolean isScannerStoreEnabled() {
        return getBoolean("SCANNER_STORE_ENABLED", false);
    }

    public void setScannerBusy(boolean busy) {
        put("SCANNER_BUSY", busy);
    }

    /**
     * The watchlists were moved into the user's own settings.
     */
    public void markConfigMigrated() {
        put("CONFIG_MIGRATED", true);
    }

    public void setUserName(String userName) {
        put("USER_NAME", userName);
    }

    public void setLastLogin(String loginId) {
        put("LAST_LOGIN", loginId);
    }

    public void setDemoLogin(boolean demoLogin) {
        put("DEMO_LOGIN", demoLogin);
    }

    public int getAccountFlags() {
        return getInt("ACCOUNT_FLAGS", 0);
    }

    public void setAccountFlags(int flags) {
        put("ACCOUNT_FLAGS", flags);
    }

    public boolean isSsoEnabled() {
        return getBoolean("SSO_ENABLED", true);
    }

    public boolean isCloudEnabled() {
        return getBoolean("CLOUD_ENABLED", false);
    }

    public String getUserState() {
        return getString("USER_STATE");
    }

    public void setPnlInfoSeen(boolean seen) {
        put("PNL_INFO_SEEN", seen);
    }

    public String getOrderWheelAdState() {
        return getString("ORDER_WHEEL_AD_STATE");
    }

    // ****** second factor (IB Key) advertisements
    public boolean isLastLoginSecondFactor() {
        return getBoolean("LAST_LOGIN_SECOND_FACTOR", false);
    }

    public void setEligibleForSdsa(boolean eligible) {
        put("ELIGIBLE_FOR_SDSA", eligible);
    }

    public boolean isAllowDsaAds() {
        return getBoolean("ALLOW_DSA_ADS", false);
    }

    public void setAllowDsaAds(boolean allow) {
        put("ALLOW_DSA_ADS", allow);
    }

    public int getDsaCounter() {
        return getInt("DSA_COUNTER", 0);
    }

    public void setDsaCounter(int counter) {
        put("DSA_COUNTER", counter);
    }

    public long getLastDsaAdTime() {
        return getLong("LAST_DSA_AD_TIME", 0L);
    }

    public void setLastDsaAdTime(long time) {
        put("LAST_DSA_AD_TIME", time);
    }

    // the login controller's settings

    /**
     * A switch for testing the start: the app's start fails on purpose when set.
     */
    public boolean isMarketOpen() {
        return getBoolean("MARKET_OPEN", false);
    }

    public boolean isDefaultConfig() {
        return getBoolean("DEFAULT_CONFIG", false);
    }

    public void setDefaultConfig(boolean defaultConfig) {
        put("DEFAULT_CONFIG", defaultConfig);
    }

    public boolean isTokenAuthDisabled() {
        return getBoolean("TOKEN_AUTH_DISABLED", false);
    }

    public void setSslEnabled(boolean enabled) {
        put("SSL_DISABLED", !enabled);
    }

    /**
     * The login went without SSL (its feature ids offered none): the server's SSL confirmation asks to turn SSL on.
     */
    public static boolean isSslRequired(String host) {
        return !account2.Control.getInstance().getLoginFeatureIds().contains(login.Capabilities.SSL);
    }

    /**
     * The address of the host's SSL connection: the same host.
     */
    public String getSslAddress(String host) {
        return host;
    }

    public void setNonSslAllowed(boolean allowed) {
        put("NON_SSL_ALLOWED", allowed);
    }

    public int getBingoPromptCount() {
        return getInt("BINGO_PROMPT_COUNT", 0);
    }

    public void setBingoPromptCount(int count) {
        putInt("BINGO_PROMPT_COUNT", count);
    }

    public long getLastDailyCheck() {
        return getLong("LAST_DAILY_CHECK", 0L);
    }

    public void setLastDailyCheck(long time) {
        put("LAST_DAILY_CHECK", time);
    }

    // ****** portfolio and trades display
    public boolean showExtendedDescription() {
        return getBoolean("SHOW_EXTENDED_DESCRIPTION", false);
    }

    public boolean isFxEnabled() {
        return getBoolean("FX_PORTFOLIO", false);
    }

    public void setFxEnabled(boolean enabled) {
        put("FX_PORTFOLIO", enabled);
    }

    public boolean isDeltaThetaEnabled() {
        return getBoolean("DELTA_THETA", false);
    }

    public void setDeltaThetaEnabled(boolean enabled) {
        put("DELTA_THETA", enabled);
    }

    /**
     * Whether an order row without contract details shows the order's secondary text instead.
     */
    public boolean isSecondaryTextEnabled() {
        return getBoolean("SECONDARY_TEXT_ENABLED", true);
    }

    public boolean isZeroPositionsShown() {
        return getBoolean("ZERO_POSITIONS_SHOWN", false);
    }

    public void setZeroPositionsShown(boolean shown) {
        put("ZERO_POSITIONS_SHOWN", shown);
    }

    /** Whether P&L is shown as the day's (labelled "Daily P&L") rather than as plain P&L. */
    public boolean showsDailyPnl() {
        return getBoolean("SHOW_DAILY_PNL", true);
    }

    public boolean showDailyPnl() {
        return showsDailyPnl();
    }

    public boolean isPnlInfoDismissed() {
        return getBoolean("PNL_INFO_DISMISSED", false);
    }

    public void setPnlInfoDismissed(boolean dismissed) {
        put("PNL_INFO_DISMISSED", dismissed);
    }

    public boolean isAccountDataVisible() {
        return getBoolean("ACCOUNT_DATA_VISIBLE", true);
    }

    public void setAccountDataVisible(boolean visible) {
        put("ACCOUNT_DATA_VISIBLE", visible);
    }

    /**
     * The largest screen dimension the portfolio was last laid out for; 0 before the first time.
     */
    public int getLastOrientation() {
        return getInt("LAST_SCREEN_DIMENSION", 0);
    }

    public void setScreenDimension(int dimension) {
        put("LAST_SCREEN_DIMENSION", dimension);
    }

    public void setSortMethod(portfolio.SortMethod sortMethod) {
        put("SORT_METHOD", sortMethod.getKey());
    }

    public portfolio.SortMethod getSortMethod() {
        return portfolio.SortMethod.fromKey(getString("SORT_METHOD"));
    }

    /**
     * The portfolio table's sort direction, kept with the sort method.
     */
    public static final SortingSettings sortingSettings = new SortingSettings();

    public static class SortingSettings {
        public void saveSortingDirection(sorting.SortingDirection direction, boolean fireUpdate) {
            INSTANCE.put("SORTING_DIRECTION", direction.name());
        }

        public sorting.SortingDirection getSortingDirection() {
            String name = INSTANCE.getString("SORTING_DIRECTION");
            return sorting.SortingDirection.DESCENDING.name().equals(name) ? sorting.SortingDirection.DESCENDING
                    : sorting.SortingDirection.ASCENDING;
        }
    }

    // ****** login screens (the login form, the start, the drawer)
    public String getLastUser() {
        return getString("LAST_LOGIN");
    }

    public void setLastUser(String user) {
        put("LAST_LOGIN", user);
    }

    /**
     * A user has logged in on this device before.
     */
    public boolean hasLoggedIn() {
        return getLastUser() != null;
    }

    public String getSavedUsername() {
        return isRememberUsername() ? getLastUser() : null;
    }

    /**
     * The e-mail the user gave in the settings (alerts go to it); null when none.
     */
    public String v() {
        return getString("EMAIL");
    }

    /**
     * The settings rows tell the name of their text's resource (a translator's aid; the settings screens' E).
     */
    public boolean E() {
        return getBoolean("SHOW_TEXT_RESOURCE_NAMES", false);
    }

    public void E(boolean show) {
        put("SHOW_TEXT_RESOURCE_NAMES", show);
    }

    public boolean isRememberMe() {
        return getBoolean("REMEMBER_ME", false);
    }

    public void setRememberMe(boolean remember) {
        put("REMEMBER_ME", remember);
    }

    /**
     * The box a user-name-only login shows: the remember-me choice its listener stores.
     */
    public boolean isRememberMeDefault() {
        return isRememberMe();
    }

    public boolean isRememberUsername() {
        return getBoolean("SAVE_USERNAME", true);
    }

    public void setRememberUsername(boolean remember) {
        put("SAVE_USERNAME", remember);
    }

    public boolean isRememberMeDialogShown() {
        return getBoolean("REMEMBER_ME_DIALOG_SHOWN", false);
    }

    public void setRememberMeDialogShown(boolean shown) {
        put("REMEMBER_ME_DIALOG_SHOWN", shown);
    }

    /**
     * A login of this device is kept (the last user), so the form may offer to remember it.
     */
    public boolean isLoginSaved() {
        return hasLoggedIn();
    }

    public boolean isSecureLogin() {
        return getBoolean("SECURE_LOGIN", true);
    }

    public String getUserTokens() {
        return getString("USER_TOKENS");
    }

    public void setUserTokens(String tokens) {
        put("USER_TOKENS", tokens);
    }

    /**
     * The login screen offers the SSL switch for a server it knows.
     */
    public static boolean hasSslConfig(String hostName) {
        return hostName != null && hostName.length() > 0;
    }

    public boolean isSslEnabled(String hostName) {
        return !isSslDisabled();
    }

    public void setUseSsl(boolean useSsl) {
        put("SSL_DISABLED", !useSsl);
    }

    public void setDefaultLanguage(String language) {
        put("DEFAULT_LANGUAGE", language);
    }

    public boolean isLanguageChanged() {
        return getDefaultLanguage() != null;
    }

    public boolean isDemoReturning() {
        return getBoolean("DEMO_RETURNING", false);
    }

    public boolean isFreeTrialPromptShown() {
        return getBoolean("FREE_TRIAL_PROMPT_SHOWN", false);
    }

    public void setFreeTrialPromptShown(boolean shown) {
        put("FREE_TRIAL_PROMPT_SHOWN", shown);
    }

    public void setWelcomeTradeSelected(boolean selected) {
        put("WELCOME_TRADE_SELECTED", selected);
    }

    public boolean isUuidRecoveryRequired() {
        return ibKeyUuidRecoveryPending();
    }

    /**
     * The drawer's notice (dialog 105) was shown once.
     */
    public boolean isDialogShown() {
        return getBoolean("DRAWER_DIALOG_SHOWN", false);
    }

    public void setDialogShown(boolean shown) {
        put("DRAWER_DIALOG_SHOWN", shown);
    }

    public void setPendingAccountShown(boolean shown) {
        put("PENDING_ACCOUNT_SHOWN", shown);
    }

    public void setPendingAccountDialogShown(boolean shown) {
        setPendingAccountShown(shown);
    }

    public boolean wasPendingAccountDialogShown() {
        return getBoolean("PENDING_ACCOUNT_SHOWN", false);
    }

    public boolean isSessionRestorable() {
        return getBoolean("SESSION_RESTORABLE", false);
    }

    public boolean isCollapseEnabled() {
        return getBoolean("COLLAPSE_ENABLED", true);
    }

    public boolean isDebugMenuEnabled() {
        return getBoolean("DEBUG_MENU", false);
    }

    public String getTimezone() {
        return getString("TIMEZONE");
    }

    public void setTimezone(String timezone) {
        put("TIMEZONE", timezone);
    }

    public void setManualTimezone(boolean manual) {
        put("MANUAL_TIMEZONE", manual);
    }

    // the capability settings (atws.shared.activity.config.CapabilityChangeRequest)
    public boolean isFxpEnabled() {
        return getBoolean("FXP", false);
    }

    public void setFxp(boolean enabled) {
        put("FXP", enabled);
    }

    public boolean isPfxoEnabled() {
        return getBoolean("PFXO", false);
    }

    public void setPfxo(boolean enabled) {
        put("PFXO", enabled);
    }

    // charts: the period picked, the default period and which rule last changed them
    public String chartPeriodChanger() {
        return getString("CHART_PERIOD_CHANGER", null);
    }

    public void chartPeriodChanger(String changer) {
        putString("CHART_PERIOD_CHANGER", changer);
    }

    public String chartPeriod() {
        return getString("CHART_PERIOD", "1m");
    }

    public void selectedChartPeriod(String period) {
        putString("CHART_PERIOD", period);
    }

    public String defaultChartPeriod() {
        return getString("DEFAULT_CHART_PERIOD", "1m");
    }

    public void defaultChartPeriod(String period) {
        putString("DEFAULT_CHART_PERIOD", period);
    }

    public boolean chartSubscriptionEnabled() {
        return getBoolean("CHART_SUBSCRIPTION", true);
    }

    // the order entry form

    /**
     * The order entry form may offer IBot's order options.
     */
    public boolean iBotAllowed() {
        return getBoolean("IBOT_ALLOWED", true);
    }

    /**
     * The user's first trading assistant (MTA) alert was saved with its defaults.
     */
    public boolean isInitialMtaCreated() {
        return getBoolean("INITIAL_MTA_CREATED", false);
    }

    public void setInitialMtaCreated(boolean created) {
        put("INITIAL_MTA_CREATED", created);
    }

    // the order screen's settings

    /**
     * The order is sent after a confirmation dialog, not by the slider alone.
     */
    public boolean isSimplifiedUi() {
        return getBoolean("SIMPLIFIED_UI", false);
    }

    public void setSimplifiedUi(boolean simplified) {
        put("SIMPLIFIED_UI", simplified);
    }

    /**
     * The order screen offers to ask IBot (the setting iBotAllowed reads).
     */
    public boolean isShowAskIbot() {
        return iBotAllowed();
    }

    public void setShowAskIbot(boolean show) {
        put("IBOT_ALLOWED", show);
    }

    /**
     * The name given to the last trade alert made from the order screen; null before one.
     */
    public String getTradeAlertName() {
        return getString("TRADE_ALERT_NAME", null);
    }

    // ****** the settings screens' letter settings
    // The Configuration and login options screens store each of these settings again before they inflate their rows
    // (INSTANCE.f(INSTANCE.q()) ...). The code names them only by letters: which setting each pair is cannot be told
    // from it. Each pair is one boolean setting of this store, kept under its getter's letter; Z (the language row
    // shown) is read only. ah reads, and m stores, the setting the E pair keeps.

    public boolean q() {
        return getBoolean("q", false);
    }

    public void f(boolean value) {
        put("q", value);
    }

    public boolean t() {
        return getBoolean("t", false);
    }

    public void i(boolean value) {
        put("t", value);
    }

    public boolean x() {
        return getBoolean("x", false);
    }

    public void k(boolean value) {
        put("x", value);
    }

    public boolean aP() {
        return getBoolean("aP", false);
    }

    public void U(boolean value) {
        put("aP", value);
    }

    public boolean aa() {
        return getBoolean("aa", false);
    }

    public void y(boolean value) {
        put("aa", value);
    }

    public boolean ab() {
        return getBoolean("ab", false);
    }

    public void A(boolean value) {
        put("ab", value);
    }

    public boolean bj() {
        return getBoolean("bj", false);
    }

    public void ai(boolean value) {
        put("bj", value);
    }

    public boolean D() {
        return getBoolean("D", false);
    }

    public void l(boolean value) {
        put("D", value);
    }

    public boolean I() {
        return getBoolean("I", false);
    }

    public void q(boolean value) {
        put("I", value);
    }

    public boolean ag() {
        return getBoolean("ag", false);
    }

    public void al(boolean value) {
        put("ag", value);
    }

    public boolean ah() {
        return E();
    }

    public void m(boolean value) {
        E(value);
    }

    public boolean Z() {
        return getBoolean("Z", false);
    }

    /**
     * The key whose change refreshes the Configuration screen's read-only key row (named only by its letter).
     */
    public static String a() {
        return "a";
    }
}
