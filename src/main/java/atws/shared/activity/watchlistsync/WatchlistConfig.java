/*
 * Keeps the user's watchlist pages in step with one cloud file. Cloud XML is parsed into pages and
 * compared with local pages, and the two sides are merged within the page and row limits. The
 * local pages can also be uploaded, the cloud file deleted, and legacy pages moved into the
 * persistent store on first start. `diffWatchlists` sorts incoming pages into updated and new
 * `WatchlistSelection` objects, and `mergeWatchlists` then builds the final page list, with notes
 * for the user collected in an info list. Upload runs through `silentExport` and then
 * `exportToCloud`, and a successful upload clears the quotes dirty flag, which
 * `CloudDeleteCallback` sets again after a delete. All state lives in the persistent storage; the
 * class itself holds nothing beyond its eager singleton.
 */
package atws.shared.activity.watchlistsync;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import account2.AccountTypes;
import account2.Control;

import atws.shared.app.AppState;
import utils.FixGroup;
import utils.Logger;
import utils.MessageBuilder;

import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.quotes.QuotesPageTracker;
import atws.shared.dialog.DialogBuilder;
import atws.shared.resources.StringResources;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.ConfigStore;
import atws.shared.persistent.PersistentQuotesPage;
import atws.shared.persistent.ReminderType;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.resources.StringIds;
import atws.shared.services.ServiceLocator;

import com.connection.connect.Connection;

import contract.ContractId;

import data.contract.ContractDetails;
import data.session.SessionData;

