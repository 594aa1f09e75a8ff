/*
 * Migrates a user's settings and watchlists from the paper user's stored preferences, and from
 * cloud copies, into the prod user's preferences, then reports completion through a callback.
 * execute runs a fixed order: rename plain-named preference files to encrypted names, decide
 * whether a paper login needs migration, copy general settings synchronously, then on the cloud
 * worker collect four watchlist timestamps into one WatchlistTimestamps object. The prod cloud
 * listing is chained before the paper listing, so selectSource runs only after both arrive.
 * migrateWatchlist then copies local quotes or downloads a cloud watchlist into prod storage.
 * Every branch ends in onDone, either directly or from WatchlistDownloadHandler callbacks.
 */
package atws.shared.activity.base;

import android.app.Activity;
import android.app.Application;

import utils.Logger;
import utils.MessageBuilder;

import account2.AccountTypes;
import account2.Control;

import atws.shared.activity.watchlistsync.WatchlistConfig;
import atws.shared.persistent.PersistentQuotesPage;
import atws.shared.persistent.PrefsStorage;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.services.ServiceLocator;

import auth.session.LoginData;

import feed.events.cloud.CloudStorage;
import feed.events.cloud.CloudWorker;

import com.connection.auth2.AuthenticationHandler;

import login.LoginParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Migrates user settings/watch-lists between PAPER and PROD user configs.
 * <p/>
 * 1. copyToEncryptedName for prod and paper users if there is stored config with non encrypted names.
 * 2. checks if user settings need to be migrated from saved config.
 * 3. if migration is needed, gets watchlist cloud timestamps for prod and paper user when cloudStorage is available.
 * 4. compares timestamps and saves watchlist from source with bigger timestamp.
 * 5. if cloudStorage is not available, only timestamps saved in prefs are used.
 */
public class ConfigMigrationState extends BaseActivity.ActivityTask {
    /**
     * Used only to render timestamps in debug log lines.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
    /**
     * Completion callback given to start(Runnable); each exit from the migration runs it, either
     * directly or through WatchlistDownloadHandler once a cloud fetch was started.
     */
    private Runnable onDone;

    private static Control getConnectionState() {
        return Control.getInstance();
    }

    public ConfigMigrationState(BaseActivity<? extends Activity> activity) {
        activity.super(false);
    }

    /**
     * The callback must be stored before start() because every branch of the migration ends by
     * running it.
     */
    public void start(Runnable onDone) {
        this.onDone = onDone;
        start();
    }

