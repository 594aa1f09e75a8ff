package atws.shared.persistent;

import android.app.Activity;
import android.support.v4.app.Fragment;

import atws.shared.bulletin.LastReadBulletin;
import atws.shared.fyiintro.FyiIntroDescriptor;

import contract.SecType;
import data.contract.ContractDetails;

import settings.SettingsMap;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The logged in user's settings: watchlist pages, layouts, messages, FYI intros, GCM registration and the screens' own
 * choices (UserPersistentStorage).
 */
public interface ActivityTracker extends UserSettings, ConfigStore {
    Vector<PersistentQuotesPage> getQuotePages();

    LastReadBulletin getLastReadBulletin();

    SettingsMap getMessages();

    String getAllocationGroupsExpandState();

    String getAllocationGroupsSecondaryExpandState();

    void setAllocationGroupsExpandState(String value);

    void setAllocationGroupsSecondaryExpandState(String value);

    void saveMessages();

    void clearMessages();

    void saveLayouts();

    void setNavExpansion(int id, boolean create);

    boolean isNavExpanded(int id);

    void saveComboWebAppSettings();

    ComboWebAppSettings getComboWebAppSettings();

    /**
     * Records the screen the user is on (the one a restoring start opens again).
     */
    void track(Class<?> activityClass);

    /**
     * The screen last recorded; null when none was or its class is gone.
     */
    Class getLastActivity();

    /**
     * Forgets the screen last recorded: the start has opened it again (or opened another).
     */
    void resetLastActivity();

    void saveOrderedCdSections();

    void setFyiIntroItems(List<FyiIntroDescriptor> fyiIntroDescriptors);

    void saveFyiIntro(List<FyiIntroDescriptor> fyiIntroDescriptors);

    void saveQuotePages2(Vector<PersistentQuotesPage> items, Runnable callback);

    void setLastReadBulletin(LastReadBulletin lastReadBulletin);

    boolean hasImported();

    void markImported();

    boolean isSaveWatchlistToCloud();

    /**
     * The settings screen's names of the cloud and exchange switches: e/a save the watchlists to the cloud, c the
     * deletion of the cloud file (its opposite), O/n show the consolidated exchange.
     */
    default boolean e() {
        return isSaveWatchlistToCloud();
    }

    default void a(boolean saveWatchlistToCloud) {
        setSaveWatchlistToCloud(saveWatchlistToCloud);
    }

    default void c(boolean deleteCloudFile) {
        setDeleteCloudFile(deleteCloudFile);
    }

    default boolean O() {
        return isShowConsolidatedExchange();
    }

    default void n(Boolean showConsolidatedExchange) {
        setShowConsolidatedExchange(showConsolidatedExchange);
    }

    void setSaveWatchlistToCloud(boolean saveWatchlistToCloud);

    void setPrevImportedPages(List<String> prevImported);

    List<String> getPrevImportedPages();

    boolean isQuotesDirty(boolean isVeryFreshImport);

    void clearQuotesDirty();

    void markQuotesDirty();

    ContractDetails getQuote(String key);

    void clearQuotes();

    /**
     * The user's quotes kept in memory are forgotten.
     */
    @Override
    default void clearState() {
        clearQuotes();
    }

    int getQuotePageIndex();

    void setQuotePageIndex(int index);

    boolean isInitialized();

    boolean isInitializedFromCloud();

    void markInitialized();

    boolean isDeleteCloudFile();

    void setDeleteCloudFile(boolean deleteCloudFile);

    Class getLastActiveActivity();

    void setLastActiveActivity(Class<? extends Activity> activity);

    Class getLastActiveFragment();

    void setLastActiveFragment(Class<? extends Fragment> activity);

    String getGcmRegistrationId();

    String getGcmSenderId();

    void setCloudScanners(String serialized);

    String getCloudScanners();

    boolean isPositionColumnEnabled();

    boolean isComboPositionsEnabled();

    void setComboPositionsEnabled(boolean enabled);

