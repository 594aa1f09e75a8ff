package atws.shared.activity.watchlistsync;

import android.content.Context;

import atws.shared.app.BaseClient;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.UserPersistentStorage;

import login.LoginData;

/**
 * Keeps the client's watchlists in step with the cloud over the logins: a login sends what changed meanwhile, a new
 * user's session starts with none of the previous user's pages in memory, and a demo login keeps its pages off the
 * cloud.
 */
public class WatchlistSync {
    private final BaseClient m_client;
    private final Context m_context;

    public WatchlistSync(BaseClient client, Context context) {
        m_client = client;
        m_context = context;
    }

    public void onLogin() {
        WatchlistConfig.silentExport(false, null);
    }

    public void onLogout() {
        WatchlistConfig.getPersistentConfig().clearState();
    }

    public static void onLoginData(LoginData user) {
        ActivityTracker tracker = UserPersistentStorage.getInstance();
        if (tracker != null && LoginData.isDemoType(user)) {
            tracker.setSaveWatchlistToCloud(false);
        }
    }
}
