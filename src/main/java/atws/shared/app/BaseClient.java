/*
 * Base of the app's client object: the constructor registers the instance as the static singleton,
 * and that instance holds the current AuthSession, the three token stores and the FYI dispatcher.
 * Login code sets the session through setAuthSession, onLoggedIn then applies per-user settings,
 * starts FYI and registers for push, and logoutAndDisconnect tears this down and clears the
 * session. The other methods derive account state such as demo, limited, live or on-demand from
 * the session and the Control feature flags, build the capability list and client info sent at
 * login, and merge the stored tokens into one map. Subclasses supply the context, the client
 * config, the SSO check and updateLoginState.
 */
package atws.shared.app;

import android.content.Context;
import android.graphics.Bitmap;

import atws.shared.R;
import atws.shared.activity.scanners.ScannerRepository;
import atws.shared.activity.watchlistsync.WatchlistConfig;
import atws.shared.activity.watchlistsync.WatchlistSync;
import atws.shared.auth.token.AndroidKeyStoreAccessor;
import atws.shared.auth.token.SessionTokens;
import atws.shared.auth.token.TokenBundle;
import atws.shared.auth.token.TokenManager;
import atws.shared.fyi.FyiCenter;
import atws.shared.fyi.FyiNotifier;
import atws.shared.gcm.GcmRegistrationCallback;
import atws.shared.gcm.GcmRegistrationService;
import atws.shared.fyiintro.FyiIntroStore;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.PersistentPrefs;
import atws.shared.persistent.PersistentStorage;
import atws.shared.persistent.PrefsProvider;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.services.AppController;
import atws.shared.services.ServiceLocator;
import atws.shared.util.ViewUtils;

import auth.session.AuthSession;

import com.connection.auth2.AuthType;
import com.connection.auth2.TokenData;
import com.connection.auth2.TokenEntry;
import com.connection.auth2.TokenMap;

import atws.shared.auth.token.CredentialsRequest;
import login.LoginCredentials;
import login.ResponseSink;
import com.connection.connect.ConnectionAddress;
import com.connection.connect.ConnectionConfig;

import connection.ConnectionManager;

import account2.AccountFlags;
import account2.Control;
import account2.FeatureFlags;

import fyi.FyiDispatcher;

import app.parse.AbstractGrid;

import login.Capabilities;
import login.LoginData;
import login.LoginSettings;

import request.LoginRequest;