    void setComboPositionsEnabledIfUnset(boolean enabled);

    boolean isDisplayCashRows();

    void setDisplayCashRows(boolean displayCashRows);

    boolean isOrdAnymdSeen();

    void setOrdAnymdSeen(boolean value);

    boolean isPaperAccountNoLongerPreviewAccepted();

    void setPaperAccountNoLongerPreviewAccepted(boolean value);

    /**
     * The paper account's preview notice was accepted (the alerts' paper trading dialog).
     */
    @Override
    default void setPreviewNoticeAccepted(boolean accepted) {
        setPaperAccountNoLongerPreviewAccepted(accepted);
    }

    boolean isPushNotificationsEnabled();

    void setPushNotificationsEnabled(boolean pushNotificationsEnabled);

    void setPaperUserLoggedInAsApplicant(boolean b);

    void touchWatchListChangeTimestamp();

    boolean isUserState();

    void clearUserState();

    boolean hasIbbotUserState();

    void decrementIbbotUserState();

    /**
     * A new user to IBot: its user state is still there (IBBotBridge reports it once).
     */
    default boolean isNewUser() {
        return hasIbbotUserState();
    }

    default void clearNewUser() {
        decrementIbbotUserState();
    }

    boolean isAllowAutoDelayed();

    void setAllowAutoDelayed(boolean allowAutoDelayed);

    void setScannerMsgSeen(boolean scannerMsgSeen);

    boolean isScannerMsgSeen();

    boolean isFaFirstOrderTransmit();

    void setFaFirstOrderTransmit(boolean value);

    void updateFaFirstOrderTransmit();

    void setShowConsolidatedExchange(boolean value);

    boolean isShowConsolidatedExchange();

    void setChartZoom(float zoom);

    float getChartZoom();

    boolean containsSearchFilter(SecType type);

    void setSearchFilter(SecType type, boolean set);

    String getSearchFilter();

    void setStringMap(Map<String, String> stringMap);

    Map<String, String> getStringMap();

    void setStringMapB(Map<String, String> stringMap);

    Map<String, String> getStringMapB();

    void setStringMapSection(String section, Map<String, String> sectionMap);

    Map<String, String> getStringMapSection(String section);

    int getExerciseSelectedFilterIndex();

    void setExerciseSelectedFilterIndex(int index);

    void setExerciseExpiringInDays(int days);

    int getExerciseExpiringInDays();

    String getExerciseExpiringDaysArray();

    void setExerciseExpiringDaysArray(String arrayValue);

    boolean isOrderWheelAdShown();

    @Override
    default boolean showWheelAd() {
        return isOrderWheelAdShown();
    }

    void resetOrderWheelAd();

    /**
     * The order wheel (swift order) screen started: its ad is not shown any more (the contract details' banner is
     * dismissed for good once that screen opens).
     */
    default void onActivityStarted() {
        resetOrderWheelAd();
    }

    String getOrderWheelAd();

    void setOrderWheelAd(Boolean value);

    Map<PersistentPageType, Boolean> getOrderedCdSections();

    void setOrderedCdSections(Map<PersistentPageType, Boolean> sections);

    /**
     * The preferences web app pages keep in the user's storage.
     */
    PreferenceStore preferences();

    /**
     * Writes what was stored to disk now.
     */
    void save();

    /**
     * The user's storage is in use (a user logged in).
     */
    default boolean isActive() {
        return true;
    }

    /**
     * The contract details sections in the user's order, each with whether it is shown.
     */
    default Map<PersistentPageType, Boolean> getSavedSections() {
        return getOrderedCdSections();
    }

    default void saveSections(Map<PersistentPageType, Boolean> sections) {
        setOrderedCdSections(sections);
    }

    LinkedHashSet<String> getOrderedCdSectionsA();

    void setOrderedCdSectionsA(LinkedHashSet<String> sections);

    LinkedHashSet<String> getOrderedCdSectionsB();

    void setOrderedCdSectionsB(LinkedHashSet<String> sections);
}
