/*
 * Keeps the account's allowed features as a 64-bit mask parsed from the server's decimal string,
 * and answers each feature query by testing bits of that mask. loadFeatures replaces the whole
 * mask and marks it loaded. resetFeatures keeps only HOT_BACKUP and marks it unloaded, and
 * enableFeature or disableFeature flip one bit in between. Several queries consult a static
 * Boolean override or a ConfigFlag before the bit, and a few answer from Control, AppState or a
 * ConfigFlag alone. The overrides and connected are static, so every instance shares them and
 * resets leave them as they are.
 */
package account2;

import atws.shared.app.AppState;
import utils.ConfigFlag;
import utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeatureFlags {
    /**
     * Each override stays null until its setter runs. Null lets the query follow the server bit,
     * while a stored true or false replaces the bit outright. None of the setters writes null
     * back, so once set an override holds across resetFeatures and loadFeatures for every
     * instance.
     */
    private static Boolean fyiOverride;
    private static Boolean partitionPortfolioOverride;
    private static Boolean closeAllOverride;
    private static Boolean orderPresetsOverride;
    private static Boolean showExchangesOverride;
    private static Boolean ratingSolicitationOverride;
    private static Boolean searchByCompanyNameOverride;
    /**
     * Each constant is a distinct power of two below 2^63, so it fits a positive long and any set
     * of them combines in one mask. Some powers are skipped, such as 2^23, 2^31, 2^32 and 2^35.
     * RESERVED holds 128 with an empty name; declaration order has no effect on the bits.
     */
    public static final FeatureBit HOT_BACKUP = new FeatureBit(1L, "HOT_BACKUP");
    public static final FeatureBit READ_ONLY_ACCESS = new FeatureBit(2L, "READ_ONLY_ACCESS");
    public static final FeatureBit ALLOW_HALTED = new FeatureBit(4L, "ALLOW_HALTED");
    public static final FeatureBit ALLOW_CLOUD = new FeatureBit(8L, "ALLOW_CLOUD");
    public static final FeatureBit ALLOW_SOCKET_DROP_ON_INACTIVITY = new FeatureBit(16L, "ALLOW_SOCKET_DROP_ON_INACTIVITY");
    public static final FeatureBit ALLOW_MOBILE_TRADING_ASSISTANT = new FeatureBit(32L, "ALLOW_MOBILE_TRADING_ASSISTANT");
    public static final FeatureBit RESERVED = new FeatureBit(128L, "");
    public static final FeatureBit ALLOW_NEWS = new FeatureBit(64L, "ALLOW_NEWS");
    public static final FeatureBit ALLOW_STUDY_CONFIG = new FeatureBit(256L, "ALLOW_STUDY_CONFIG");
    public static final FeatureBit ALLOW_ABOUT_LINKS = new FeatureBit(512L, "ALLOW_ABOUT_LINKS");
    public static final FeatureBit ALLOW_SHOW_LAST_KNOWN_QUOTE = new FeatureBit(1024L, "ALLOW_SHOW_LAST_KNOWN_QUOTE");
    public static final FeatureBit ALLOW_FX_PRECISION = new FeatureBit(2048L, "ALLOW_FX_PRECISION");
    public static final FeatureBit ALLOW_PDF = new FeatureBit(4096L, "ALLOW_PDF");
    public static final FeatureBit ALLOW_ACCOUNT_DAILY_PNL = new FeatureBit(8192L, "ALLOW_ACCOUNT_DAILY_PNL");
    public static final FeatureBit ALLOW_REALTIME_CHARTS = new FeatureBit(16384L, "ALLOW_REALTIME_CHARTS");
    public static final FeatureBit ALLOW_CHECK_MARGIN = new FeatureBit(32768L, "ALLOW_CHECK_MARGIN");
    public static final FeatureBit ALLOW_RESEARCH = new FeatureBit(65536L, "ALLOW_RESEARCH");
    public static final FeatureBit ALLOW_SHA1_READ_ONLY = new FeatureBit(131072L, "ALLOW_SHA1_READ_ONLY");
    public static final FeatureBit ALLOW_FYI = new FeatureBit(262144L, "ALLOW_FYI");
    @Deprecated
    public static final FeatureBit ALLOW_AUTO_DELAYED = new FeatureBit(524288L, "ALLOW_AUTO_DELAYED");
    public static final FeatureBit ALLOW_REPEATABLE_CUSHION_ALERTS = new FeatureBit(1048576L, "ALLOW_REPEATABLE_CUSHION_ALERTS");
    public static final FeatureBit ALLOW_FX_PRECISE_ORDERS = new FeatureBit(2097152L, "ALLOW_FX_PRECISE_ORDERS");
    public static final FeatureBit ALLOW_CONTRACT_PNL = new FeatureBit(4194304L, "ALLOW_CONTRACT_PNL");
    public static final FeatureBit ALLOW_PARTITION_PORTFOLIO = new FeatureBit(16777216L, "ALLOW_PARTITION_PORTFOLIO");
    public static final FeatureBit APPLICANT = new FeatureBit(33554432L, "APPLICANT");
    public static final FeatureBit ORDANYMD = new FeatureBit(67108864L, "ORDANYMD");
    public static final FeatureBit ALLOW_RO = new FeatureBit(134217728L, "ALLOW_RO");
    public static final FeatureBit MD_FINISHAPP = new FeatureBit(268435456L, "MD_FINISHAPP");
    public static final FeatureBit MCSCAN = new FeatureBit(536870912L, "MCSCAN");
    public static final FeatureBit ALLOW_COMBO_POSITIONS = new FeatureBit(1073741824L, "ALLOW_COMBO_POSITIONS");
    public static final FeatureBit ALLOW_FA = new FeatureBit(8589934592L, "ALLOW_FA");
    public static final FeatureBit ALLOW_CLOSEALL = new FeatureBit(17179869184L, "ALLOW_CLOSEALL");
    public static final FeatureBit ALLOW_FUTURES_DISAMBIGUATION = new FeatureBit(68719476736L, "ALLOW_FUTURES_DISAMBIGUATION");
    public static final FeatureBit ALLOW_ROLLING_PNL = new FeatureBit(137438953472L, "ALLOW_ROLLING_PNL");
    public static final FeatureBit ALLOW_IBBOT = new FeatureBit(274877906944L, "ALLOW_IBBOT");
    public static final FeatureBit ALLOW_ORDER_PRESETS = new FeatureBit(549755813888L, "ALLOW_ORDER_PRESETS");
    public static final FeatureBit ALLOW_SHOW_EXCHANGES = new FeatureBit(2199023255552L, "ALLOW_SHOW_EXCHANGES");
    public static final FeatureBit ALLOW_RATING_SOLICITATION = new FeatureBit(8796093022208L, "ALLOW_RATING_SOLICITATION");
    public static final FeatureBit ALLOW_SEARCH_BY_COMPANY_NAME = new FeatureBit(17592186044416L, "ALLOW_SEARCH_BY_COMPANY_NAME");
    public static final FeatureBit ALLOW_ATTACH_TO_WORKING_ORDER = new FeatureBit(35184372088832L, "ALLOW_ATTACH_TO_WORKING_ORDER");
    public static final FeatureBit ALLOW_OPTION_EXERCISE = new FeatureBit(70368744177664L, "ALLOW_OPTION_EXERCISE");
    public static final FeatureBit ALLOW_FOP_CHAIN_COMBO = new FeatureBit(140737488355328L, "ALLOW_FOP_CHAIN_COMBO");
    public static final FeatureBit ALLOW_NIGHTLY = new FeatureBit(562949953421312L, "ALLOW_NIGHTLY");
    public static final FeatureBit ALLOW_ON_DEMAND_ACCOUNT_LIST = new FeatureBit(1125899906842624L, "ALLOW_ON_DEMAND_ACCOUNT_LIST");
    public static final FeatureBit ALLOW_BETTER_COMBO_UI = new FeatureBit(4503599627370496L, "ALLOW_BETTER_COMBO_UI");
    public static final FeatureBit ALLOW_MOBILE_TELEMETRY = new FeatureBit(9007199254740992L, "ALLOW_MOBILE_TELEMETRY");
    public static final FeatureBit ALLOW_BOND_TRADING = new FeatureBit(18014398509481984L, "ALLOW_BOND_TRADING");
    public static final FeatureBit ALLOW_TRADING_SETTINGS = new FeatureBit(72057594037927936L, "ALLOW_TRADING_SETTINGS");
    /**
     * optionExercise, bondTrading and tradingSettings are public and non-final, unlike the other
     * flags, so other code can replace them. Their queries pass the matching server bit to
     * valueOr.
     */
    public static ConfigFlag optionExercise = new ConfigFlag("OptionExercise", Boolean.TRUE);
    public static ConfigFlag bondTrading = new ConfigFlag.NamedFlag("BondTrading");
    public static final ConfigFlag webAppColumnsChooser = new ConfigFlag("Web App Columns Chooser", Boolean.TRUE);
    private static final ConfigFlag webAppCombo = new ConfigFlag("Web App Combo", Boolean.TRUE);
    /** The tables name their columns by the new ids (TRADE_TIME) rather than the short keys (t.tm). */
    private static final ConfigFlag newColumnIds = new ConfigFlag("New Column Ids", Boolean.FALSE);
    public static final ConfigFlag ibotShortcuts = new ConfigFlag("IBot shortcuts", Boolean.TRUE);
    public static final ConfigFlag performanceDetails = new ConfigFlag("Performance Details", Boolean.TRUE);
    public static ConfigFlag tradingSettings = new ConfigFlag.NamedFlag("Trading Settings");
    /**
     * The allowed-features mask, replaced whole on each load; volatile, so a mask written on one
     * thread is seen by reads on others. It starts at 0, so before any load every hasFeature query
     * is false.
     */
    private volatile long features;
    /**
     * False on a new instance, true from loadFeatures until resetFeatures. isLoaded,
     * isFeaturesLoaded, isActive and isReady all return it.
     */
    private boolean featuresLoaded;

    public boolean isFeaturesLoaded() {
        return featuresLoaded;
    }

    /**
     * The state is in force once the server's features are loaded.
     */
    public boolean isActive() {
        return isLoaded();
    }

    public boolean isLoaded() {
        return featuresLoaded;
    }

    /**
     * Sets one bit with OR and leaves the others. A later loadFeatures overwrites the whole mask,
     * so the change lasts only until the server's next features arrive.
     */
    public void enableFeature(FeatureBit flag) {
        features |= flag.getBit();
        Logger.log("Feature " + flag.getName() + " is set!" + FeatureBit.describe(features), true);
    }

    /**
     * Clears one bit with AND-NOT: mask 6 with READ_ONLY_ACCESS (2) gives 4, leaving ALLOW_HALTED
     * set. Clearing a bit that is not set changes nothing.
     */
    public void disableFeature(FeatureBit flag) {
        features &= ~flag.getBit();
        Logger.log("Feature " + flag.getName() + " is unset!" + FeatureBit.describe(features), true);
    }

    /**
     * Package-private, so only code in account2, such as AllowedFeaturesUpdater, can call it. The
     * string is the mask in decimal: "6" sets READ_ONLY_ACCESS (2) and ALLOW_HALTED (4). An empty
     * string, or one Long.parseLong rejects (letters, or a value above Long.MAX_VALUE), gives 0
     * rather than keeping the old mask. featuresLoaded becomes true either way. Even the
     * HOT_BACKUP bit a reset kept is overwritten.
     */
    void loadFeatures(String str) {
        if (Logger.isEmpty((CharSequence) str)) {
            features = 0;
        } else {
            try {
                features = Long.parseLong(str);
            } catch (NumberFormatException ne) {
                Logger.warning("Unable to parse allowed features:" + str + "; Setting to 0");
                features = 0;
            }
        }
        Logger.log("Features are set!" + FeatureBit.describe(features), true);
        featuresLoaded = true;
    }

    /**
     * The read-only test behind isReadOnly, getSessionState and isEnabled. AllowedFeaturesUpdater
     * compares isReadOnly before and after a load to decide whether to tell Control.
     */
    public boolean isReadOnlyAccess() {
        return hasFeature(READ_ONLY_ACCESS);
    }

    public boolean isReadOnly() {
        return isReadOnlyAccess();
    }

    /**
     * The session is read-only.
     */
    public boolean getSessionState() {
        return isReadOnly();
    }

    /**
     * The session's features have arrived.
     */
    public boolean isReady() {
        return featuresLoaded;
    }

    /**
     * Closing all positions is allowed.
     */
    public boolean isAllowed() {
        // Reads the raw ALLOW_CLOSEALL bit, so unlike isAllowCloseAll it ignores closeAllOverride.
        return hasFeature(ALLOW_CLOSEALL);
    }

    /**
     * Tests the same bit as isAllowPdf, so the two agree.
     */
    public boolean isPdfAllowed() {
        return hasFeature(ALLOW_PDF);
    }

    public boolean isHotBackup() {
        return hasFeature(HOT_BACKUP);
    }

    public boolean isAllowHalted() {
        return hasFeature(ALLOW_HALTED);
    }

    public boolean isAllowRollingPnl() {
        return hasFeature(ALLOW_ROLLING_PNL);
    }

    public boolean isAllowCloud() {
        return hasFeature(ALLOW_CLOUD);
    }

    public boolean isAllowStudyConfig() {
        return hasFeature(ALLOW_STUDY_CONFIG);
    }

    /** Chart studies can be set up. */
    public boolean isStudiesAvailable() {
        return isAllowStudyConfig();
    }

    public boolean isAllowAboutLinks() {
        return hasFeature(ALLOW_ABOUT_LINKS);
    }

    public boolean isAllowSocketDropOnInactivity() {
        return hasFeature(ALLOW_SOCKET_DROP_ON_INACTIVITY);
    }

    public boolean isDropConnectionAllowed() {
        return isAllowSocketDropOnInactivity();
    }

    public boolean isAllowMobileTradingAssistant() {
        return hasFeature(ALLOW_MOBILE_TRADING_ASSISTANT);
    }

    public boolean isAllowNews() {
        return hasFeature(ALLOW_NEWS);
    }

    public boolean hasNews() {
        return isAllowNews();
    }

    public boolean isAllowFxPrecision() {
        return hasFeature(ALLOW_FX_PRECISION);
    }

    public boolean isAllowFxPreciseOrders() {
        return hasFeature(ALLOW_FX_PRECISE_ORDERS);
    }

    public boolean isAllowContractPnl() {
        return hasFeature(ALLOW_CONTRACT_PNL);
    }

    public boolean isAllowAccountDailyPnl() {
        // True if either the server bit or AppState's setting is on. Clearing the bit does not
        // turn it off while AppState reports it enabled.
        return hasFeature(ALLOW_ACCOUNT_DAILY_PNL) || AppState.instance().isAccountDailyPnlEnabled();
    }

    public boolean isAllowCheckMargin() {
        return hasFeature(ALLOW_CHECK_MARGIN);
    }

    public boolean isAllowPdf() {
        return hasFeature(ALLOW_PDF);
    }

    public boolean isAllowRealtimeCharts() {
        return hasFeature(ALLOW_REALTIME_CHARTS);
    }

    public boolean isAllowResearch() {
        return hasFeature(ALLOW_RESEARCH);
    }

    public boolean hasResearch() {
        return isAllowResearch();
    }

    public boolean isAllowSha1ReadOnly() {
        return hasFeature(ALLOW_SHA1_READ_ONLY);
    }

    public boolean isAllowFyi() {
        // A set override wins over the bit. Override false hides FYI when ALLOW_FYI is set, and
        // override true shows it with mask 0. While unset, the bit decides.
        return fyiOverride == null ? hasFeature(ALLOW_FYI) : fyiOverride;
    }

    public static Boolean getFyiOverride() {
        // Returns false when unset without storing anything, so callers cannot tell unset from
        // false, and isAllowFyi still follows the bit.
        return fyiOverride == null ? false : fyiOverride;
    }

    public static void setFyiOverride(boolean override) {
        FeatureFlags.fyiOverride = override;
    }

    public boolean isAllowPartitionPortfolio() {
        return partitionPortfolioOverride == null ? hasFeature(ALLOW_PARTITION_PORTFOLIO)
                : partitionPortfolioOverride;
    }

    public boolean isPartitionPortfolioAllowed() {
        return isAllowPartitionPortfolio();
    }

    public boolean isOptionExerciseAllowed() {
        return optionExercise.valueOr(hasFeature(ALLOW_OPTION_EXERCISE));
    }

    public boolean isAllowRo() {
        return hasFeature(ALLOW_RO);
    }

    /**
     * The read-only state is on when the session has read-only access.
     */
    public boolean isEnabled() {
        return isReadOnlyAccess();
    }

    public boolean isPaperTrading() {
        return Control.getInstance().isPaperTrading();
    }

    /**
     * Whether a record is subscribed matters only where unsubscribed records show their last
     * known quote.
     */
    public boolean isSubscriptionTracked() {
        return hasFeature(ALLOW_SHOW_LAST_KNOWN_QUOTE);
    }

    /**
     * Display names are built once, so none is built before the session's features are known.
     */
    public boolean isDisplayNameSuppressed() {
        // Same value as isLegacyDelimiter: true on a new instance and again after resetFeatures.
        // It is false once loadFeatures has run, even if that load gave mask 0.
        return !featuresLoaded;
    }

    /**
     * A server that sends no allowed features is a legacy one, which separates lists with the
     * legacy delimiter.
     */
    public boolean isLegacyDelimiter() {
        return !featuresLoaded;
    }

    public boolean isAllowMcscan() {
        return hasFeature(MCSCAN);
    }

    public boolean isAllowComboPositions() {
        return hasFeature(ALLOW_COMBO_POSITIONS);
    }

    public boolean isAllowFa() {
        return hasFeature(ALLOW_FA);
    }

    public boolean isAllowCloseAll() {
        return closeAllOverride == null ? hasFeature(ALLOW_CLOSEALL) : closeAllOverride;
    }

    /**
     * Returns the override's value, not whether one is set, so it is false both when unset and
     * when set to false.
     */
    public boolean isCloseAllOverridden() {
        return closeAllOverride == null ? false : closeAllOverride;
    }

    /**
     * An instance method writing a static field, so calling it on any instance changes
     * isAllowCloseAll for all of them. setOrderPresetsOverride works the same way.
     */
    public void setCloseAllOverride(boolean override) {
        FeatureFlags.closeAllOverride = override;
    }

    public boolean isAllowFuturesDisambiguation() {
        return hasFeature(ALLOW_FUTURES_DISAMBIGUATION);
    }

    public boolean isAllowOrderPresets() {
        return orderPresetsOverride == null ? hasFeature(ALLOW_ORDER_PRESETS) : orderPresetsOverride;
    }

    public boolean isOrderPresetsOverridden() {
        return orderPresetsOverride == null ? false : orderPresetsOverride;
    }

    public void setOrderPresetsOverride(boolean override) {
        FeatureFlags.orderPresetsOverride = override;
    }

    public boolean isAllowShowExchanges() {
        return showExchangesOverride == null ? hasFeature(ALLOW_SHOW_EXCHANGES) : showExchangesOverride;
    }

    public static boolean isShowExchangesOverridden() {
        return showExchangesOverride == null ? false : showExchangesOverride;
    }

    public static void setShowExchangesOverride(boolean override) {
        FeatureFlags.showExchangesOverride = override;
    }

    public boolean isAllowIbbot() {
        return hasFeature(ALLOW_IBBOT);
    }

    public boolean isAllowAttachToWorkingOrder() {
        // The override is declared further down and starts null. Only
        // setAttachToWorkingOrderOverride changes it, and no getter reads it.
        return attachToWorkingOrderOverride == null ? hasFeature(ALLOW_ATTACH_TO_WORKING_ORDER) : attachToWorkingOrderOverride;
    }

    public boolean isAllowFopChainCombo() {
        return hasFeature(ALLOW_FOP_CHAIN_COMBO);
    }

    public boolean isBondTradingAllowed() {
        return bondTrading.valueOr(hasFeature(ALLOW_BOND_TRADING));
    }

    public boolean isTradingSettingsAllowed() {
        return tradingSettings.valueOr(hasFeature(ALLOW_TRADING_SETTINGS));
    }

    public boolean isAllowApplicant() {
        return hasFeature(APPLICANT);
    }

    public boolean isAllowOrdAnymd() {
        return hasFeature(ORDANYMD);
    }

    /**
     * The account's margin may be watched (the alerts' margin cushion condition).
     */
    public boolean isMarginTradingAllowed() {
        return isAllowCheckMargin();
    }

    /**
     * An applicant whose application is pending sees the portfolio (the pending account dialog after the login).
     */
    public boolean isPortfolioAccessEnabled() {
        // Needs APPLICANT set and READ_ONLY_ACCESS clear. Mask 33554432 (APPLICANT alone) gives
        // true, while 33554434 (APPLICANT plus READ_ONLY_ACCESS) gives false.
        return isAllowApplicant() && !isReadOnlyAccess();
    }

    public static void setRatingSolicitationOverride(boolean override) {
        FeatureFlags.ratingSolicitationOverride = override;
    }

    public static boolean isRatingSolicitationOverridden() {
        return ratingSolicitationOverride == null ? false : ratingSolicitationOverride;
    }

    public boolean isAllowRatingSolicitation() {
        return ratingSolicitationOverride == null ? hasFeature(ALLOW_RATING_SOLICITATION) :
                ratingSolicitationOverride;
    }



    /**
     * Static and public, so every instance shares it and any code can set it. resetFeatures and
     * loadFeatures leave it alone.
     */
    public static AtomicBoolean connected = new AtomicBoolean();

    public boolean isConnected() {
        return connected.get();
    }


    /**
     * Only enableSearchByCompanyNameOverride sets this override, and only to true, so after that
     * call the query is true whatever the mask holds.
     */
    public boolean isAllowSearchByCompanyName() {
        return searchByCompanyNameOverride == null ? hasFeature(ALLOW_SEARCH_BY_COMPANY_NAME) :
                searchByCompanyNameOverride;
    }

    public boolean isAllowRepeatableCushionAlerts() {
        return hasFeature(ALLOW_REPEATABLE_CUSHION_ALERTS);
    }

    public boolean isAllowNightly() {
        return hasFeature(ALLOW_NIGHTLY);
    }

    public boolean isAllowOnDemandAccountList() {
        return hasFeature(ALLOW_ON_DEMAND_ACCOUNT_LIST);
    }

    public boolean isWebAppColumnsChooserEnabled() {
        return webAppColumnsChooser.isEnabled();
    }

    public boolean isNewColumnIds() {
        return newColumnIds.isEnabled();
    }

    public boolean useWebAppColumnsChooser() {
        return isWebAppColumnsChooserEnabled();
    }

    /**
     * The columns are chosen in the web app (the watchlist's column editor).
     */
    public boolean isWebApp() {
        return isWebAppColumnsChooserEnabled();
    }

    public boolean isWebAppComboEnabled() {
        // Reads the flag through valueOr(true), where isIbotShortcutsEnabled and the
        // column-chooser queries use isEnabled.
        return webAppCombo.valueOr(true);
    }

    public boolean isIbotShortcutsEnabled() {
        return ibotShortcuts.isEnabled();
    }

    public static boolean isPerformanceDetailsEnabled() {
        return performanceDetails.valueOr(true);
    }

    /**
     * The settings screen's names: M the trading settings allowed, G the exchanges shown (the consolidated one).
     */
    public boolean M() {
        return isTradingSettingsAllowed();
    }

    public boolean G() {
        return isAllowShowExchanges();
    }

    /**
     * An advisor's (family) account: its first order is transmitted as the advisor set it.
     */
    public boolean isFaFirstOrderTransmit() {
        // Answers from the portfolio cache held by Control, not from ALLOW_FA, so it can differ
        // from isFa and isAllowFa.
        return Control.getInstance().getPortfolioCache().isFamily();
    }

    /**
     * The portfolio is shown partitioned (the partitioned portfolio is allowed).
     */
    public boolean isPartitioned() {
        return isAllowPartitionPortfolio();
    }

    /**
     * The session's portfolio screen is the partitioned one (isPartitioned).
     */
    public boolean getSessionLimit() {
        return isPartitioned();
    }

    public boolean isAllowMobileTelemetry() {
        return hasFeature(ALLOW_MOBILE_TELEMETRY);
    }

    /**
     * Returns false when the override is unset, and leaves it unset, so
     * isAllowPartitionPortfolio still follows the server bit.
     */
    public static boolean getPartitionPortfolioOverride() {
        return partitionPortfolioOverride == null ? false : partitionPortfolioOverride;
    }

    public static void setPartitionPortfolioOverride(boolean override) {
        FeatureFlags.partitionPortfolioOverride = override;
    }



    /**
     * Static, so it is initialised with the class despite its late declaration. Null makes
     * isAllowAttachToWorkingOrder follow ALLOW_ATTACH_TO_WORKING_ORDER.
     */
    private static Boolean attachToWorkingOrderOverride = null;

    public static void setAttachToWorkingOrderOverride(boolean override) {
        FeatureFlags.attachToWorkingOrderOverride = override;
    }

    public static void enableSearchByCompanyNameOverride() {
        FeatureFlags.searchByCompanyNameOverride = true;
    }

    /**
     * True only when every bit of the flag's value is set in the mask; each constant has one bit,
     * so this is a single-bit test. With mask 6, ALLOW_HALTED (4) gives 6 & 4 = 4, which is true,
     * and HOT_BACKUP (1) gives 6 & 1 = 0, which is false.
     */
    private boolean hasFeature(FeatureBit flag) {
        return (features & flag.getBit()) == flag.getBit();
    }

    // only the HOT_BACKUP bit survives a reset
    public void resetFeatures() {
        // For example, mask 7 becomes 1 and mask 6 becomes 0. Overrides, connected and the config
        // flags are untouched.
        features = features & ALL_FEATURES_MASK;
        // Back to unloaded, so isDisplayNameSuppressed and isLegacyDelimiter turn true again. The
        // next applyFeaturesMessage also skips its read-only change notice, since it reads
        // isLoaded as false before loading.
        featuresLoaded = false;

        Logger.log("Features are reset!", true);
    }

    /**
     * Holds only HOT_BACKUP's bit, 1, despite its name. Adding bits here would let them outlive a
     * reset too.
     */
    private static final long ALL_FEATURES_MASK = HOT_BACKUP.getBit();

    // the features the order entry form asks for
    /**
     * Takes the order rules request off the UI thread; off unless set.
     */
    public static final ConfigFlag rulesInBackground = new ConfigFlag("Order rules in background", Boolean.FALSE);

    /**
     * Same ALLOW_IBBOT test as isAllowIbbot; isAskIbotAllowed delegates here.
     */
    public boolean iBotEnabled() {
        return hasFeature(ALLOW_IBBOT);
    }

    public boolean isAskIbotAllowed() {
        return iBotEnabled();
    }

    /**
     * A trade alert is made through the mobile trading assistant.
     */
    public boolean hasDirectTradeAlerts() {
        return hasFeature(ALLOW_MOBILE_TRADING_ASSISTANT);
    }

    /**
     * The user is an advisor managing the accounts of others.
     */
    public boolean isFa() {
        return hasFeature(ALLOW_FA);
    }

    /**
     * The order preview is the margin check.
     */
    public boolean previewEnabled() {
        return isAllowCheckMargin();
    }

    public boolean requestRulesInBackground() {
        return rulesInBackground.isEnabled();
    }

    /**
     * The session runs on the demo by force (Control.isDemoForced).
     */
    public boolean isDemoForced() {
        return Control.isDemoForced();
    }
}