import utils.ConfigFlag;
import utils.Logger;
import utils.MessageBuilder;
import utils.UserCredentials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseClient implements AppController {

    /**
     * Holds the last constructed client; getInstance and instance return it, and isReadOnlyAllowed
     * and logAccountStatus read it instead of this.
     */
    private static BaseClient instance;
    /**
     * Guards currentUser; Java monitors are reentrant, so methods that hold it may still call
     * getCurrentUser.
     */
    private final Object stateLock = new Object();
    private final AtomicBoolean loginInProgress = new AtomicBoolean();
    private final AppSession persistentTokens;
    private final WatchlistSync activityController;
    /**
     * Not final because it stays null when the key store cannot be created, so initialize and
     * callers of getKeyStore must allow for null.
     */
    private AndroidKeyStoreAccessor keyStore;
    private final TokenManager tokenManager;
    private final SessionTokens sessionTokens;
    protected final Object generalLock = new Object();

    protected BaseClient() {
        // Registered before the other fields are built, so code reached from the WatchlistSync
        // constructor already finds this instance through getInstance.
        instance = this;
        persistentTokens = new AppSession();
        activityController = new WatchlistSync(this, getContext());
        try {
            keyStore = new AndroidKeyStoreAccessor();
        } catch (Throwable th) {
            Logger.logError("Failed to init key store!", th);
        }

        tokenManager = new TokenManager();
        sessionTokens = new SessionTokens();
    }

    @Override
    public AppSession getPersistentTokens() {
        return persistentTokens;
    }

    @Override
    public TokenManager getTokenManager() {
        return tokenManager;
    }

    /**
     * Volatile, so a value set on one thread is seen by readers on another without locking.
     */
    private volatile auth.session.LoginData m_loginData;

    @Override
    public auth.session.LoginData getLoginData() {
        return m_loginData;
    }

    public void setLoginData(auth.session.LoginData loginData) {
        m_loginData = loginData;
    }

    public void setSecureMode(boolean secureMode) {
        Control.getInstance().setSecureMode(secureMode);
    }

    public SessionTokens getSessionTokens() {
        return sessionTokens;
    }

    public AndroidKeyStoreAccessor getKeyStore() {
        return keyStore;
    }

    /**
     * Local flag set by setLoggedIn and cleared by logoutAndDisconnect; the prompt checks read
     * Control.isLoggedIn instead.
     */
    private boolean loggedIn;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    private Bitmap clientLogo;

    @Override
    public Bitmap getClientLogo() {
        return clientLogo;
    }


    @Override
    public BulletinState getBulletinState() {
        return bulletinState;
    }

    public FyiDispatcher getFyiDispatcher() {
        return fyiDispatcher;
    }

    @Override
    public boolean hasSettingsFlag() {
        return getTokenAuthenticator().isSettingsFlagSet();
    }

    /**
     * @return global Client.
     */
    /**
     * The app's context services (the bootstrap that stops them at a shutdown).
     */
    public atws.shared.options.AppBootstrap services() {
        return atws.shared.options.AppBootstrap.getInstance();
    }

    public static BaseClient instance() {
        return getInstance();
    }

    /**
     * Delivers the credentials of the request: none when the screen found its input unusable, else its user name
     * and password with the paper account as chosen.
     */
    public void submitLogin(CredentialsRequest request) {
        // An unusable request is answered with ResponseSink.NONE rather than with empty
        // credentials.
        if (request.isInvalid()) {
            request.deliver(ResponseSink.NONE);
        } else {
            ResponseSink sink = new ResponseSink(request.getUserName(), request.getPassword(),
                    new LoginCredentials(request.getUserName(), request.getPassword(), request.isPaperMode()), false);
            request.deliver(sink);
        }
    }

    public static BaseClient getInstance() {
        return instance;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public synchronized void setClientLogo(Bitmap clientLogo) {
        this.clientLogo = clientLogo;
    }
    
    private AuthSession currentUser;
    private FyiDispatcher fyiDispatcher;
    private final BulletinState bulletinState = new BulletinState();

    protected static PersistentPrefs getUserStorage() {
        return PrefsProvider.get();
    }

    protected static ConnectionConfig getConnectionSettings() {
        return ConnectionManager.getConfig();
    }

    protected static Control getSettings() {
        return Control.getInstance();
    }

    protected static AppPersistentSettings getPersistentSettings() {
        return AppPersistentSettings.INSTANCE;
    }

    /**
     * Needs a context, so it runs after construction: the token manager is initialised, and keys
     * are ensured only when the key store exists.
     */
    public void initialize(Context context) {
        tokenManager.init(context);
        if (keyStore != null) {
            keyStore.ensureKeys(context);
        }
    }

    /**
     * Static switches read by buildFeatureIds on each call; switching one off drops its capability
     * and logs a warning.
     */
    public static boolean dsaEnabled = true;
    public static boolean complexStudiesEnabled = true;
    public static boolean dsaSmsEnabled = true;
    public static final ConfigFlag accountOnDemandCapability = new ConfigFlag("Account on demand capability", Boolean.valueOf(true));
    public static final ConfigFlag allowBondTrading = new ConfigFlag.Simple("Allow Bond Trading");

    protected List<Integer> buildFeatureIds(Integer[] ids) {
        // Copied into an ArrayList because Arrays.asList is fixed size and capabilities are
        // appended below.
        List<Integer> base = new ArrayList(Arrays.asList(ids));

        ConnectionAddress clientConfig = getClientConfig();

        // SSL is offered only when not disabled in app settings and enabled for this host in user
        // storage.
        if (!AppPersistentSettings.INSTANCE.isSslDisabled() && getUserStorage().isSslEnabled(clientConfig.getHostName())) {
            base.add(Capabilities.SSL);
            Logger.log("Client capable for SSL: " + clientConfig.getHostName(), true);
        } else {
            Logger.log("Client SSL capability is switched OFF: " + clientConfig.getHostName(), true);
        }

        if (isSsoAllowed()) {
            base.add(Capabilities.SSO_FEATURES);
            base.add(Capabilities.BULLETINS);
            Logger.log("Client capable for BULLETINS", true);
        }

        if (dsaEnabled) {
            base.add(Capabilities.DSA);
        } else {
            Logger.logWarning("DSA disabled");
        }

        if (complexStudiesEnabled) {
            base.add(Capabilities.COMPLEX_STUDIES);
        } else {
            Logger.logWarning("Complex Studies disabled");
        }

        if (dsaSmsEnabled) {
            base.add(Capabilities.DSA_SMS);
        } else {
            Logger.logWarning("DSA via SMS and B2FRO disabled");
        }

        if (Control.allowRwSwitch) {
            base.add(Capabilities.RW_SWITCH);
        }

        if (accountOnDemandCapability.isEnabled()) {
            base.add(Capabilities.ACCOUNT_ON_DEMAND);
        }

        if (allowBondTrading.isEnabled(true)) {
            base.add(Capabilities.BOND_TRADING);
        }

        // STANDARD is always appended last; e.g. input {7} with SSL off, no SSO, all three static
        // switches off, no RW switch and both config flags disabled gives [7, STANDARD].
        base.add(Capabilities.STANDARD);

        return base;
    }

    protected LoginRequest buildClientInfo() {
        // Guest users send no client info, so the result is null for them.
        LoginRequest clientTags = null;
        if (!isGuestUser()) {
            AppPersistentSettings settings = AppPersistentSettings.INSTANCE;
            final String clientType = getClientType(settings.getDefaultLanguage());
            // The JVM default locale in its toString form, e.g. en_US.
            String locale = Locale.getDefault().toString();
            clientTags = new LoginRequest(true, settings.isPinEnabled(), settings.isPushEnabled(), ViewUtils.getDeviceInfo(), clientType, locale);
        }
        return clientTags;
    }

    /**
     * Returns "d" when the given language matches the client type marker, "l" otherwise.
     */
    public static String getClientType(String defaultLanguage) {
       return Logger.equalsSafe(ViewUtils.CLIENT_TYPE_MARKER, defaultLanguage) ? "d" : "l";
    }

    public boolean isSpecialUser() {
        // SSO users and demo users both count as special; onLoggedIn applies the per-user
        // configuration only to them.
        return isSsoAllowed() || isDemoUser();
    }

    public void persistUserName() {
        AuthSession synchronizedUser = getCurrentUser();
        if (synchronizedUser == null) {
            return;
        }
        LoginData daUser = synchronizedUser.getLoginData();
        // A usable session stores its user name; otherwise a non-blank e-mail is stored, and with
        // neither nothing changes.
        if (isUsableSession(synchronizedUser)) {
            getPersistentSettings().setUserName(daUser.getUserName());
        } else if (daUser != null && Logger.isNotBlank(daUser.getEmail())) {
            getPersistentSettings().setUserName(daUser.getEmail());
        }
    }

    @Override
    public void updateUserName(String userName) {
        synchronized (stateLock) {
            if (currentUser != null) {
                currentUser.setUserName(userName);
            }
        }
    }

    @Override
    public AuthSession getCurrentUser() {
        synchronized (stateLock) {
            return currentUser;
        }
    }

    protected void setAuthSession(AuthSession authSession, boolean reloginNeeded) {
        synchronized (stateLock) {
            // Only the field swap is locked; the follow-up calls below run outside stateLock.
            currentUser = authSession;
        }
        // A new session notifies the watchlist sync unless a relogin is needed; a null session
        // resets the per-user storage.
        if (authSession != null) {
            if (!reloginNeeded) {
                activityController.onLogout();
            }
        } else {
            UserPersistentStorage.reset();
        }
    }


    @Override
    public boolean isSessionLimited() {
        AuthSession u = getCurrentUser();

        // Once features are loaded the server's read-only flag decides; before that a usable
        // session counts as limited when the owner of its token entry is a soft token, and every
        // other case counts as unlimited.
        if (getSettings().getReadOnlyState().isFeaturesLoaded()) {
            return getSettings().getReadOnlyState().isReadOnlyAccess();
        } else if (u != null && isUsableSession(u)) {

            final TokenEntry entry = u.getLoginData().getTokenEntry();

            return entry != null && entry.getOwner().isSoftToken();
        }

        return false;
    }

    /**
     * @return true if the current session is usable and marked as on demand
     */
    public boolean isOnDemandUser() {
        final AuthSession synchronizedUser = getCurrentUser();

        return synchronizedUser != null
                && isUsableSession(synchronizedUser)
                && synchronizedUser.getLoginData().isOnDemand();
    }

    public boolean isLiveAccount() {
        return isSsoAllowed() && !isSessionLimited() && !isOnDemandUser();
    }

    /**
     * Usable means a real user session: non-null and neither demo nor special.
     */
    protected static boolean isUsableSession(AuthSession s) {
        return s != null && !isDemoSession(s) && !isSpecialSession(s);
    }

    protected static boolean isDemoSession(AuthSession s) {
        // Matches the TYPE_DEMO marker by identity or any login data that LoginData.isDemoType
        // accepts.
        return s != null && (s.getLoginData() == LoginData.TYPE_DEMO || LoginData.isDemoType(s.getLoginData()));
    }

    protected static boolean isSpecialSession(AuthSession s) {
        return s != null && s.getLoginData() == LoginData.TYPE_SPECIAL;
    }

    /**
     * Replaces the credentials of the current session with a permanent token built from the given bundle.
     */
    public void updateTokenCredentials(byte[] bundlePayload) {
        // Holding the lock makes the read and the replacement one step, so a concurrent
        // setAuthSession cannot slip in between them.
        synchronized (stateLock) {
            AuthSession synchronizedUser = getCurrentUser();
            if (synchronizedUser != null) {
                LoginData daUser = synchronizedUser.getLoginData();
                if (daUser != null) {
                    // The new map holds one permanent token for the same user; the password is
                    // dropped, the login id kept, and the session's mode, flags, context, options
                    // and extras are copied unchanged.
                    TokenEntry entry = new TokenEntry(daUser.getUserName(), new TokenData(bundlePayload, TokenData.Source.PC_READY), AuthType.PERM_TOKEN);
                    TokenMap tokenMap = new TokenMap(entry);
                    LoginData loginData = new LoginData(daUser.getUserName(), null, tokenMap, daUser.getLoginId());
                    currentUser = new AuthSession(loginData, synchronizedUser.getAuthMode(), synchronizedUser.getAuthFlags(),
                            synchronizedUser.getAuthContext(), synchronizedUser.getAuthOptions(), synchronizedUser.getAuthExtras());
                    Logger.logWarning("User cred updated after B2FRO");
                }
            }
        }
    }

    public void clearCredentialsCache() {
        synchronized (stateLock) {
            AuthSession synchronizedUser = getCurrentUser();
            LoginData innerUser = synchronizedUser != null ? synchronizedUser.getLoginData() : null;
            TokenMap tokenMap = innerUser != null ? innerUser.getTokenMap() : null;
            // Tokens are cleared inside the session's own map, so the session object itself is not
            // replaced.
            if (!Logger.isNullOrEmpty(tokenMap)) {
                tokenMap.clearTokens();
            }
        }
    }

    /**
     * Applies the user specific configuration after login.
     */
    @Override
    public void onLoggedIn() {
        final AuthSession synchronizedUser = getCurrentUser();
        try {
            LoginData user = synchronizedUser != null ? synchronizedUser.getLoginData() : null;
            LoginSettings settings = user != null ? user.getLoginSettings() : null;
            // Login settings are persisted only when the session carries them.
            if (settings != null) {
                PersistentStorage.getInstance().setLoginSettings(settings);
            }
            Control.getInstance().setSecureMode(true);
            // Only SSO or demo users get the per-user setup; any other user only has its
            // watchlists migrated.
            if (isSpecialUser()) {
                activityController.onLogin();
                WatchlistSync.onLoginData(user);
                // requireInstance throws NoUserPersistentStorageException when no per-user storage
                // exists, and the catch below then skips the rest of the setup.
                final ActivityTracker activityServices = UserPersistentStorage.requireInstance();
                activityServices.setAllowAutoDelayed(true);
                activityServices.setComboPositionsEnabledIfUnset(true);
                activityServices.updateFaFirstOrderTransmit();

                WatchlistConfig.migrateWatchlists();
                startFyi();
                // Created on the first login, sized by the rows that fit on screen and the
                // configured maximum, and kept for later logins.
                if (fyiDispatcher == null) {
                    final int initialCount = ViewUtils.getMaxRowsForScreen();
                    final int maxCount = getContext().getResources().getInteger(R.integer.fyiManager_maxRecordsCount_moreRequest);
                    fyiDispatcher = new FyiDispatcher(initialCount, maxCount);
                }
                fyiDispatcher.setIntroStore(new FyiIntroStore());
                final Control control = Control.getInstance();
                // Push registration must follow the dispatcher creation above, because its
                // callbacks call fyiDispatcher.update.
                if (control.getReadOnlyState().isAllowFyi()) {
                    registerGcm();
                }

                ServiceLocator.getPersistentStorage().flush();
                boolean allowOrdAnymd = control.getReadOnlyState().isAllowOrdAnymd();
                // Records the approval tag as seen once, and only after the portfolio has loaded.
                if (control.getPortfolioCache().isLoaded() && allowOrdAnymd && !activityServices.isOrdAnymdSeen()) {
                    activityServices.setOrdAnymdSeen(true);
                    Logger.log(String.format("BaseClient:user has seen '%s' tag (Prod account has been approved.)", "ORDANYMD"), true);
                }
                boolean allowApplicant = control.getReadOnlyState().isAllowApplicant();
                if (allowApplicant) {
                    Logger.log("BaseClient: user received APP(Applicant) feature tag.", true);
                }

                if (allowOrdAnymd) {
                    Logger.log("BaseClient: user received ORDANYMD( prod account approved ) feature tag.", true);
                }

                activityServices.setPaperUserLoggedInAsApplicant(allowApplicant);

                final AuthSession currentSession = currentUser;
                if (currentSession != null) {
                    getPersistentSettings().setLastLogin(currentSession.getLoginData().getLoginId());
                    getPersistentSettings().setDemoLogin(LoginData.isDemoType(currentSession.getLoginData()));
                }

                // Account flags become 1 for a non-applicant, non-demo session unless
                // AccountFlags.isOne already holds; applicants keep their flags.
                if (!allowApplicant && !AccountFlags.isOne(getPersistentSettings().getAccountFlags()) && currentSession != null && !LoginData.isDemoType(currentSession.getLoginData())) {
                    getPersistentSettings().setAccountFlags(1);
                    Logger.log("BaseClient: changing \"Scary Red\" state to \"Real Logon Seen\"", true);
                }

                Logger.log("Delayed data auto acceptance is:" + activityServices.isAllowAutoDelayed(), true);
                ViewUtils.refreshLoginViews();
            } else {
                Logger.logError("BaseClient.onLoggedIn: logged in with unknown user type doesn't supporting user specific configuration -" + synchronizedUser);
                WatchlistConfig.migrateWatchlists();
            }
        } catch (UserPersistentStorage.NoUserPersistentStorageException e) {
            Logger.logError("BaseClient.onLoggedIn: No user persistent storage found");
        }
    }

    private static void startFyi() {
        FyiBootstrap.init(ServiceLocator.getApplicationProvider().getApplication());
        FyiCenter.start();
    }

    private void registerGcm() {
        // Removes the dispatcher from FyiCenter and FyiNotifier first, so a repeated login does
        // not leave it registered twice.
        unregisterFyi();
        final ActivityTracker tracker = UserPersistentStorage.getInstance();
        if (tracker != null) {
            final Control control = Control.getInstance();
            final String settingsKey = control.getSettingsKey();

            GcmRegistrationService.registerForGcmService(settingsKey, new GcmRegistrationCallback() {
                @Override
                public String getSenderId() {
                    return tracker.getGcmSenderId();
                }

                @Override
                public String getRegistrationId() {
                    return tracker.getGcmRegistrationId();
                }

                @Override
                public void onRegistrationComplete(String settingsKey2, String regId, boolean registered) {
                    // Results whose settings key differs from the one captured when registration
                    // started are ignored.
                    if (Logger.equalsSafe(settingsKey2, settingsKey)) {
                        final ActivityTracker t = UserPersistentStorage.getInstance();
                        final boolean pushEnabled = t != null && t.isPushNotificationsEnabled();
                        // "-1" is sent in place of the registration id when push is off or
                        // per-user storage is gone; the error paths send it as well.
                        fyiDispatcher.update(pushEnabled ? regId : "-1");
                    }
                }

                @Override
                public void onRegistrationError(String settingsKey2, String errMsg) {
                    if (Logger.equalsSafe(settingsKey2, settingsKey)) {
                        Logger.logError(errMsg);
                        fyiDispatcher.update("-1");
                    }
                }
            });
        } else {
            Logger.logError("no UserPersistent");
            fyiDispatcher.update("-1");
        }
    }

    private void unregisterFyi() {
        FyiCenter.getInstance().unregister(fyiDispatcher);
        FyiNotifier.getInstance().unregister(fyiDispatcher);
    }

    public void logoutAndDisconnect(boolean autoLogout) {
        // Called off the worker thread, the teardown still runs; only an error is logged.
        if (!ThreadHelper.getInstance().isWorkerThread()) {
            Logger.logError("logoutAndDisconnect called outside WorkerThread ( OK if exit)");
        }

        unregisterFyi();
        if (fyiDispatcher != null) {
            fyiDispatcher.close();
        }

        getConnectionSettings().reset();
        AbstractGrid.resetInstance();
        ScannerRepository.clearAll();
        WatchlistConfig.getPersistentConfig().clearState();

        // Clearing the session also resets the per-user storage through the null branch of
        // setAuthSession, before Control logs out.
        setAuthSession(null, false);

        getSettings().logoutAndDisconnect(autoLogout);
        getSettings().setStartListener(null);
        getSettings().setApiListener(null);
        getSettings().setConnectionErrorListener(null);
        getSettings().setDataListener(null);
        getSettings().setFlagListener(null);

        loggedIn = false;
        clientLogo = null;
        loginInProgress.set(false);
    }

    public void logout(boolean relogin) {
        // relogin is passed on as reloginNeeded, with authDenied false.
        updateLoginState(relogin, false);
    }

    /**
     * Decides if the account setup prompt should be offered to the logged in user.
     */
    @Override
    public boolean shouldPromptAccountSetup() {
        final Control settings = getSettings();
        final boolean loggedIn = settings.isLoggedIn();
        // Every condition must hold; a dirty portfolio cache or a forced reconnect postpones the
        // prompt.
        return loggedIn
                && isSsoAllowed()
                && settings.getPortfolioCache().isLoaded()
                && !isSessionLimited()
                && !settings.getReadOnlyState().isAllowApplicant()
                && !settings.getPortfolioCache().isDirty()
                && !settings.isForceReconnect();
    }

    @Override
    public boolean shouldShowApplicantPrompt() {
        Control settings = getSettings();
        return !settings.isAccountPending() && settings.getReadOnlyState().isAllowApplicant() && !isSessionLimited();
    }

    @Override
    public boolean shouldPromptUpgrade() {
        final Control settings = getSettings();

        final FeatureFlags features = settings.getReadOnlyState();

        boolean prompt = false;
        if (settings.isLoggedIn()
                && isSsoAllowed()
                && settings.getPortfolioCache().isLoaded()
                && !features.isAllowApplicant()) {
            final ActivityTracker tracker = UserPersistentStorage.getInstance();
            // Prompts when the approval tag was seen earlier but is not granted now, and
            // isPaperAccountNoLongerPreviewAccepted is false; without per-user storage there is no
            // prompt.
            prompt = !features.isAllowOrdAnymd()
                    && tracker != null
                    && tracker.isOrdAnymdSeen()
                    && !tracker.isPaperAccountNoLongerPreviewAccepted();
        }
        return prompt;
    }

    public boolean shouldShowOnboarding() {
        final ActivityTracker tracker = UserPersistentStorage.getInstance();
        return getSettings().getReadOnlyState().isAllowRo() && tracker != null && tracker.isUserState();
    }

    @Override
    public boolean canUseAnonymously() {
        // Anonymous use is allowed for non-SSO clients, when read-only access is not allowed, or
        // for a demo session.
        return !isSsoAllowed() || !isReadOnlyAllowed() || (getCurrentUser() != null && LoginData.isDemoType(getCurrentUser().getLoginData()));
    }

    /**
     * @return lower cased client name: the masked e-mail for non SSO users, the user name otherwise
     */
    public String getEncryptedClientName() {
        AuthSession a = getCurrentUser();
        LoginData user = a != null ? a.getLoginData() : null;
        String email = user != null ? user.getEmail() : null;
        String name = null;
        // Non-SSO users with an e-mail get the masked, lower-cased e-mail; all others get the
        // lower-cased user name from the credentials, and the result is null when neither exists.
        if (!isSsoAllowed() && !Logger.isEmpty(email)) {
            if (!Logger.isEmpty(email)) {
                name = Logger.maskEmail(email).toLowerCase();
                Logger.log(String.format("demo=email-encrypted client name is based on email '%s'", name), true);
            }
        } else {
            UserCredentials credentials = getUserCredentials();
            if (credentials != null) {
                final String paperUserName = credentials.getUserName();
                if (Logger.equalsSafe(paperUserName, credentials.getOriginalUserName())) {
                    Logger.log(String.format("mapProdToPaper-encrypted client name is based on PAPER userName=%s instead of PROD userName=%s .",
                            MessageBuilder.maskUserName(paperUserName),
                            MessageBuilder.maskUserName(getProdUserName())), true);
                } else {
                    Logger.log(String.format("mapProdToPaper-encrypted client name is based on userName=%s.",
                            MessageBuilder.maskUserName(paperUserName)), true);
                }
            } else {
                Logger.logError("encrypted client name failed due missing userCredentials");
            }
            if (credentials != null && credentials.getUserName() != null) {
                name = credentials.getUserName().toLowerCase();
            }
        }
        return name;
    }

    private UserCredentials getUserCredentials() {
        AuthSession a = getCurrentUser();
        LoginData user = a != null ? a.getLoginData() : null;
        UserCredentials val = null;
        if (user != null) {
            // Uses the primary user rather than the login user name, together with the stored
            // password.
            final String userName = user.getPrimaryUser();
            val = new UserCredentials(userName, user.getPassword());
        }
        return val;
    }

    public void clearTokens() {
        sessionTokens.clear();

        persistentTokens.clear();
        tokenManager.reset();
    }

    /**
     * Merges the three stores in priority order: session, token manager, persistent. The first
     * entry that has a user name fixes the preferred user, even if its token is invalid, and later
     * entries for another user are skipped; e.g. no session entry, a manager entry for user a and
     * a persistent entry for user b yield only the token for a.
     */
    public TokenMap collectAuthTokens() {

        TokenMap authTokens = new TokenMap();

        TokenEntry sessionTkn = sessionTokens.getEntry();
        String user = null;
        if (sessionTkn != null) {
            user = sessionTkn.getUserName();
        }

        addTokenIfValid(authTokens, sessionTkn, user);

        TokenEntry entry = tokenManager.getEntry();
        if (user == null && entry != null) {
            user = entry.getUserName();
        }

        addTokenIfValid(authTokens, entry, user);

        entry = persistentTokens.getEntry();
        if (user == null && entry != null) {
            user = entry.getUserName();
        }

        addTokenIfValid(authTokens, entry, user);

        return authTokens;
    }

    private static void addTokenIfValid(TokenMap authTokens, TokenEntry entry, String user) {
        // Null or invalid entries are dropped without logging; a null preferred user accepts any
        // name.
        if (entry == null || entry.getTokenData().isInvalid()) {
            return;
        }

        if (user == null || Logger.equalsSafe(user, entry.getUserName())) {
            authTokens.addToken(entry);
        } else {
            Logger.logError(entry.getOwner() + " skipped due to user name mismatch with preferred!");
        }
    }

    public void storeTokens(TokenBundle b) {
        TokenMap tokens = b.getTokens();
        // An empty or incomplete map is not stored: the bundle is finished at once with what it
        // holds.
        if (Logger.isNullOrEmpty(tokens) || !tokens.isComplete()) {
            b.finish(tokens);
            return;
        }
        tokenManager.store(b);
    }

    public abstract void updateLoginState(boolean reloginNeeded, boolean authDenied);

    protected abstract Context getContext();

    @Override
    public abstract boolean isSsoAllowed();

    @Override
    public abstract ConnectionAddress getClientConfig();

    protected boolean isTokenAuthEnabled() {
        // Needs both build-level support and the SSO setting in app settings.
        return isTokenAuthSupported() && getPersistentSettings().isSsoEnabled();
    }

    public static boolean isTokenAuthSupported() {
        // True for cloud-enabled settings or test builds, whoever the user is.
        return AppPersistentSettings.INSTANCE.isCloudEnabled() || AppUtils.isTestBuild();
    }

    public static boolean isTokenAuthAvailable() {
        return AppPersistentSettings.INSTANCE.isCloudEnabled() || AppUtils.isTestBuild();
    }

    public boolean isReadOnlyAllowed() {
        final Control control = Control.getInstance();
        final FeatureFlags features = control.getReadOnlyState();
        // The demo check reads the singleton, not this; read-only also needs the SHA-1 read-only
        // flag and a session limit.
        return !BaseClient.getInstance().isDemoUser()
                && features.isAllowSha1ReadOnly()
                && control.getSessionLimit() != null;
    }

    public static void logAccountStatus(String subj) {
        final Control control = Control.getInstance();
        final FeatureFlags features = control.getReadOnlyState();
        // The first two placeholders are empty when the condition holds and NONE otherwise, so a
        // non-demo applicant logs "NONE Demo, is  Applicant, ...".
        Logger.log(subj + String.format("%s Demo, is %s Applicant, SHA-1 is %s, Read-Only is %s.",
                BaseClient.getInstance().isDemoUser() ? "" : "NONE",
                features.isAllowApplicant() ? "" : "NONE",
                features.isAllowSha1ReadOnly() ? "allowed" : "restricted",
                control.getSessionLimit() != null ? "allowed" : "restricted"
        ), true);
    }
}
