/*
 * Per-user settings store backed by one PrefsStorage whose key is built by storageKey from the
 * string passed to init. init replaces the static singleton and reset clears it, so getInstance
 * and instance return null until init runs with a non-empty argument. The constructor loads each
 * in-memory sub-store (quote pages, bulletin, layouts, messages, nav expansions, FYI intro, search
 * filters, detail sections, web app settings, string maps) from its key, and the save methods
 * write them back. Most simple flags are read and written straight through the storage with a
 * per-key default. Several saves run on AppExecutor, and saveQuotePages2 also keeps a dirty
 * timestamp and swaps the quotePages reference once its write is done.
 */
package atws.shared.persistent;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;

import utils.Logger;

import account2.Control;
import settings.SerializableItem;
import settings.SettingsMap;
import atws.shared.app.AppExecutor;
import atws.shared.app.OrderWheelAd.AdState;
import atws.shared.bulletin.LastReadBulletin;
import atws.shared.fyiintro.FyiIntroDescriptor;
import atws.shared.fyiintro.FyiIntroManager;
import atws.shared.ui.table.TableLayouts;
import atws.shared.util.ViewUtils;
import contract.ContractId;
import contract.SecType;
import data.contract.ContractDetails;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * User specific storage. All params stored per user.
 */
public class UserPersistentStorage extends PersistentStorage implements ActivityTracker {

    private static final String INITIALIZED = "initialized";
    private static final String LAYOUTS = "layouts";
    private static final String MESSAGES = "messages";

    /**
     * Key names grouped as general settings; the set is public, mutable and non-final, so other
     * code may read or change it.
     */
    public static Set<String> generalKeys = new HashSet<>(
            Arrays.asList(INITIALIZED, "BULLETINS", "LAST_READ_BULLETIN_ID", "TIME_ZONE", "LAST_ACTIVE_ACTIVITY", LAYOUTS, "gcm_registration_id", "gcm_registration_version",
                    "gcm_sender_id", "save_watchlist_to_cloud"));

    private static final String QUOTE_PAGE_INDEX = "quote_page_index";
    private static final String QUOTE_PAGES = "quotes";
    private static final String PREV_IMPORTED_PAGES = "prev_imported_pages";

    /**
     * Keys that hold the watchlist state: the selected page index, the serialized pages and the
     * previously imported page names.
     */
    public static Set<String> quoteKeys = new HashSet<>(Arrays.asList(QUOTE_PAGE_INDEX, QUOTE_PAGES, PREV_IMPORTED_PAGES));

    /**
     * Static singleton set by init and cleared by reset; readers get null before init.
     */
    private static UserPersistentStorage instance;

    private final PrefsStorage storage;

    /**
     * Volatile because saveQuotePages2 assigns a new Vector from an AppExecutor thread, and
     * readers on other threads must see that new reference.
     */
    private volatile Vector<PersistentQuotesPage> quotePages = new Vector<>();

    /**
     * Filled lazily by getQuote, keyed by the same string it parses; cleared only by clearQuotes.
     */
    private final Map<String, ContractDetails> quoteCache = new HashMap<>();
    private LastReadBulletin lastReadBulletin;
    private List<SecType> searchFilters;

