/*
 * An activity whose content is handled by a WatchlistSyncHelper. Each lifecycle callback it
 * overrides (restore, pause, show, save, dialog creation, post-create) and each WatchlistSyncView
 * method is passed straight to that one helper. The helper is built and initialised in
 * onCreateContent, so every other callback depends on that having run first. The only behaviour
 * added here is the helper's refresh hook, which reactivates the shared quotes subscription when
 * one is registered.
 */
package atws.activity.storage;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import utils.Logger;

import atws.activity.base.BaseActivity;
import atws.activity.quotes.QuotesPresenter;
import atws.app.R;
import atws.shared.activity.quotes.QuotePagesState;
import atws.shared.activity.watchlistsync.WatchlistSyncHelper;
import atws.shared.activity.watchlistsync.WatchlistSyncView;
import atws.shared.persistent.PersistentQuotesPage;
import atws.shared.services.ServiceLocator;

import java.util.Vector;

public class WatchlistSyncActivity extends BaseActivity implements WatchlistSyncView {

    /**
     * Created in onCreateContent; every forwarding method below uses it without a null check.
     */
    private WatchlistSyncHelper helper;

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_back;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected boolean needsDrawer() {
        return true;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.watchlist_sync);
        // Tapping the toolbar's navigation view behaves like the back key.
        getToolbar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The anonymous subclass supplies the view-refresh hook. It looks up the current quotes
        // subscription through the service locator, casts it to QuotesPresenter and activates it.
        // When no subscription exists, the hook only logs.
        helper = new WatchlistSyncHelper() {
            @Override
            protected void onRefreshView() {
                QuotePagesState qSubscription = ServiceLocator.getActivityServices().getQuotesSubscription();
                Logger.debug("refreshWatchlistView()  qSubscription=" + qSubscription);
                if (qSubscription != null) {
                    ((QuotesPresenter) qSubscription).activate();
                }
            }
        };
        // The helper receives the whole decor view, so it finds its widgets in the window itself;
        // the same saved bundle later reaches restoreState and postCreate.
        helper.init(this, getWindow().getDecorView(), savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        helper.restoreState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.pause();
    }

    @Override
    protected void onShowDelegate() {
        super.onShowDelegate();
        // Resuming is tied to onShowDelegate and pairs with the pause in onPause.
        helper.resume();
    }

    @Override
    protected void onSaveStateGuarded(Bundle outState) {
        // All saved state comes from the helper.
        helper.saveState(outState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The helper gets the first chance at each dialog id; a null result means the id is not
        // its own, and the default handling takes over.
        Dialog d = helper.createDialog(id);
        return d == null ? super.onCreateDialog(id) : d;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        helper.postCreate(savedInstanceState);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void refresh() {
        helper.refresh();
    }

    @Override
    public boolean isShowing() {
        return helper.isShowing();
    }

    @Override
    public void setState(int state) {
        helper.setState(state);
    }

    @Override
    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    @Override
    public void release() {
        helper.release();
    }

    @Override
    public void setQuotes(Vector<PersistentQuotesPage> qpages, boolean force) {
        helper.setQuotes(qpages, force);
    }
}
