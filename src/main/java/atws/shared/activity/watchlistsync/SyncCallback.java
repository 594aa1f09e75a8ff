package atws.shared.activity.watchlistsync;

/**
 * Told how a watchlist sync with the cloud ended.
 */
public interface SyncCallback {
    void onSuccess();

    void onFailure();
}