    @Override
    protected PrefsStorage getStorage() {
        return storage;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Field initializers, including the sub-stores declared at the end of the class, run before
     * this body, so every loader below finds its target object; storage is assigned first because
     * all of the loaders read from it.
     */
    private UserPersistentStorage(String appVersion, Context context) {
        storage = new PrefsStorage(storageKey(appVersion), context);

        loadQuotePages();
        loadLastReadBulletin();

        Logger.info("User persistent init!", true);
        loadLayouts();

        loadMessages();
        loadNavExpansions();
        loadFyiIntro();
        loadSearchFilter();
        loadOrderedCdSections();
        loadComboWebAppSettings();
        mapStorage.load(getStorage());
        // The done flag lives in this user's storage, so the app-wide flag is reset once for each
        // storage key, not once per device.
        if (!storage.getBoolean("PNL_INFO_SEEN_RESET_DONE", false)) {
            // Reset pnl info seen, only once.
            AppPersistentSettings.settings.setPnlInfoSeen(false);
            storage.put("PNL_INFO_SEEN_RESET_DONE", true);
        }
        // Runs last and writes only when no per-user value exists yet.
        initOrderWheelAd();
    }

    @Override
    public Vector<PersistentQuotesPage> getQuotePages() {
        return quotePages;
    }

    @Override
    public LastReadBulletin getLastReadBulletin() {
        return lastReadBulletin;
    }

    @Override
    public SettingsMap getMessages() {
        return messages;
    }

    @Override
    public String getAllocationGroupsExpandState() {
        return storage.getString("ALLOCATION_GROUPS_EXPAND_STATE");
    }

    @Override
    public String getAllocationGroupsSecondaryExpandState() {
        return storage.getString("ALLOCATION_GROUPS_SECONDARY_EXPAND_STATE");
    }

    @Override
    public void setAllocationGroupsExpandState(String value) {
        // Empty strings are passed to the storage as null rather than stored as empty text.
        storage.put("ALLOCATION_GROUPS_EXPAND_STATE", Logger.nullIfEmpty(value));
    }

    @Override
    public void setAllocationGroupsSecondaryExpandState(String value) {
        storage.put("ALLOCATION_GROUPS_SECONDARY_EXPAND_STATE", Logger.nullIfEmpty(value));
    }


    /**
     * Thrown when no user specific persistent storage was created.
     */
    public static class NoUserPersistentStorageException extends Exception {
    }

    /**
     * Returns user specific persistent storage instance if one was created
     */
    public static ActivityTracker getInstance() {
        // Null before init or after reset; requireInstance fails with a checked exception instead.
        return instance;
    }

    /**
     * Same result as getInstance.
     */
    public static ActivityTracker instance() {
        return instance;
    }

    @Override
    public PreferenceStore preferences() {
        // Builds a new wrapper on each call around the same PrefsStorage, so all wrappers share
        // one backing store.
        return new PreferenceStore(storage);
    }

    @Override
    public void save() {
        storage.flush();
    }

    /**
     * Returns user specific persistent storage if one was created, throws NoUserPersistentStorageException otherwise.
     */
    public static ActivityTracker requireInstance() throws NoUserPersistentStorageException {
        if (instance == null) {
            throw new NoUserPersistentStorageException();
        }
        return instance;
    }

    /**
     * Returns the preferences key of the storage for the given id
     * 
     * @param userId
     */
    public static String storageKey(String userId) {
        // Example: storageKey("X") gives "atws.app.persistance.storage.X"; each distinct argument
        // selects a separate preference store.
        return "atws.app.persistance.storage." + userId;
    }

    private void loadNavExpansions() {

        String mapString = storage.getString("nav_expansions");
        // A missing or empty entry leaves navExpansions empty.
        if (Logger.isNotEmpty(mapString)) {
            navExpansions.loadFromString(mapString);
        }
    }

    private void loadMessages() {
        String mapString = storage.getString(MESSAGES);
        if (Logger.isNotEmpty(mapString)) {
            messages.loadFromString(mapString);
        }
    }


    @Override
    public void saveMessages() {
        // Writes synchronously on the caller's thread, unlike the sub-stores saved through
        // AppExecutor.
        String mapString = messages.serialize();
        storage.put(MESSAGES, mapString);
    }

    @Override
    public void clearMessages() {
        // Clearing alone would only affect memory; the save overwrites the stored entry too.
        messages.clear();
        saveMessages();
    }

    public void loadLayouts() {
        // Resetting first means a user with no stored layouts does not keep the layouts loaded
        // earlier.
        TableLayouts.reset();
        String data = storage.getString(LAYOUTS);
        if (!Logger.isEmpty(data)) {
            TableLayouts.load(data);
        }
    }

    @Override
    public void saveLayouts() {
        String data = TableLayouts.getInstance().serialize();
        // An empty serialization is skipped, so the last stored layouts are kept rather than
        // overwritten.
        if (Logger.isNotEmpty(data)) {
            storage.put(LAYOUTS, data);
        }
    }

    private void loadQuotePages() {
        // Cleared first so a reload does not append to pages already in memory.
        quotePages.removeAllElements();
        String quotePagesString = storage.getString(QUOTE_PAGES);
        Logger.debug("UserPersistentStorage.initQuotePages() content=" + quotePagesString);
        if (!Logger.isEmpty(quotePagesString)) {
            Vector<PersistentQuotesPage> quotePagesList = PersistentQuotesPage.parse(quotePagesString);
            Logger.debug(" pages=" + quotePagesList);
            quotePages.addAll(quotePagesList);
        }
    }

    @Override
    public void setNavExpansion(int id, boolean create) {
        // The whole map is serialized and written on every change.
        navExpansions.setNavExpansion(id, create);
        String mapString = navExpansions.serialize();
        storage.put("nav_expansions", mapString);
    }

    @Override
    public boolean isNavExpanded(int id) {
        return navExpansions.isNavExpanded(id);
    }

    private void loadOrderedCdSections() {
        String str = storage.getString("ORDERED_CD_SECTIONS");
        if (!Logger.isEmpty(str)) {
            orderedCdSections.loadFromString(str);
        }
    }

    private void loadComboWebAppSettings() {
        String str = storage.getString("COMBO_WEB_APP_SETTINGS");
        if (Logger.isNotEmpty(str)) {
            comboWebAppSettings.loadFromString(str);
        }
    }

    @Override
    public void saveComboWebAppSettings() {
        // Serialization happens on the executor thread, so it captures the settings as they are
        // when the task runs, not when this method was called.
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String data = comboWebAppSettings.serialize();
                storage.put("COMBO_WEB_APP_SETTINGS", data);
            }
        });
    }

    @Override
    public ComboWebAppSettings getComboWebAppSettings() {
        return comboWebAppSettings;
    }

    @Override
    public void track(Class<?> activityClass) {
        // Only the class name is stored; getLastActivity resolves it back.
        storage.putString("LAST_ACTIVITY", activityClass.getName());
    }

    @Override
    public Class getLastActivity() {
        String name = storage.getString("LAST_ACTIVITY");
        try {
            // Returns null when nothing is stored or the stored name no longer matches a loadable
            // class.
            return name != null ? Class.forName(name) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    public void resetLastActivity() {
        storage.remove("LAST_ACTIVITY");
    }

    @Override
    public void saveOrderedCdSections() {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // As with the web app settings, the sections are read when the task runs, not at
                // call time.
                String data = orderedCdSections.serialize();
                storage.put("ORDERED_CD_SECTIONS", data);
            }
        });
    }


    private void loadFyiIntro() {
        // Missing or empty data leaves fyiIntro in its initial state.
        String quotePagesString = storage.getString("FYI_INTRO_STORAGE_ID");
        Logger.debug("UserPersistentStorage.initFYIIntro() content=" + quotePagesString);
        if (!Logger.isEmpty(quotePagesString)) {
            fyiIntro.loadFromString(quotePagesString);
        }
    }

    @Override
    public void setFyiIntroItems(List<FyiIntroDescriptor> fyiIntroDescriptors) {
        // Only copies the stored state onto the given descriptors; nothing is written.
        fyiIntro.applyTo(fyiIntroDescriptors);
    }

    @Override
    public void saveFyiIntro(List<FyiIntroDescriptor> fyiIntroDescriptors) {

        // The descriptors are absorbed on the caller's thread; only serialization and the write
        // run on the executor.
        fyiIntro.loadFromIntros(fyiIntroDescriptors);
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String toWrite = fyiIntro.serialize();
                Logger.debug("Saving saveFYIIntro: " + toWrite);
                storage.put("FYI_INTRO_STORAGE_ID", toWrite);
            }
        });
    }

    public static void init(String appVersion, Context context) {
        // A null or empty argument clears the singleton instead of creating one; otherwise a new
        // instance replaces any existing one, with only a warning logged.
        if (Logger.isNotEmpty(appVersion)) {
            if (instance != null) {
                Logger.warn("User persistent storage is already initialized!");
            }
            instance = new UserPersistentStorage(appVersion, context);
            Logger.info("SharedPersistentStorage.init(): " + instance, true);
            // Must follow the assignment above, since it reads TIME_ZONE through instance.storage.
            initTimeZone();
        } else {
            reset();
        }
    }

    private static void initTimeZone() {
        TimeZoneSettings tzSettings = SharedPersistentStorage.getTimeZoneSettings();
        // The per-user TIME_ZONE value is used only while the shared time zone setting is empty.
        if (Logger.isEmpty(tzSettings.getTimeZone())) {
            tzSettings.setTimeZone(instance.storage.getString("TIME_ZONE"));
        }
    }

    public static void reset() {
        Logger.info("User persistent storage reset! " + instance, true);
        instance = null;
    }


    // ****** Quotes
    @Override
    public void saveQuotePages2(Vector<PersistentQuotesPage> items, final Runnable callback) {
        Logger.debug("  UserPersistentStorage.saveQuotePages()... items=" + items);
        // Each page is copied on the caller's thread, so edits the caller makes after this returns
        // do not change what gets written.
        final Vector<PersistentQuotesPage> itemsCopy = new Vector<>();
        for (PersistentQuotesPage pp : items) {
            itemsCopy.add(new PersistentQuotesPage(pp));
        }

        Logger.debug("   itemsCopy=" + itemsCopy);

        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String toWrite = PersistentQuotesPage.serializeAll(itemsCopy);
                Logger.debug("    saveQuotePages().run() toWrite=" + toWrite);
                // saveQuotes must run before the put below: it compares toWrite with the stored
                // value, and after the put the two would always match, so a change would never
                // mark the quotes dirty.
                saveQuotes(toWrite, itemsCopy);
                storage.put(QUOTE_PAGES, toWrite);
                touchWatchListChangeTimestamp();
                // The in-memory pages are swapped only after the write, and the callback then runs
                // on the executor thread.
                quotePages = itemsCopy;
                if (callback != null) {
                    callback.run();
                }

            }
        });
    }

    @Override
    public void setLastReadBulletin(LastReadBulletin lastReadBulletin) {
        // Requires a non-null argument; the stored value is written before the field is updated.
        String toWrite = lastReadBulletin.serialize();
        storage.put("LAST_READ_BULLETIN_ID", toWrite);
        this.lastReadBulletin = lastReadBulletin;
    }

    private void loadLastReadBulletin() {
        String bulletinIdString = storage.getString("LAST_READ_BULLETIN_ID");
        // An object is built even when no value is stored, so the field is set once construction
        // finishes.
        lastReadBulletin = new LastReadBulletin(bulletinIdString);
    }

    private void saveQuotes(String toWrite, Vector<PersistentQuotesPage> items) {
        // If every page reports isSaved, the flag is cleared. If the quotes are not dirty yet and
        // the serialized text equals the stored text, nothing changes. If they are already dirty,
        // the timestamp is moved to now.
        if (areAllQuotesSaved(items)) {
            clearQuotesDirty();
        } else if (!isQuotesDirty(false)) {
            boolean hasChanged = !Logger.isEqual(toWrite, storage.getString(QUOTE_PAGES));
            // Mark dirty only if the serialized pages really changed
            if (hasChanged) {
                markQuotesDirty();
            }
        } else {
            // Already dirty: refresh the dirty timestamp
            markQuotesDirty();
        }
    }

    private boolean areAllQuotesSaved(Vector<PersistentQuotesPage> items) {
        // An empty vector counts as all saved, so saving no pages clears the dirty flag.
        boolean result = true;
        for (PersistentQuotesPage pp : items) {
            if (!pp.isSaved()) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean hasImported() {
        return storage.getBoolean("has_imported");
    }

    @Override
    public void markImported() {
        storage.put("has_imported", true);
    }

    @Override
    public boolean isSaveWatchlistToCloud() {
        return storage.getBoolean("save_watchlist_to_cloud", true);
    }

    @Override
    public void setSaveWatchlistToCloud(boolean saveWatchlistToCloud) {
        storage.put("save_watchlist_to_cloud", saveWatchlistToCloud);
    }

    /**
     * Separator for the previously imported page names; a name containing it would be split into
     * two names on reading.
     */
    private static final String ITEM_SEPARATOR = "\ufffc";

    @Override
    public void setPrevImportedPages(List<String> prevImported) {
        PrefsStorage s = storage;
        // Null removes the key; an empty list stores an empty string, which getPrevImportedPages
        // reads back as null.
        if (prevImported == null) {
            s.remove(PREV_IMPORTED_PAGES);
        } else {
            StringBuilder sb = new StringBuilder();
            for (String ps : prevImported) {
                // The separator goes only between names, so the list [A, B] is stored as A, then
                // the separator, then B.
                if (sb.length() != 0) {
                    sb.append(ITEM_SEPARATOR);
                }
                sb.append(ps);
            }
            s.put(PREV_IMPORTED_PAGES, sb.toString());
        }
    }

    @Override
    public List<String> getPrevImportedPages() {
        String state = storage.getString(PREV_IMPORTED_PAGES);
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries;
        // String.split also drops trailing empty names.
        return Logger.isNotEmpty(state) ? Arrays.asList(state.split(ITEM_SEPARATOR)) : null;
    }

    @Override
    public boolean isQuotesDirty(boolean isVeryFreshImport) {
        // A missing stamp reads as -1, so only a positive stamp written by markQuotesDirty means
        // dirty.
        final long stamp = storage.getLong("quotes_dirty", -1L);
        // For a very fresh import the dirty mark counts only once it is stale: a mark set 30 s ago
        // gives false, one set 90 s ago gives true.
        return stamp > 0 && (!isVeryFreshImport || isQuotesStale(stamp));
    }

    private boolean isQuotesStale(final long stamp) {
        // elapsedRealtime restarts at boot, so a stamp from before a reboot can exceed now; a
        // negative difference is treated as stale.
        final long curMillis = SystemClock.elapsedRealtime() - stamp;
        return curMillis < 0 || curMillis >= 60 * DateUtils.SECOND_IN_MILLIS;
    }

    @Override
    public void clearQuotesDirty() {
        storage.remove("quotes_dirty");
    }

    @Override
    public void markQuotesDirty() {
        // Stores boot-relative time, not wall-clock time, which isQuotesStale relies on.
        storage.put("quotes_dirty", SystemClock.elapsedRealtime());
    }


    @Override
    public ContractDetails getQuote(String key) {
        ContractDetails cd = null;
        // A null or empty key returns null. On a cache miss the conid and exchange are parsed from
        // the key and a new ContractDetails is cached, so later calls return the same object.
        if (!Logger.isEmpty(key) && (cd = quoteCache.get(key)) == null) {
            final int conid = ContractId.parseConid(key);
            final String exchange = ContractId.extractExchange(key);
            quoteCache.put(key, (cd = new ContractDetails(conid, exchange)));
        }
        return cd;
    }

    @Override
    public void clearQuotes() {
        // Only memory is cleared; the stored pages stay until the next save.
        quoteCache.clear();
        quotePages.clear();
    }

    @Override
    public int getQuotePageIndex() {
        return storage.getInt(QUOTE_PAGE_INDEX);
    }

    @Override
    public void setQuotePageIndex(int index) {
        storage.put(QUOTE_PAGE_INDEX, index);
    }

    @Override
    public boolean isInitialized() {
        return storage.getBoolean(INITIALIZED);
    }

    @Override
    public boolean isInitializedFromCloud() {
        return storage.getBoolean("INITIALIZED_FROM_CLOUD");
    }

    @Override
    public void markInitialized() {
        storage.put(INITIALIZED, true);
    }

    @Override
    public boolean isDeleteCloudFile() {
        return storage.getBoolean("delete_cloud_file");
    }

    @Override
    public void setDeleteCloudFile(boolean deleteCloudFile) {
        storage.put("delete_cloud_file", deleteCloudFile);
    }

    @Override
    public Class getLastActiveActivity() {
        // Uses a different key from getLastActivity, which reads what track writes.
        Class result = null;
        String className = storage.getString("LAST_ACTIVE_ACTIVITY");
        try {
            if (!Logger.isEmpty(className)) {
                result = Class.forName(className);
            }
        } catch (ClassNotFoundException e) {
            Logger.warn("last activity class not matched existing class name!" + className);
        }
        return result;
    }

    @Override
    public void setLastActiveActivity(Class<? extends Activity> activity) {
        storage.put("LAST_ACTIVE_ACTIVITY", activity.getName());
    }

    @Override
    public Class getLastActiveFragment() {
        Class result = null;
        String className = storage.getString("LAST_ACTIVE_FRAGMENT");
        try {
            if (!Logger.isEmpty(className)) {
                result = Class.forName(className);
            }
        } catch (ClassNotFoundException e) {
            Logger.warn("last fragment class not matched existing class name!" + className);
        }
        return result;
    }

    @Override
    public void setLastActiveFragment(Class<? extends Fragment> activity) {
        storage.put("LAST_ACTIVE_FRAGMENT", activity.getName());
    }


    public static String joinItems(List<? extends SerializableItem> activeOrders, String separator) {
        // The separator goes only between items: three items joined with "," give s1,s2,s3, where
        // each part is that item's serialize result; an empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (SerializableItem oc : activeOrders) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(oc.serialize());
        }
        return sb.toString();
    }

    /**
     * Return GCM registration ID if there is one saved in local storage. Return null, if there was no saved reg ID before or application version was changed and
     * next GCM registration is required for receiving push notifications.
     */
    @Override
    public String getGcmRegistrationId() {
        String regId = null;
        int gcmRegisteredAppVersion;
        // The id and version are read together under the storage's monitor, so they pair up with
        // any writer that locks the same object.
        synchronized (storage) {
            regId = storage.getString("gcm_registration_id", "");
            if (Logger.isEmpty(regId)) {
                return null;
            }
            // A missing version reads as Integer.MIN_VALUE, which does not match a normal version
            // code, so the saved id is then ignored.
            gcmRegisteredAppVersion = storage.getInt("gcm_registration_version", Integer.MIN_VALUE);
        }
        int curAppVersion = ViewUtils.getAppVersionCode();
        // Example: an id saved under version 41 with the app now at 42 returns null, so a new
        // registration is needed.
        if (gcmRegisteredAppVersion != curAppVersion) {
            Logger.info(String.format("UserPersistentStorage: ignoring saved GCM reg ID since App version changed [%s -> %s], is required new registration.",
                    gcmRegisteredAppVersion, curAppVersion), true);
            return null;
        }
        return regId;
    }

    @Override
    public String getGcmSenderId() {
        String senderId = storage.getString("gcm_sender_id", "");
        // An empty stored value is reported as null.
        return Logger.isEmpty(senderId) ? null : senderId;
    }


    @Override
    public void setCloudScanners(String serialized) {
        getStorage().put("cloud_scanners", serialized);
    }

    @Override
    public String getCloudScanners() {
        String value = getStorage().getString("cloud_scanners", "");
        return Logger.isEmpty(value) ? null : value;
    }

    /**
     * The order screen's quote shows the account's position.
     */
    @Override
    public boolean isPositionColumnEnabled() {
        return storage.getBoolean("position_column_enabled", true);
    }

    @Override
    public boolean isComboPositionsEnabled() {
        return storage.getBoolean("combo_positions_enabled", false);
    }

    @Override
    public void setComboPositionsEnabled(boolean enabled) {
        storage.put("combo_positions_enabled", enabled);
    }

    @Override
    public void setComboPositionsEnabledIfUnset(boolean enabled) {
        // Only the first value sticks; a stored false also counts as set.
        if (!storage.containsKey("combo_positions_enabled")) {
            setComboPositionsEnabled(enabled);
        }
    }

    @Override
    public boolean isDisplayCashRows() {
        return storage.getBoolean("display_cash_rows", true);
    }

    @Override
    public void setDisplayCashRows(boolean displayCashRows) {
        storage.put("display_cash_rows", displayCashRows);
    }

    @Override
    public boolean isOrdAnymdSeen() {
        return storage.getBoolean("ORDANYMD_SEEN", false);
    }

    @Override
    public void setOrdAnymdSeen(boolean value) {
        storage.put("ORDANYMD_SEEN", value);
    }

    @Override
    public boolean isPaperAccountNoLongerPreviewAccepted() {
        return storage.getBoolean("PAPER_ACCOUNT_NO_LONGER_PREVIEW_ACCEPTED", false);
    }

    @Override
    public void setPaperAccountNoLongerPreviewAccepted(boolean value) {
        storage.put("PAPER_ACCOUNT_NO_LONGER_PREVIEW_ACCEPTED", value);
    }

    @Override
    public boolean isPushNotificationsEnabled() {
        return storage.getBoolean("push_notifications_enabled", true);
    }

    @Override
    public void setPushNotificationsEnabled(boolean pushNotificationsEnabled) {
        storage.put("push_notifications_enabled", pushNotificationsEnabled);
    }

    @Override
    public void setPaperUserLoggedInAsApplicant(boolean b) {
        storage.put("PAPER_USER_LOGGED_IN_AS_APPLICANT", b);
    }

    @Override
    public void touchWatchListChangeTimestamp() {
        storage.put("WATCH_LIST_CHANGE_TIMESTAMP", System.currentTimeMillis());
    }

    @Override
    public boolean isUserState() {
        return storage.getBoolean("userstate", true);
    }

    @Override
    public void clearUserState() {
        storage.put("userstate", false);
    }

    @Override
    public boolean hasIbbotUserState() {
        // Counter that starts at 1 when absent: true until decrementIbbotUserState has run once,
        // then false; further decrements go negative and it stays false.
        return storage.getInt("ibbot_userstate", 1) > 0;
    }

    @Override
    public void decrementIbbotUserState() {
        storage.put("ibbot_userstate", storage.getInt("ibbot_userstate", 1) - 1);
    }

    @Override
    public boolean isAllowAutoDelayed() {
        return storage.getBoolean("allow_auto_delayed");
    }

    @Override
    public void setAllowAutoDelayed(boolean allowAutoDelayed) {
        storage.put("allow_auto_delayed", allowAutoDelayed);
    }

    @Override
    public void setScannerMsgSeen(boolean scannerMsgSeen) {
        storage.put("SCANNER_MSG_SEEN", scannerMsgSeen);
    }

    @Override
    public boolean isScannerMsgSeen() {
        return storage.getBoolean("SCANNER_MSG_SEEN", false);
    }

    @Override
    public boolean isFaFirstOrderTransmit() {
        return storage.getBoolean("FA_FIRST_ORDER_TRANSMIT", false);
    }

    @Override
    public void setFaFirstOrderTransmit(boolean value) {
        storage.put("FA_FIRST_ORDER_TRANSMIT", value);
    }

    @Override
    public void updateFaFirstOrderTransmit() {
        // Does nothing unless the portfolio cache is active. Then a true user state forces false,
        // and otherwise true is written only if no value was ever stored.
        if (Control.getInstance().getPortfolioCache().isActive()) {
            if (isUserState()) {
                setFaFirstOrderTransmit(false);
            } else if (!storage.containsKey("FA_FIRST_ORDER_TRANSMIT")) {
                setFaFirstOrderTransmit(true);
            }
        }
    }

    @Override
    public void setShowConsolidatedExchange(boolean value) {
        storage.put("SHOW_CONSOLIDATED_EXCHANGE", value);
    }

    @Override
    public boolean isShowConsolidatedExchange() {
        // Always false until the read-only state is loaded, whatever value is stored.
        return Control.getInstance().getReadOnlyState().isLoaded() && storage.getBoolean("SHOW_CONSOLIDATED_EXCHANGE", false);
    }

    @Override
    public void setChartZoom(float zoom) {
        storage.put("CHART_ZOOM", zoom);
    }

    @Override
    public float getChartZoom() {
        return storage.getFloat("CHART_ZOOM", 1.0f);
    }

    private void loadSearchFilter() {
        String searchFilter = getSearchFilter();
        Logger.debug("UserPersistentStorage.initSearchFilter() content=" + searchFilter);
        // Reads through getSearchFilter, so with no stored value the list starts from the default
        // search types.
        searchFilters = SecType.parseList(searchFilter);
    }

    /**
     * Stores the order wheel ad flag from the app wide ad state, if not stored yet.
     */
    private void initOrderWheelAd() {
        // Checks only for null, so a stored "false" counts as already set. The shared value must
        // be empty or an AdState constant name, since valueOf throws for anything else.
        if (storage.getString("show_order_wheel_ad") == null) {
            String globalState = AppPersistentSettings.settings.getOrderWheelAdState();
            AdState adState = Logger.isNotEmpty(globalState) ? AdState.valueOf(globalState) : null;
            // Only the UPGRADE state stores "true"; any other or missing state stores "false".
            storage.put("show_order_wheel_ad", adState == AdState.UPGRADE ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
        }
    }

    @Override
    public boolean containsSearchFilter(SecType type) {
        return searchFilters.contains(type);
    }

    @Override
    public void setSearchFilter(SecType type, boolean set) {
        // Adds or removes at most one entry, which keeps the list free of duplicates, then writes
        // the whole joined list.
        if (set && !searchFilters.contains(type)) {
            searchFilters.add(type);
        }

        if (!set && searchFilters.contains(type)) {
            searchFilters.remove(type);
        }

        storage.put("SEARCH_FILTER", SecType.joinCodes(searchFilters));
    }


    @Override
    public String getSearchFilter() {
        String searchFilter = storage.getString("SEARCH_FILTER");
        // A stored empty string is returned as is; only a missing key falls back to the default
        // types.
        return (searchFilter == null) ? SecType.joinCodes(SecType.getSearchTypes()) : searchFilter;
    }

    /**
     * Messages use DEFAULT_MODE, while navExpansions below keeps the SettingsMap default mode.
     */
    private final SettingsMap messages = new SettingsMap() {
        @Override
        protected Mode getMode() {
            return DEFAULT_MODE;
        }
    };
    private final SettingsMap navExpansions = new SettingsMap();
    /**
     * Loaded in the constructor; each setter below passes the backing storage so StringMapSections
     * writes its own keys.
     */
    private StringMapSections mapStorage = new StringMapSections();
    private final FyiIntroManager fyiIntro = new FyiIntroManager();
    private final OrderedCdSections orderedCdSections = new OrderedCdSections();
    private final ComboWebAppSettings comboWebAppSettings = new ComboWebAppSettings();

    @Override
    public void setStringMap(Map<String, String> stringMap) {
        mapStorage.setMap(getStorage(), stringMap);
    }

    @Override
    public Map<String, String> getStringMap() {
        return mapStorage.getMap();
    }

    @Override
    public void setStringMapB(Map<String, String> stringMap) {
        mapStorage.setMapB(getStorage(), stringMap);
    }

    @Override
    public Map<String, String> getStringMapB() {
        return mapStorage.getMapB();
    }

    @Override
    public void setStringMapSection(String section, Map<String, String> sectionMap) {
        mapStorage.setSection(getStorage(), section, sectionMap);
    }

    @Override
    public Map<String, String> getStringMapSection(String section) {
        return mapStorage.getSection(section);
    }

    @Override
    public int getExerciseSelectedFilterIndex() {
        return storage.getInt("OPTION_EXERCISE_SELECTED_FILTER_INDEX", 0);
    }

    @Override
    public void setExerciseSelectedFilterIndex(int index) {
        storage.put("OPTION_EXERCISE_SELECTED_FILTER_INDEX", index);
    }

    @Override
    public void setExerciseExpiringInDays(int days) {
        storage.put("OPTION_EXERCISE_EXPIRING_IN_DAYS", days);
    }

    @Override
    public int getExerciseExpiringInDays() {
        return storage.getInt("OPTION_EXERCISE_EXPIRING_IN_DAYS", 10);
    }

    @Override
    public String getExerciseExpiringDaysArray() {
        // Default text when unset is "10;20".
        return storage.getString("OPTION_EXERCISE_EXPIRING_DAYS_ARRAY", "10;20");
    }

    @Override
    public void setExerciseExpiringDaysArray(String arrayValue) {
        storage.put("OPTION_EXERCISE_EXPIRING_DAYS_ARRAY", arrayValue);
    }

    @Override
    public boolean isOrderWheelAdShown() {
        String value = getOrderWheelAd();
        // Missing or empty means shown; otherwise any text other than "true", ignoring case, means
        // hidden.
        return Logger.isEmpty(value) ? true : Boolean.parseBoolean(value);
    }

    @Override
    public void resetOrderWheelAd() {
        // Stores "false", so isOrderWheelAdShown returns false afterwards.
        setOrderWheelAd(Boolean.FALSE);
    }

    @Override
    public String getOrderWheelAd() {
        return storage.getString("show_order_wheel_ad");
    }

    @Override
    public void setOrderWheelAd(Boolean value) {
        // A null value is passed to put as null.
        storage.put("show_order_wheel_ad", value != null ? value.toString() : null);
    }

    @Override
    public Map<PersistentPageType, Boolean> getOrderedCdSections() {
        return orderedCdSections.getSections();
    }

    @Override
    public void setOrderedCdSections(Map<PersistentPageType, Boolean> sections) {
        // This setter updates memory and schedules a save; the A and B setters below only update
        // memory, and their changes are written by the next saveOrderedCdSections.
        orderedCdSections.setSections(sections);
        saveOrderedCdSections();
    }

    @Override
    public LinkedHashSet<String> getOrderedCdSectionsA() {
        return orderedCdSections.getSectionsA();
    }

    @Override
    public void setOrderedCdSectionsA(LinkedHashSet<String> sections) {
        orderedCdSections.setSectionsA(sections);
    }

    @Override
    public LinkedHashSet<String> getOrderedCdSectionsB() {
        return orderedCdSections.getSectionsB();
    }

    @Override
    public void setOrderedCdSectionsB(LinkedHashSet<String> sections) {
        orderedCdSections.setSectionsB(sections);
    }
}
