package atws.shared.activity.watchlistsync;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import account2.Control;

import atws.shared.AppResources;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.PersistentQuotesPage;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.resources.StringResources;

import feed.events.cloud.CloudStorage;

import java.util.Vector;

import utils.Logger;

/**
 * The watchlist sync screen's views and work: the switch that keeps the user's watchlists saved to the cloud, the
 * button that exports them now (WatchlistConfig.silentExport) and the state of the last sync. Watchlists taken from
 * the cloud (taken when the screen shows) replace the user's pages, and the screen's watchlists are shown again
 * (onRefreshView).
 */
public abstract class WatchlistSyncHelper {

    public static final int STATE_IDLE = 0;
    public static final int STATE_SYNCING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    private static final String STATE_KEY = "atws.watchlistsync.state";

    private WatchlistSyncView m_view;
    private CompoundButton m_cloudSwitch;
    private Button m_syncButton;
    private TextView m_status;
    private int m_state = STATE_IDLE;
    private boolean m_showing;

    /**
     * The watchlists changed: the screens that show them show them again.
     */
    protected abstract void onRefreshView();

    public void init(WatchlistSyncView view, View root, Bundle savedInstanceState) {
        m_view = view;
        m_cloudSwitch = (CompoundButton) root.findViewById(AppResources.IdRes.watchlist_cloud_switch);
        m_syncButton = (Button) root.findViewById(AppResources.IdRes.watchlist_sync_button);
        m_status = (TextView) root.findViewById(AppResources.IdRes.watchlist_sync_status);
        m_cloudSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ActivityTracker settings = UserPersistentStorage.getInstance();
                if (settings != null) {
                    settings.setSaveWatchlistToCloud(checked);
                }
                refresh();
            }
        });
        m_syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sync();
            }
        });
        restoreState(savedInstanceState);
    }

    /**
     * Exports the user's watchlists to the cloud now.
     */
    void sync() {
        ActivityTracker settings = UserPersistentStorage.getInstance();
        if (settings != null) {
            settings.markQuotesDirty();
        }
        setState(STATE_SYNCING);
        WatchlistConfig.silentExport(false, new SyncCallback() {
            @Override
            public void onSuccess() {
                post(STATE_DONE);
            }

            @Override
            public void onFailure() {
                post(STATE_FAILED);
            }
        });
    }

    private void post(final int state) {
        if (m_view != null && m_view.getActivity() != null) {
            m_view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setState(state);
                }
            });
        }
    }

    public void restoreState(Bundle state) {
        if (state != null) {
            m_state = state.getInt(STATE_KEY, STATE_IDLE);
        }
        refresh();
    }

    public void saveState(Bundle outState) {
        outState.putInt(STATE_KEY, m_state);
    }

    public void postCreate(Bundle savedInstanceState) {
        refresh();
    }

    public void resume() {
        m_showing = true;
        refresh();
        importFromCloud();
    }

    /**
     * Takes the watchlists the cloud holds for this device (an export of this or another device) into the user's
     * pages; none when the session has no cloud storage or the cloud holds none.
     */
    void importFromCloud() {
        CloudStorage cloud = Control.getInstance().getSecureSession();
        if (cloud == null) {
            return;
        }
        cloud.fetch(WatchlistConfig.getFileNameForDevice(WatchlistConfig.getDeviceType()), new CloudStorage.UploadTask() {
            @Override
            protected void write(byte[] data) {
                try {
                    final Vector<PersistentQuotesPage> pages = WatchlistConfig.parseWatchlists(data);
                    if (m_view != null && m_view.getActivity() != null) {
                        m_view.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_view.setQuotes(pages, false);
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.error("WatchlistSyncHelper: the cloud's watchlists could not be read", e);
                }
            }

            @Override
            protected void finish() {
            }

            @Override
            protected void onProgress(int progress) {
            }
        });
    }

    public void pause() {
        m_showing = false;
    }

    public boolean isShowing() {
        return m_showing;
    }

    public Dialog createDialog(int id) {
        return null;
    }

    public void setState(int state) {
        m_state = state;
        refresh();
    }

    public void setEnabled(boolean enabled) {
        if (m_cloudSwitch != null) {
            m_cloudSwitch.setEnabled(enabled);
            m_syncButton.setEnabled(enabled && m_state != STATE_SYNCING);
        }
    }

    /**
     * Shows the cloud setting and the state of the last sync.
     */
    public void refresh() {
        if (m_cloudSwitch == null) {
            return;
        }
        ActivityTracker settings = UserPersistentStorage.getInstance();
        boolean saveToCloud = settings != null && settings.isSaveWatchlistToCloud();
        if (m_cloudSwitch.isChecked() != saveToCloud) {
            m_cloudSwitch.setChecked(saveToCloud);
        }
        m_syncButton.setEnabled(settings != null && saveToCloud && m_state != STATE_SYNCING);
        int text = m_state == STATE_SYNCING ? AppResources.StringRes.WATCHLIST_SYNC_IN_PROGRESS
                : m_state == STATE_DONE ? AppResources.StringRes.WATCHLIST_SYNC_DONE
                : m_state == STATE_FAILED ? AppResources.StringRes.WATCHLIST_SYNC_FAILED : 0;
        m_status.setText(text != 0 ? StringResources.getString(text) : "");
    }

    /**
     * The watchlists taken from the cloud become the user's pages (when they differ, or forced); the screens show
     * them again.
     */
    public void setQuotes(Vector<PersistentQuotesPage> qpages, boolean force) {
        ActivityTracker settings = UserPersistentStorage.getInstance();
        if (settings == null || qpages == null || (!force && qpages.equals(settings.getQuotePages()))) {
            return;
        }
        settings.saveQuotePages2(qpages, new Runnable() {
            @Override
            public void run() {
                onRefreshView();
            }
        });
    }

    public void release() {
        m_showing = false;
        m_view = null;
    }
}