    @Override
    protected void execute() {
        final Control control = getConnectionState();
        // The migration reads the portfolio cache, session tokens and secure session from the
        // connection, so without a connection it completes at once.
        if (!control.isConnected()) {
            Logger.log("mapProdToPaper-ConfigMigrationState: finishing due disconnect", true);
            onDone.run();

        } else {
            LoginData loginData = ServiceLocator.getAppController().getLoginData();

            if (loginData == null) {
                Logger.log("mapProdToPaper-ConfigMigrationState: finishing due no login parameters", true);
                onDone.run();
            } else {
                LoginParams params = loginData.getParams();

                /**
                 * 1. copyToEncryptedName() for prod and paper users if there is stored config with non encrypted names.
                 */
                String prodUser = params.getProdUserName();
                String paperUser = params.getPaperUserName();

                // Renaming happens first so that the encrypted-name storages opened below see data
                // still held under plain user names.
                copyToEncryptedName(prodUser);
                copyToEncryptedName(paperUser);

                final String prodUserEncrypted = MessageBuilder.toEncryptedName(prodUser);
                final String paperEncrypted = MessageBuilder.toEncryptedName(paperUser);

                /**
                 * 2. we check if we need to migrate user settings from saved config for paper user.
                 */

                boolean paperRelated = false;
                {
                    AccountTypes accountTypes = control.getPortfolioCache();
                    // True only for an account that is neither prod-like nor demo, i.e. the paper
                    // case this migration handles.
                    paperRelated = !accountTypes.isProdLike() && !accountTypes.isDemo();
                }

                // Only a paper login with a paper user name continues; every other case logs and
                // completes in the final else branch.
                if (params.hasPaperUser() && paperRelated) {
                    final Application application = ServiceLocator.getApplicationProvider().getApplication();

                    // Storage keys come from encrypted names, matching the files
                    // copyToEncryptedName produces.
                    final PrefsStorage prodStorage = new PrefsStorage(UserPersistentStorage.storageKey(prodUserEncrypted), application);

                    final WatchlistTimestamps timestamps = new WatchlistTimestamps();
                    final PrefsStorage paperStorage = new PrefsStorage(UserPersistentStorage.storageKey(paperEncrypted), application);
                    // A stored false flag means the paper user already logged in as a
                    // non-applicant, so nothing is migrated; when the FA first-order state is set,
                    // this shortcut is skipped and migration checks go ahead.
                    if (!control.getReadOnlyState().isFaFirstOrderTransmit() && paperStorage.hasKey("PAPER_USER_LOGGED_IN_AS_APPLICANT") && !paperStorage.getFlag("PAPER_USER_LOGGED_IN_AS_APPLICANT")) {
                        Logger.log(String.format("mapProdToPaper-ConfigMigrationState: no Migration needed since was already logged in as NONE-Applicant", paperEncrypted), true);
                        onDone.run();
                    } else {

                        // With the flag absent or false, the local paper watchlist time becomes
                        // Long.MAX_VALUE, the same marker this class stores for every absent
                        // timestamp.
                        if (!paperStorage.getFlag("PAPER_USER_LOGGED_IN_AS_APPLICANT")) {
                            Logger.debug(String.format("mapProdToPaper-ConfigMigrationState: no user's settings migrate needed from PAPER config due user %s wasn't logged as APPLICANT", paperEncrypted));
                            timestamps.localConfigTime = Long.MAX_VALUE;
                        } else {
                            timestamps.localConfigTime = paperStorage.getLong("WATCH_LIST_CHANGE_TIMESTAMP", Long.MAX_VALUE);
                            Logger.debug(String.format("mapProdToPaper-ConfigMigrationState: needs to check user's settings migration, since under PAPER user %s was logged as APPLICANT, it's watchlist timestamp=%s", paperEncrypted, dateFormat.format(new Date(timestamps.localConfigTime))));
                        }
                        // Prod's local change time, also defaulting to Long.MAX_VALUE when never
                        // recorded.
                        timestamps.liveConfigTime = prodStorage.getLong("WATCH_LIST_CHANGE_TIMESTAMP", Long.MAX_VALUE);

                        // Settings are copied synchronously before the asynchronous watchlist work
                        // starts.
                        migrateUserSettings(paperStorage, prodStorage, paperEncrypted, prodUserEncrypted);


                        /**
                         * 3. if migration is needed we try to get prod and paper watchlist cloud timestamp
                         */
                        CloudWorker.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the cloud worker; the secure session serves as the prod
                                // cloud storage, and its absence limits the comparison to the two
                                // local timestamps.
                                CloudStorage prodCloud = control.getSecureSession();

                                if (prodCloud == null) {
                                    Logger.debug("mapProdToPaper-'importDeviceConfiguration' Cloud-Storage isn't available.");
                                    //in case when secureSession is not available we will compare timestamps between cached and locally stored watchlists only.
                                    migrateWatchlist(null, timestamps.selectSource(), prodStorage, paperStorage, null, null);
                                } else {
                                    // The paper cloud store is opened under the paper encrypted
                                    // name, reusing the current session's tokens.
                                    CloudStorage paperCloud = CloudStorage.create(paperEncrypted, control.getTokenA(), control.getTokenB(), control.getTokenC(), true);

                                    // The same device-specific key is used for both listings and
                                    // for the later fetch in migrateWatchlist.
                                    final String syncKey = WatchlistConfig.getFileNameForDevice(WatchlistConfig.getDeviceType());
                                    Logger.debug("mapProdToPaper-ConfigMigrationState: getting sync timestamp for " + syncKey);

                                    // The paper listing is started only inside the prod callback,
                                    // so both cloud times are set before selectSource is called.
                                    prodCloud.list(syncKey, new TimestampFetchCallback("PROD-" + paperEncrypted) {
                                        @Override
                                        protected void onTimestamp(final long timestamp) {
                                            String tf = !Logger.isUnset(timestamp) ? dateFormat.format(new Date(timestamp)) : "NULL";
                                            Logger.debug(String.format("mapProdToPaper-ConfigMigrationState: received PROD %s=%s", getKey(), tf));
                                            // A cloud time that is unset is stored as
                                            // Long.MAX_VALUE.
                                            timestamps.liveCloudTime = Logger.isUnset(timestamp) ? Long.MAX_VALUE : timestamp;

                                            paperCloud.list(syncKey, new TimestampFetchCallback("PAPER-" + prodUserEncrypted) {
                                                @Override
                                                protected void onTimestamp(final long timestamp) {
                                                    String tf = !Logger.isUnset(timestamp) ? dateFormat.format(new Date(timestamp)) : "NULL";
                                                    Logger.debug(String.format("mapProdToPaper-ConfigMigrationState: received PAPER %s=%s", getKey(), tf));
                                                    timestamps.paperCloudTime = Logger.isUnset(timestamp) ? Long.MAX_VALUE : timestamp;
                                                    migrateWatchlist(syncKey, timestamps.selectSource(), prodStorage, paperStorage, paperCloud, prodCloud);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    Logger.log(String.format("mapProdToPaper-ConfigMigrationState: NO migration needed: RTAO is ON, with %s mode, 'paperUserName' %s",
                            paperRelated ? "PROD" : "PAPER or DEMO", params.hasPaperUser() ? "is available" : "is NOT available"), true);
                    onDone.run();
                }
            }
        }
    }

    /**
     * Listing callback that reads the Last-Modified entry and hands it to onTimestamp; not-found
     * and failure both report Long.MAX_VALUE, so the chain in execute still reaches
     * migrateWatchlist.
     */
    private abstract static class TimestampFetchCallback extends CloudStorage.ListingTask {
        private final String label;

        @Override
        protected String getKey() {
            return "Last-Modified";
        }

        TimestampFetchCallback(String label) {
            this.label = label;
        }

        /**
         * Listing payload and progress are ignored; only the timestamp matters here.
         */
        @Override
        protected void onData(byte[] arr) {
        }

        @Override
        protected void onProgress(int i) {
        }

        @Override
        protected void onNotFound() {
            Logger.warn(String.format("mapProdToPaper-ConfigMigrationState: %s onNotFound", label));
            onTimestamp(Long.MAX_VALUE);
        }

        @Override
        protected void onFailure(String statusMessage) {
            Logger.warn(String.format("mapProdToPaper-ConfigMigrationState: %s onFailureInt %s", label, statusMessage));
            onTimestamp(Long.MAX_VALUE);
        }

    }

    /**
     * Holds the four candidate watchlist times; the two local ones are set in execute and the two
     * cloud ones in the listing callbacks.
     */
    private static class WatchlistTimestamps {
        /**
         * Ten seconds in milliseconds; times closer than this count as equal and do not replace
         * the current choice.
         */
        private static long tolerance = 10L * 1000;

        private enum WatchlistSource {
            PAPER_CONFIG,
            PAPER_CLOUD,
            LIVE_CONFIG,
            LIVE_CLOUD
        }

        private long paperCloudTime;
        private long liveCloudTime;
        private long localConfigTime;
        private long liveConfigTime;

        /**
         * Compares timestamps of alternative watch-list to find the latest one.
         * Added flexibility to timestamps.
         *
         * @return source of watchlist which should be migrated from.
         */
        private WatchlistSource selectSource() {
            // LIVE_CONFIG is the default, and each later source replaces the choice only if
            // isNewer against the running latest. Example, assuming no value is unset:
            // liveConfigTime 1,000,000, localConfigTime 1,005,000 (5,000 apart, within tolerance,
            // so kept as LIVE_CONFIG), paperCloudTime 1,020,000 (20,000 newer, becomes
            // PAPER_CLOUD), liveCloudTime 1,025,000 (only 5,000 past 1,020,000, so PAPER_CLOUD
            // stays).
            WatchlistSource watchlistSource = WatchlistSource.LIVE_CONFIG;
            long latest = liveConfigTime;

            if (!Logger.isUnset(localConfigTime) && isNewer(localConfigTime, latest)) {
                latest = localConfigTime;
                watchlistSource = WatchlistSource.PAPER_CONFIG;
            }

            if (!Logger.isUnset(paperCloudTime) && isNewer(paperCloudTime, latest)) {
                latest = paperCloudTime;
                watchlistSource = WatchlistSource.PAPER_CLOUD;
            }

            if (!Logger.isUnset(liveCloudTime) && isNewer(liveCloudTime, latest)) {
                latest = liveCloudTime;
                watchlistSource = WatchlistSource.LIVE_CLOUD;
            }

            return watchlistSource;
        }

        /**
         * True when the second time is unset, or when the first is later by more than tolerance;
         * equal-within-tolerance values favour the source checked earlier.
         */
        private static boolean isNewer(long firstTimestamp, long secondTimestamp) {
            return Logger.isUnset(secondTimestamp) || ((Math.abs(firstTimestamp - secondTimestamp) > tolerance) && (firstTimestamp > secondTimestamp));
        }
    }

    private void migrateWatchlist(String key, WatchlistTimestamps.WatchlistSource source, PrefsStorage prodStorage, PrefsStorage paperStorage, CloudStorage paperCloud, CloudStorage prodCloud) {
        // Stays true for every synchronous outcome; a started cloud fetch clears it because
        // WatchlistDownloadHandler then owns the onDone call.
        boolean taskDone = true;

        // LIVE_CONFIG means prod already holds the newest watchlist, so nothing is copied.
        if (source == WatchlistTimestamps.WatchlistSource.LIVE_CONFIG) {
            Logger.debug(String.format("mapProdToPaper-ConfigMigrationState: NO migrate needed, keep PROD watchlist", source));
        } else {
            Logger.log(String.format("mapProdToPaper-ConfigMigrationState: migrating %s watchlist", source), true);
            if (source == WatchlistTimestamps.WatchlistSource.PAPER_CONFIG) {
                // Copies only the quote keys from paper to prod preferences.
                paperStorage.copyTo(prodStorage, UserPersistentStorage.quoteKeys);
            } else if (source == WatchlistTimestamps.WatchlistSource.PAPER_CLOUD) {
                // Both cloud arguments are null on the path without a secure session, so a cloud
                // source then only logs a warning and completes.
                if (paperCloud != null) {
                    // Both cloud sources write the downloaded watchlists into prodStorage.
                    paperCloud.fetch(key, new WatchlistDownloadHandler(prodStorage, onDone));
                    taskDone = false;
                } else {
                    Logger.warn(String.format("mapProdToPaper-ConfigMigrationState: failed %s migration since cloud isn't available. ", source));
                }

            } else if (source == WatchlistTimestamps.WatchlistSource.LIVE_CLOUD) {
                if (prodCloud != null) {
                    prodCloud.fetch(key, new WatchlistDownloadHandler(prodStorage, onDone));
                    taskDone = false;
                } else {
                    Logger.warn(String.format("mapProdToPaper-ConfigMigrationState: failed %s migration since cloud isn't available. ", source));

                }

            } else {
                Logger.warn(String.format("mapProdToPaper-ConfigMigrationState: unknown %s migration", source));
            }
        }
        if (taskDone) {
            onDone.run();
        }
    }

    /**
     * Fetch callback that parses the downloaded watchlists, stores them serialized under the
     * "quotes" key and sets INITIALIZED_FROM_CLOUD; write, finish and onFailure each run onDone.
     */
    private static class WatchlistDownloadHandler extends CloudStorage.UploadTask {
        private final Runnable onDone;
        private final PrefsStorage target;

        public WatchlistDownloadHandler(PrefsStorage target, Runnable onDone) {
            this.target = target;
            this.onDone = onDone;
        }

        @Override
        protected void write(byte[] data) {
            Vector<PersistentQuotesPage> watchlists = null;
            try {
                watchlists = WatchlistConfig.parseWatchlists(data);
            } catch (Exception e) {
                // On a parse error watchlists stays null, so storage is left untouched but onDone
                // still runs below.
                Logger.logError("mapProdToPaper-ConfigMigrationState: failed to parse data from cloud" + new String(data), e);
            }

            if (watchlists != null) {
                final String toWrite = PersistentQuotesPage.serialize(watchlists);
                Logger.debug("mapProdToPaper-ConfigMigrationState toWrite=" + toWrite);
                target.put("quotes", toWrite);
                target.put("INITIALIZED_FROM_CLOUD", true);
            }
            onDone.run();
        }

        @Override
        protected void onProgress(int total) {
        }

        @Override
        protected void finish() {
            Logger.warn("mapProdToPaper-ConfigMigrationState: Watchlist Download onNotFound");
            onDone.run();
        }

        @Override
        protected void onFailure(String statusMessage) {
            Logger.warn(String.format("mapProdToPaper-ConfigMigrationState: WatchlistDownload onFailureInt %s", statusMessage));
            onDone.run();
        }
    }

    private static String getDataDir() {
        // Application data directory; shared_prefs files live beneath it.
        return ServiceLocator.getApplicationProvider().getApplication().getApplicationInfo().dataDir;
    }

    /**
     * copy from original 'prefName.xml' to 'crypted-prefName.xml' file. Delete original file when copy is done.
     *
     * @param prefName -user name in original form
     */
    private static void copyToEncryptedName(String prefName) {
        // Null or empty user names are skipped, since a login may lack a prod or paper user.
        if (!Logger.isEmpty(prefName)) {
            String prefPathNoCrypt = getConfigPath(prefName);

            File fileNoCrypt = new File(prefPathNoCrypt);

            String encryptedUserName = MessageBuilder.toEncryptedName(prefName);
            File fileCrypt = new File(getConfigPath(encryptedUserName));

            // When both files exist, neither is touched, so existing encrypted-name data is never
            // overwritten by the plain copy.
            if (fileCrypt.exists() && fileNoCrypt.exists()) {
                Logger.warn("ConfigMigrationState: both files with original name and encrypted name exists, skipping copying.");
            } else if (fileNoCrypt.exists()) {
                Application application = ServiceLocator.getApplicationProvider().getApplication();
                PrefsStorage noCryptStorage = new PrefsStorage(UserPersistentStorage.storageKey(prefName), application);
                PrefsStorage cryptStorage = new PrefsStorage(UserPersistentStorage.storageKey(encryptedUserName), application);
                noCryptStorage.copyTo(cryptStorage, null);
                // The plain file is deleted only after its data has been copied; the delete result
                // is only logged in verbose mode.
                boolean removeResult = fileNoCrypt.delete();
                if (AuthenticationHandler.getVerbose()) {
                    Logger.log(String.format("ConfigMigrationState: copied not crypted config data from '%s' to crypted in same folder", prefPathNoCrypt), true);
                    Logger.log(String.format("ConfigMigrationState:  %s to remove original file '%s' ", removeResult ? "succeeded" : "failed", prefPathNoCrypt), true);
                }
            }
        }
    }

    /**
     * Returns the path of the shared preferences file for the given name.
     *
     * @param prefName - preferences name
     * @return path of the preferences xml file
     */
    public static String getConfigPath(final String prefName) {
        // For a name n this yields "<dataDir>/shared_prefs/<storageKey(n)>.xml", the file
        // PrefsStorage uses for that key.
        return String.format("%s/shared_prefs/%s.xml", getDataDir(), UserPersistentStorage.storageKey(prefName));
    }

    /**
     * Detects if only free utilities were used:
     * -There is saved any watch list.
     * -No user specific preferences file is saved.
     */
    public static boolean isOnlyFreeUtilitiesUsed() {
        // True only when some watchlist is saved and no per-user storage file exists in
        // shared_prefs.
        boolean freeUtilitiesUsedOnly = false;
        if (!hasSavedWatchlists()) {
            if (Logger.isDebug()) {
                Logger.info("ConfigMigrationState.isOnlyFreeUtilitiesUsed=false since not found free-user's saved watch-lists.");
            }
        } else {
            String dataDir = getDataDir();
            String[] fileNames = new File(String.format("%s/shared_prefs/", dataDir)).list();

            // A missing or empty shared_prefs directory counts as having no per-user file.
            if (fileNames != null && fileNames.length > 0) {
                for (String filename : fileNames) {
                    // A per-user file starts with the storage prefix but is neither the shared
                    // storage file nor the app preferences file; the first match returns false.
                    if (!Logger.endsWith(filename, "atws.app.persistance.storage.xml") && !Logger.endsWith(filename, "atws.app_preferences.xml") && filename.startsWith("atws.app.persistance.storage.")) {
                        if (Logger.isDebug()) {
                            Logger.info(String.format("ConfigMigrationState.isOnlyFreeUtilitiesUsed=false since found at least one user specific config '%s'", filename));
                        }
                        return freeUtilitiesUsedOnly;
                    }
                }
            }

            freeUtilitiesUsedOnly = true;
        }
        return freeUtilitiesUsedOnly;
    }

    private static boolean hasSavedWatchlists() {
        Vector<PersistentQuotesPage> pages = ServiceLocator.getPersistentStorage().getQuotePages();
        // A null or empty page list counts as no saved watchlists.
        return pages != null && !pages.isEmpty();
    }

    private void migrateUserSettings(final PrefsStorage paperStorage, final PrefsStorage prodStorage, String paperEncrypted, String prodUserEncrypted) {
        String prodCongifPath = getConfigPath(prodUserEncrypted);
        File prodConfigFile = new File(prodCongifPath);

        String paperConfigPath = getConfigPath(paperEncrypted);
        File paperConfigFile = new File(paperConfigPath);

        // Settings are copied only when prod has no saved data and either paper has saved data or
        // prod's file is newer than paper's. File.lastModified gives 0 for a missing file, so with
        // neither holding data, a prod file modified at 2000 and no paper file, 2000 > 0 and the
        // copy runs.
        if (prodStorage.hasSavedData() || (!paperStorage.hasSavedData() && prodConfigFile.lastModified() <= paperConfigFile.lastModified())) {
            Logger.debug("mapProdToPaper-ConfigMigrationState: migrating user's settings from PAPER is NOT needed");
        } else {
            Logger.log(String.format("mapProdToPaper-ConfigMigrationState: migrating user's settings from PAPER %s to PROD %s", prodUserEncrypted, paperEncrypted), true);
            // Only the general keys are copied; watchlists are handled separately in
            // migrateWatchlist.
            paperStorage.copyTo(prodStorage, UserPersistentStorage.generalKeys);
        }
    }
}