import feed.events.cloud.CloudStorage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import login.ResponseSink;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class WatchlistConfig {

    /**
     * Created eagerly; with the private constructor, `instance()` is the only way to reach it.
     */
    private static final WatchlistConfig instance = new WatchlistConfig();

    private WatchlistConfig() {
    }

    public static WatchlistConfig instance() {
        return instance;
    }

    /**
     * The user's watchlist pages, as the persistent config holds them.
     */
    public Vector<PersistentQuotesPage> getPages() {
        // Resolved through `getPersistentConfig`, so when no user-specific storage exists these
        // are the shared store's pages.
        return getPersistentConfig().getPages();
    }

    /**
     * Builds a fresh SAX parser on each call and feeds the whole byte array to a new
     * `WatchlistXmlHandler`. Pages come back in document order. A parse failure propagates as an
     * exception rather than returning a partial list.
     */
    public static Vector<PersistentQuotesPage> parseWatchlists(byte[] contentBytes) throws IOException, ParserConfigurationException, SAXException {
        InputStream is = new ByteArrayInputStream(contentBytes);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // the handler matches elements by their local name
        factory.setNamespaceAware(true);
        SAXParser sp = factory.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // external entities are never resolved
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        WatchlistXmlHandler xmlHandler = new WatchlistXmlHandler();
        xr.setContentHandler(xmlHandler);
        xr.parse(new InputSource(is));

        return xmlHandler.getWatchlists();
    }

    /**
     * Pairs pages by name. Each incoming page whose name exists in `old` goes to `updatePages` as
     * a selection built for `mode`. Every other incoming page goes to `newPages` as a full
     * selection. Both output lists follow the order of `nov`, and both are appended to, not
     * cleared.
     */
    public static void diffWatchlists(int mode,
                                      Vector<PersistentQuotesPage> old,
                                      Vector<PersistentQuotesPage> nov,
                                      List<WatchlistSelection> updatePages,
                                      List<WatchlistSelection> newPages) {

        Map<String, PersistentQuotesPage> map = new LinkedHashMap<>(); // preserve order
        for (PersistentQuotesPage page : old) {
            // When `old` has two pages with the same name, the later one overwrites the earlier,
            // so only the last is compared.
            map.put(page.getName(), page);
        }
        for (PersistentQuotesPage pageNew : nov) {
            PersistentQuotesPage pageOld = map.get(pageNew.getName());
            if (pageOld != null) {
                updatePages.add(buildSelection(mode, pageOld, pageNew, getMaxContracts()));
            } else {
                newPages.add(toFullSelection(pageNew));
            }
        }
    }

    /**
     * A page with nothing on the local side: its selection is neither selected nor fixed. Only a
     * page longer than the row limit gets a range, with start at the limit and end at its size.
     * For example, with a limit of 50 and 60 rows, start is 50 and end is 60.
     */
    private static WatchlistSelection toFullSelection(PersistentQuotesPage pageNew) {
        WatchlistSelection newSelection = clampSelection(
                new WatchlistSelection(pageNew, false, false),
                0,
                pageNew.getQuotes().size(),
                getMaxContracts());
        return newSelection;
    }

    /**
     * Leaves the selection untouched unless the old plus new row counts exceed the limit. In that
     * case start becomes the free room left on the old side and end becomes the new count. For
     * example, old 30, new 40, limit 50 gives start 20 and end 40.
     */
    private static WatchlistSelection clampSelection(WatchlistSelection ws,
                                                     int quoteCountOld,
                                                     int quoteCountNew,
                                                     int quoteLimit) {
        if (quoteCountOld + quoteCountNew > quoteLimit) {
            ws.setStart(quoteLimit - quoteCountOld);
            ws.setEnd(quoteCountNew);
        }
        return ws;
    }

    private static WatchlistSelection buildSelection(final int mode, // APPEND or OVERWRITE
                                                     final PersistentQuotesPage pageOld,
                                                     final PersistentQuotesPage pageNew,
                                                     final int quoteLimit /* MAX_ROWS */) {
        WatchlistSelection ws;
        // In overwrite mode, the contents are only compared when the local row count matches the
        // incoming count capped at the limit. A page whose counts differ is treated as entirely
        // new and is never fixed.
        if (mode == StringIds.OVERWRITE && pageOld.getQuotes().size() != Math.min(pageNew.getQuotes().size(), quoteLimit)) {
            ws = toFullSelection(pageNew);
        } else if (mode == StringIds.APPEND) {
            // try to estimate if content changed
            int missingConids = countMissingConids(pageOld.getQuotes(), pageNew.getQuotes());
            // Fixed when the incoming page adds no keys, or when the local page is already at or
            // above the limit, so that nothing more could be appended.
            boolean isFixed = missingConids == 0 || pageOld.getQuotes().size() >= quoteLimit;
            ws = new WatchlistSelection(pageNew, false, isFixed);

            int quoteCountOld = pageOld.getQuotes().size();
            int quoteCountNew = pageNew.getQuotes().size();

            // Example with a limit of 50: the local page holds 50, and the new page has 53 rows, 3
            // of them with keys absent locally. Then start = 53 - 3 = 50 and end = 53.
            if (quoteCountOld == quoteLimit) {
                // -but if page was filled to limit, import just appended ones
                ws.setStart(quoteCountNew - missingConids);
                ws.setEnd(quoteCountNew);
            } else if (missingConids > 0 && (missingConids + quoteCountOld) > quoteLimit) {
                // +we preserving old content, but clamp new one
                ws.setStart(quoteLimit - quoteCountOld);
                ws.setEnd(quoteCountNew);
            }
        } else if (mode == StringIds.OVERWRITE) {
            // Reached only when the counts already match. The page is fixed when its first
            // `quoteLimit` keys match the local ones in the same order.
            boolean isFixed = isSameContent(pageOld, pageNew, quoteLimit);
            ws = new WatchlistSelection(pageNew, false, isFixed);
            ws = clampSelection(ws, 0, pageNew.getQuotes().size(), quoteLimit);
        } else {
            throw new IllegalArgumentException("Unsupported mode " + mode);
        }
        return ws;
    }

    /**
     * Counts the incoming rows whose key appears nowhere among the old rows, compared with
     * `Logger.equal`. An incoming key repeated twice is counted twice. Cost grows with the product
     * of the two sizes.
     */
    private static int countMissingConids(Vector<ContractDetails> oldQuotes, Vector<ContractDetails> newQuotes) {
        int result = 0;
        for (ContractDetails qd : newQuotes) {
            boolean isPresent = false;
            for (ContractDetails quote : oldQuotes) {
                if (Logger.equal(quote.getKey(), qd.getKey())) {
                    isPresent = true;
                    break;
                }
            }
            if (!isPresent) {
                result++;
            }
        }
        return result;
    }

    /**
     * `getDeviceType` returns the smartphone id here, so the export and delete paths in this class
     * use `phone.wlist`. Any id other than the three listed throws.
     */
    public static String getFileNameForDevice(int deviceType) {
        String result;
        if (deviceType == StringIds.DESKTOP) {
            result = "tws.wlist";
        } else if (deviceType == StringIds.SMARTPHONE) {
            result = "phone.wlist";
        } else if (deviceType == StringIds.TABLET) {
            result = "tablet.wlist";
        } else {
            throw new IllegalArgumentException("Unsupported device type resource id " + deviceType);
        }
        return result;
    }

    private static Control controller() {
        return Control.getInstance();
    }

    /**
     * Limit on the number of pages that `mergeWatchlists` keeps.
     */
    private static int getMaxPages() {
        return QuotesPageTracker.MAX_PAGES;
    }

    /**
     * Row limit per page; every clamp, truncation and comparison in this class uses it.
     */
    private static int getMaxContracts() {
        return QuotePage.MAX_ROWS;
    }

    /**
     * Serializes a copy of the stored pages and hands the bytes to the secure-session cloud store.
     * The callback gets exactly one outcome on each path: no user storage, a failure to build the
     * file, a missing session, an exception from `store`, or the task's error or success.
     */
    private static final void exportToCloud(final SyncCallback callback /* nullable */) {
        final ActivityTracker config = UserPersistentStorage.getInstance();
        if (config == null) {
            if (callback != null)
                callback.onFailure();
            return;
        }

        AccountTypes accountTypes = controller().getPortfolioCache();
        SessionData od = ServiceLocator.getAppController().getSessionData();
        ResponseSink resp = od != null ? od.getResponse() : null;

        // With no session response at all, the session counts as demo.
        boolean isDemo = resp == null || resp.isDemo();
        // Deleted pages stay in the upload only for a prod-like account in a demo or unknown
        // session; in every other case they are left out of the file.
        boolean removeDeleted = !(accountTypes.isProdLike() && isDemo);

        final ActivityTracker persistentStorage = config;
        // Copying into a new `Vector` lets the deleted pages be removed from the upload without
        // touching the stored list.
        Vector<PersistentQuotesPage> storable = new Vector<>(persistentStorage.getQuotePages());
        if (removeDeleted) {
            for (Iterator<PersistentQuotesPage> iterator = storable.iterator(); iterator.hasNext(); ) {
                PersistentQuotesPage page = iterator.next();
                if (page.isDeleted()) {
                    iterator.remove();
                }
            }
        }

        byte[] contentBytes;
        try {
            // Any exception while writing the file ends the export here, with a logged error and
            // `onFailure`.
            contentBytes = ConfigWriter.write(storable);
        } catch (Exception e) {
            Logger.error("Error generating config file content", e);
            if (callback != null)
                callback.onFailure();
            return;
        }

        CloudStorage.ProcessTask t = new CloudStorage.ProcessTask() {
            @Override
            public void onError(String errorMessage) {
                Logger.error("Silent watchlist export failed: " + errorMessage);
                if (callback != null)
                    callback.onFailure();
            }

            @Override
            protected void onProgress(int progress) {
            }

            @Override
            protected void process() {
                // The dirty flag is cleared only once the store reports completion, so a failed
                // upload leaves the pages dirty for the next `silentExport`.
                persistentStorage.clearQuotesDirty();
                Logger.info("Silent watchlist export completed", true);
                // Storage is looked up again instead of reusing `persistentStorage`, and the
                // timestamp update is skipped when no instance exists at that point.
                ActivityTracker config2 = UserPersistentStorage.getInstance();
                if (config2 != null) {
                    config2.touchWatchListChangeTimestamp();
                }
                if (callback != null)
                    callback.onSuccess();
            }
        };

        CloudStorage manager = controller().getSecureSession();
        if (manager != null) {
            try {
                String filename = getFileNameForDevice(getDeviceType());
                manager.store(filename, contentBytes, t);
            } catch (Exception e) {
                Logger.error("Can't sync to S3 Cloud", e);
                // Exceptions raised while starting the store call are routed into the same task
                // through `fail`.
                t.fail("Can't sync to S3 Cloud due:" + e.getMessage());
            }
        } else {
            t.fail("CloudStorageManager is null.");
        }
    }

    /**
     * Only forwards to `deleteCloudConfig`.
     */
    public static void a(ActivityTracker config) {
        deleteCloudConfig(config);
    }

    /**
     * Removes this device's cloud file; on success `CloudDeleteCallback` updates `config`. The
     * secure session is used without a null check here, so callers such as `migrateWatchlists`
     * check it first.
     */
    public static void deleteCloudConfig(ActivityTracker config) {
        Logger.info("Deleting Phone configuration from the cloud", true);
        CloudStorage manager = controller().getSecureSession();
        manager.delete(getFileNameForDevice(getDeviceType()), new CloudDeleteCallback(config));
    }

    /**
     * Uploads only when every condition holds: a secure session, user storage, quotes dirty for
     * the given `fractionalExport` flag, saving to cloud turned on, the app ready and online, and
     * an open dispatch connection. In every other case the callback, if given, gets `onFailure` at
     * once.
     */
    public static void silentExport(boolean fractionalExport, /*nullable*/ final SyncCallback callback) {
        boolean doUpload;

        ActivityTracker persistentStorage = UserPersistentStorage.getInstance();
        Connection conn = controller().getDispatchConnection();

        doUpload = controller().getSecureSession() != null && persistentStorage != null &&
                persistentStorage.isQuotesDirty(fractionalExport) &&
                persistentStorage.isSaveWatchlistToCloud() &&
                AppState.get().isReady() &&
                ServiceLocator.getAppController().isOnline() &&
                conn != null && conn.isOpen();

        if (doUpload) {
            Logger.info("Starting user quote storage silent export", true);
            exportToCloud(callback);
        } else {
            if (callback != null)
                callback.onFailure();
        }
    }

    /**
     * Builds the final page list. Synchronized pages come first, in their own order. Cloud pages
     * that share a name with one of them replace it with the merged result for `importMode`.
     * Deleted pages are then dropped, and pages from `currentlyImported` with unseen names are
     * appended until the page limit. Messages for truncated rows or skipped pages go into
     * `infoBox`.
     */
    public static Vector<PersistentQuotesPage> mergeWatchlists(Vector<PersistentQuotesPage> synchronizedPages,
                                                               Vector<PersistentQuotesPage> cloudPages,
                                                               Vector<PersistentQuotesPage> currentlyImported,
                                                               int importMode,
                                                               final List<String> infoBox) {
        // put in order
        Map<String, PersistentQuotesPage> map = new LinkedHashMap<>(synchronizedPages.size() + cloudPages.size() + currentlyImported.size());
        // synchronizedPages should go first
        for (PersistentQuotesPage page : synchronizedPages) {
            map.put(page.getName(), page);
        }

        for (PersistentQuotesPage syncPageValue : cloudPages) {
            String key = syncPageValue.getName();
            // An unknown `importMode` throws only when at least one cloud page matches by name.
            if (map.containsKey(key)) {
                if (importMode == StringIds.APPEND) {
                    map.put(key, appendPages(map.get(key), syncPageValue, infoBox));
                } else if (importMode == StringIds.OVERWRITE) {
                    map.put(key, overwritePages(map.get(key), syncPageValue, infoBox));
                } else {
                    throw new IllegalArgumentException("Unsupported mode " + importMode);
                }
            } else {
                // A cloud page with no synchronized counterpart is only logged and does not appear
                // in the result.
                Logger.warn("Synchronized page " + key + " is not present in map");
            }
        }

        // The list is built from the map values, and the deleted pages are removed from the list
        // only. The name check below still sees the names of deleted pages.
        Vector<PersistentQuotesPage> mergedValues = new Vector<>(map.values());
        for (Iterator<PersistentQuotesPage> iterator = mergedValues.iterator(); iterator.hasNext(); ) {
            PersistentQuotesPage page = iterator.next();
            if (page.isDeleted()) {
                iterator.remove();
            }
        }

        for (PersistentQuotesPage storedPageValue : currentlyImported) {
            // An imported page whose name matches any page already in the map, deleted or not, is
            // skipped with a warning.
            if (map.containsKey(storedPageValue.getName())) {
                Logger.warn("Imported key " + storedPageValue.getName() + " already present in map");
            } else {
                // The limit is checked against the list after deletions. For example, with a limit
                // of 10 and 9 merged pages, one imported page is added and every later one is
                // reported as skipped.
                if (mergedValues.size() < getMaxPages()) {
                    mergedValues.add(truncateToLimit(storedPageValue, infoBox));
                } else {
                    infoBox.add(StringResources.get(StringIds.SKIPPED_PAGES_INFO, storedPageValue.getName()));
                }
            }
        }

        return mergedValues;
    }

    /**
     * Returns the page itself when it fits. Otherwise it reports "limit of total" and returns a
     * new page holding the first rows up to the limit; any other state of the original page is not
     * carried over.
     */
    private static PersistentQuotesPage truncateToLimit(PersistentQuotesPage page, List<String> infoBox) {
        if (page.getQuotes().size() > getMaxContracts()) {
            infoBox.add(truncatedContractsMessage(page, getMaxContracts(), page.getQuotes().size()));

            Vector<ContractDetails> truncated = new Vector<>();
            for (int i = 0; i < getMaxContracts(); i++) {
                truncated.add(page.getQuotes().get(i));
            }
            page = createWatchlist(page.getName(), truncated);
        }
        return page;
    }

    /**
     * Keeps every local row in its order, local duplicates collapsed by key. Incoming rows with
     * unseen keys are appended while the map is under the row limit. If the local page is already
     * over the limit it is kept whole and nothing is appended.
     */
    private static PersistentQuotesPage appendPages(PersistentQuotesPage oldPage,
                                                    PersistentQuotesPage newPage,
                                                    final List<String> infoBox) {
        // put in order
        Map<String, ContractDetails> map = new LinkedHashMap<>();
        for (ContractDetails quote : oldPage.getQuotes()) {
            map.put(quote.getKey(), quote);
        }
        int skipped = 0;
        int appended = 0;
        for (ContractDetails quote : newPage.getQuotes()) {
            if (!map.containsKey(quote.getKey())) {
                // Example with a limit of 50: 45 local rows and 10 incoming new keys give 5
                // appended and 5 skipped. The message below then reports 5 of 10.
                if (map.size() < getMaxContracts()) {
                    map.put(quote.getKey(), quote);
                    appended++;
                } else {
                    skipped++;
                }
            }
        }
        if (skipped > 0) {
            infoBox.add(truncatedContractsMessage(newPage, appended, newPage.getQuotes().size()));
        }

        PersistentQuotesPage resultPage = createWatchlist(newPage.getName(), new Vector<>(map.values()));
        return resultPage;
    }

    /**
     * The result takes its order and key set from the incoming page, capped at the row limit. For
     * keys that also exist locally, the local `ContractDetails` object replaces the incoming one.
     */
    private static PersistentQuotesPage overwritePages(PersistentQuotesPage oldPage,
                                                       PersistentQuotesPage newPage,
                                                       final List<String> infoBox) {
        // put in order
        Map<String, ContractDetails> map = new LinkedHashMap<>();
        int skipped = 0;
        for (ContractDetails quote : newPage.getQuotes()) {
            // The cap is tested before the duplicate check. Once the map is full, every further
            // row counts as skipped, even one repeating a key that is already kept.
            if (map.size() < getMaxContracts()) {
                if (map.containsKey(quote.getKey())) {
                    Logger.warn("New page " + newPage.getName() + " contains multiple entries with same conidex " + quote.getKey());
                }
                // A repeated key keeps its first position in the map while its value is replaced
                // by the later row.
                map.put(quote.getKey(), quote);
            } else {
                skipped++;
            }
        }
        // overwrite existing stuff with current data
        for (ContractDetails quote : oldPage.getQuotes()) {
            if (map.containsKey(quote.getKey())) {
                map.put(quote.getKey(), quote);
            }
        }
        if (skipped > 0) {
            // Reported as incoming total minus skipped. For example, 60 incoming rows under a
            // limit of 50 report 50 of 60.
            infoBox.add(truncatedContractsMessage(newPage, newPage.getQuotes().size() - skipped, newPage.getQuotes().size()));
        }
        PersistentQuotesPage resultPage = createWatchlist(oldPage.getName(), new Vector<>(map.values()));
        return resultPage;
    }

    /**
     * Every merged or truncated page is built here as a new page with both `QuotePage` flags
     * false, so flags of the source page are not copied.
     */
    private static PersistentQuotesPage createWatchlist(String name, Vector<ContractDetails> quotes) {
        PersistentQuotesPage resultPage = new PersistentQuotesPage(new QuotePage(name, false, false));
        resultPage.setQuotes(quotes);
        return resultPage;
    }

    /**
     * Fills the page name, kept count and total count, in that order, into the truncation resource
     * string.
     */
    private static String truncatedContractsMessage(PersistentQuotesPage page, int persisted, int total) {
        return StringResources.get(StringIds.TRUNCATED_CONTRACTS_INFO,
                page.getName(),
                Integer.toString(persisted),
                Integer.toString(total));
    }

    /**
     * Names from the user group come first, then those from the account-management group. A null
     * group adds nothing.
     */
    public static List<String> getSelectedNames(WatchlistGroup userPersonalizedGroup,
                                                WatchlistGroup accountManagementGroup) {

        List<String> newNames = new ArrayList<>();
        addSelectedNames(userPersonalizedGroup, newNames);
        addSelectedNames(accountManagementGroup, newNames);
        return newNames;
    }

    private static void addSelectedNames(WatchlistGroup g, List<String> newNames) {
        if (g != null) {
            for (WatchlistSelection ws : g.getSelections()) {
                if (ws.isSelected()) {
                    newNames.add(ws.getPage().getName());
                }
            }
        }
    }

    /**
     * Returns a flag array parallel to `wlSelections`, true for fixed selections and for those
     * whose page name is listed. When `flaggedNames` is null, every flag is false, fixed ones
     * included.
     */
    public static boolean[] getSelectionFlags(List<String> flaggedNames, List<WatchlistSelection> wlSelections) {
        boolean[] res = new boolean[wlSelections.size()];
        if (flaggedNames != null) {
            for (int i = 0; i < wlSelections.size(); i++) {
                WatchlistSelection ws = wlSelections.get(i);
                if (ws.isFixed() || flaggedNames.contains(ws.getPage().getName())) {
                    res[i] = true;
                }
            }
        }
        return res;
    }

    /**
     * Collects selected pages from `g1` and then `g2`, fixed ones included;
     * `addSelectedWatchlists` skips a null group.
     */
    public static Vector<PersistentQuotesPage> getSelectedWatchlists(WatchlistGroup g1, WatchlistGroup g2) {
        Vector<PersistentQuotesPage> result = new Vector<>();
        addSelectedWatchlists(g1, result, false);
        addSelectedWatchlists(g2, result, false);
        return result;
    }

    /**
     * Only selected pages are added. With onlyNew true, fixed ones are left out as well.
     */
    public static void addSelectedWatchlists(WatchlistGroup g, Vector<PersistentQuotesPage> result, boolean onlyNew) {
        if (g != null) {
            for (WatchlistSelection ws : g.getSelections()) {
                if (ws.isSelected() && (!onlyNew || !ws.isFixed())) {
                    result.add(ws.getPage());
                }
            }
        }
    }

    /**
     * Falls back to the shared storage from `ServiceLocator` when no user-specific instance
     * exists.
     */
    public static ConfigStore getPersistentConfig() {
        ConfigStore config = UserPersistentStorage.getInstance();
        if (config == null) {
            config = ServiceLocator.getPersistentStorage();
        }
        return config;
    }

    @SuppressWarnings("ConstantConditions")
    private static boolean isLegacyMigrationDisabled() {
        return true;
    }

    public static void migrateWatchlists() {
        ConfigStore storage = getPersistentConfig();
        if (storage.isEnabled() && !isLegacyMigrationDisabled()) {
            if (!storage.isInitialized()) {
                UserPersistentStorage.reset();
            }
        }

        // Read again after the reset above, so the checks below see the storage that is current
        // now.
        final ConfigStore store = getPersistentConfig();
        // First initialization: legacy pages from the shared storage and the pages parsed from the
        // controller's host-name string are combined, saved, and the store is marked initialized
        // once saving completes.
        if (!store.isInitialized() && !store.isInitializedFromCloud()) {
            Vector<PersistentQuotesPage> legacy = ServiceLocator.getPersistentStorage().getQuotePages();
            Vector<PersistentQuotesPage> copiedLegacy = null;
            // Legacy pages are copied only when the user-specific store is enabled; otherwise
            // `copiedLegacy` stays null and only the parsed pages are saved.
            if (store.isEnabled()) {
                Vector<PersistentQuotesPage> newBlank = PersistentQuotesPage.copyPages(legacy);
                copiedLegacy = PersistentQuotesPage.toStorable(newBlank);
            }

            String wlist = controller().getHostName();
            Vector<PersistentQuotesPage> newPages = parseQuoteList(wlist);

            Runnable onDone = new Runnable() {
                @Override
                public void run() {
                    store.markInitialized();
                }
            };

            // Non-empty legacy pages win over the parsed ones; `mergeDuplicateNames` only uses the
            // parsed pages to mark matching legacy pages as synced.
            Vector<PersistentQuotesPage> target = mergeDuplicateNames(copiedLegacy, newPages);
            store.saveQuotePages2(target, onDone);

            if (store.isEnabled()) {
                AppPersistentSettings.instance.markConfigMigrated();
                Logger.info("User watchlists config migrated to specific file", true);
            } else {
                Logger.info("Watchlists SHARED config initialized", true);
            }
        } else if (store.isEnabled()) {
            // user storage is initialized
            ActivityTracker config = UserPersistentStorage.getInstance();

            // An already-initialized user store deletes its cloud file when deletion was requested
            // and cloud saving is off. The secure-session check also keeps the unguarded call in
            // `deleteCloudConfig` from seeing a null session.
            if (controller().getSecureSession() != null && config.isDeleteCloudFile() && !config.isSaveWatchlistToCloud()) {
                deleteCloudConfig(config);
            }
        }
    }

    /**
     * Edits the legacy pages in place and returns that same vector, or returns `newPages` when
     * there are no legacy pages.
     */
    private static Vector<PersistentQuotesPage> mergeDuplicateNames(Vector<PersistentQuotesPage> legacy, Vector<PersistentQuotesPage> newPages) {
        Vector<PersistentQuotesPage> toSave;
        if (legacy != null && !legacy.isEmpty()) {
            Set<String> names = new HashSet<>(legacy.size());
            Map<String, PersistentQuotesPage> loaded = new HashMap<>();
            for (PersistentQuotesPage page : newPages) {
                loaded.put(page.getName(), page);
            }
            for (PersistentQuotesPage page : legacy) {
                String name = page.getName();
                String newName = name;
                // Adds a numbered suffix until the name is unused. For example, three pages named
                // "A" become "A", "A (1)" and "A (2)". Only names already processed count, so a
                // later page already named "A (1)" becomes "A (1) (1)".
                for (int i = 1; names.contains(newName); i++) {
                    newName = name + " (" + i + ")";
                }
                if (!Logger.equal(name, newName)) {
                    page.setName(newName);
                    page.setDirty(true);
                } else {
                    // An unrenamed page is marked synced when the parsed page of the same name has
                    // the same keys in the same order, with no row limit. A renamed page is marked
                    // dirty instead.
                    PersistentQuotesPage fromServer = loaded.get(page.getName());
                    if (fromServer != null && isSameContent(page, fromServer, null)) {
                        page.setSynced(true);
                    }
                }
                names.add(newName);
            }
            toSave = legacy;
        } else {
            toSave = newPages;
        }
        return toSave;
    }

    /**
     * Splits the string at ";" into lists and each list at "," into fields. The first field gives
     * the page name and the rest are contract ids. Every page built here is marked synced, and a
     * null string gives an empty result.
     */
    private static Vector<PersistentQuotesPage> parseQuoteList(String wlist) {
        Vector<PersistentQuotesPage> result = new Vector<>();
        if (wlist != null) {
            FixGroup wlists = MessageBuilder.split(wlist, ";");
            for (int i = 0; i < wlists.size(); i++) {
                FixGroup quotes = MessageBuilder.split(wlists.get(i), ",");
                String name = quotes.getString(0);
                // The first character of the first field is dropped, so a first field "XTech"
                // names the page "Tech".
                QuotePage page = new QuotePage(name.substring(1), false, false);
                for (int j = 1; j < quotes.size(); j++) {
                    String conid = quotes.getString(j);
                    page.addQuote(new ContractDetails(new ContractId(conid)));
                }
                PersistentQuotesPage persistentPage = new PersistentQuotesPage(page);
                persistentPage.setSynced(true);
                result.add(persistentPage);
            }
        }
        return result;
    }

    /**
     * This build always reports a smartphone, which fixes the cloud file name used by export and
     * delete.
     */
    public static int getDeviceType() {
        return StringIds.SMARTPHONE;
    }

    /**
     * Shows the import-and-sync prompt and returns it. The positive button opens the activity
     * class from the provider. When `requestCode` is 52, the dialog uses the new-feature body and
     * the try-it label, and "no thanks" turns the sync reminder off. Otherwise "remind me" turns
     * the reminder on.
     */
    public static Dialog createImportDialog(final Activity activity, int requestCode) {
        final boolean isReminder = 52 == requestCode;
        int watchlistImportAndSyncBody = isReminder
                ? StringIds.WATCHLIST_IMPORT_AND_SYNC_NEW_FEATURE_BODY
                : StringIds.WATCHLIST_IMPORT_AND_SYNC_BODY;
        int somethingNeutral = isReminder
                ? StringIds.TRY_IT
                : StringIds.YES;
        final DialogBuilder builder = new DialogBuilder(
                activity,
                requestCode,
                false,
                false,
                StringResources.get(StringIds.WATCHLIST_IMPORT));
        builder.setMessage(StringResources.get(watchlistImportAndSyncBody));
        builder.setPositiveButton(StringResources.get(somethingNeutral), new Runnable() {
            @Override
            public void run() {
                builder.dismiss();
                activity.startActivity(new Intent(activity, ServiceLocator.getActivityClassProvider().getActivityClass()));
            }
        });
        builder.setNegativeButton(StringResources.get(StringIds.NO_THANKS), new Runnable() {
            @Override
            public void run() {
                builder.dismiss();
                if (isReminder) {
                    ReminderType.SYNC_WATCHLIST_REMIND.disable();
                }
            }
        });
        builder.setNeutralButton(StringResources.get(StringIds.REMIND_ME), new Runnable() {
            @Override
            public void run() {
                builder.dismiss();
                if (!isReminder) {
                    ReminderType.SYNC_WATCHLIST_REMIND.enable();
                }
            }
        });
        builder.show();
        return builder;
    }

    /**
     * Two null pages are equal, and one null page differs. Otherwise both counts are capped by
     * `sizeLimit` when it is given, and the pages match only when the capped counts are equal and
     * every key matches at the same index. The same keys in a different order do not match.
     */
    private static boolean isSameContent(PersistentQuotesPage page1, PersistentQuotesPage page2, Integer sizeLimit) {
        boolean result;
        if (page1 == null && page2 == null) {
            result = true;
        } else if (page1 == null || page2 == null) {
            result = false;
        } else {
            Vector<ContractDetails> oldQuotes = page1.getQuotes();
            Vector<ContractDetails> quotes = page2.getQuotes();
            int s1 = oldQuotes.size();
            int s2 = quotes.size();
            // Example with a limit of 50: 60 rows against 55 rows compare as 50 against 50, so
            // only the first 50 keys of each are checked.
            if (sizeLimit != null) {
                s1 = Math.min(sizeLimit, s1);
                s2 = Math.min(sizeLimit, s2);
            }
            if (s1 == s2) {
                result = true;
                for (int i = 0; i < s1; i++) {
                    ContractDetails oldQuote = oldQuotes.get(i);
                    ContractDetails quote = quotes.get(i);
                    if (!Logger.equal(oldQuote.getKey(), quote.getKey())) {
                        result = false;
                        break;
                    }
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Completion task for `deleteCloudConfig`. On success the pending-delete flag is cleared and
     * the quotes are marked dirty, which is one of the conditions `silentExport` checks before
     * uploading again. On error nothing changes, so the delete flag stays set and
     * `migrateWatchlists` can request the delete again.
     */
    private static class CloudDeleteCallback extends CloudStorage.DownloadTask {

        private final ActivityTracker config;

        private CloudDeleteCallback(ActivityTracker config) {
            this.config = config;
        }

        @Override
        protected void execute() {
            Logger.info("Phone configuration deleted from the cloud", true);
            config.setDeleteCloudFile(false);
            if (!config.isQuotesDirty(false)) {
                config.markQuotesDirty();
            }
        }

        @Override
        protected void onProgress(int percents) {
            /* do nothing */
        }

        @Override
        public void onError(String errorMessage) {
            /* do nothing */
        }
    }
}
