package atws.shared.resources;

import atws.shared.R;

/**
 * Texts of the watchlist import and cloud sync by resource id. The import modes and device types are named by the
 * texts that the user picks them with.
 */
public final class StringIds {

    private StringIds() {
    }

    public static final int APPEND = R.string.APPEND;
    public static final int OVERWRITE = R.string.OVERWRITE;
    public static final int DESKTOP = R.string.DESKTOP;
    public static final int SMARTPHONE = R.string.SMARTPHONE;
    public static final int TABLET = R.string.TABLET;
    public static final int SKIPPED_PAGES_INFO = R.string.SKIPPED_PAGES_INFO;
    public static final int TRUNCATED_CONTRACTS_INFO = R.string.TRUNCATED_CONTRACTS_INFO;
    public static final int WATCHLIST_IMPORT = R.string.WATCHLIST_IMPORT;
    public static final int WATCHLIST_IMPORT_AND_SYNC_BODY = R.string.WATCHLIST_IMPORT_AND_SYNC_BODY;
    public static final int WATCHLIST_IMPORT_AND_SYNC_NEW_FEATURE_BODY = R.string.WATCHLIST_IMPORT_AND_SYNC_NEW_FEATURE_BODY;
    public static final int TRY_IT = R.string.TRY_IT;
    public static final int YES = R.string.YES;
    public static final int NO_THANKS = R.string.NO_THANKS;
    public static final int REMIND_ME = R.string.REMIND_ME;
}
