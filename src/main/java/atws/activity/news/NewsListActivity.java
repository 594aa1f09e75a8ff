/*
 * Table screen for the general news list, bound to the shared NEWS_LIST_KEY controller.
 * onCreateContent inflates the list layout and reuses the NewsListSubscription already registered
 * with SubscriptionManager, or creates one. It then builds a TableHelper that supplies the table
 * model and dialogs. The helper refreshes on state restore, on show and when the subscription
 * attaches, and saves its state with the page. Choosing a story starts NewsDetailsActivity through
 * openDetails.
 */
package atws.activity.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import atws.activity.base.ActivityMarker;
import atws.activity.base.RootActivityProvider;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageType;
import atws.shared.chart.XScroll;
import atws.shared.news.DetailsSource;
import atws.shared.news.ListActivityHost;
import atws.shared.news.TableHelper;
import atws.shared.ui.table.TableController;
import atws.shared.ui.table.TableModel;
import atws.ui.table.TableBaseActivity;
import atws.uiutil.RootActivity;

import contract.ContractId;

public class NewsListActivity
        extends TableBaseActivity<NewsListSubscription>
        implements ActivityMarker, RootActivityProvider, ActivityListener, ListActivityHost {

    private TableHelper tableHelper;
    private NewsListSubscription subscription;
    private ViewGroup rootView;

    @Override
    protected TableController getTableController() {
        return getTableModel();
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected boolean allowsMaxWidth() {
        return false;
    }

    @Override
    protected PageType<?> getDefaultController() {
        return subscription;
    }

    /**
     * Valid only after onCreateContent, since tableHelper is null before it.
     */
    protected TableModel getTableModel() {
        return tableHelper.getModel();
    }

    @Override
    protected int getListId() {
        return R.id.live_orders_list;
    }

    @Override
    public ListView getListView() {
        return super.getTableListView();
    }

    @Override
    public ContractId getContractId() {
        // No contract, since this list is not tied to one instrument; no horizontal scroll is
        // offered either.
        return null;
    }

    @Override
    public XScroll getScroll() {
        return null;
    }

    @Override
    public TableHelper getTableHelper() {
        return tableHelper;
    }

    @Override
    public PageType.BaseActivityType getActivityKey() {
        // Fixed key, so every instance shares the one subscription that getNewsListActivity
        // returns.
        return SubscriptionManager.NEWS_LIST_KEY;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        rootView = inflateContent(R.layout.abstract_list_new);
        setContentView(rootView);

        NewsListSubscription oldSubscription = SubscriptionManager.getNewsListActivity();

        // A kept subscription is reused so the list state carries over; otherwise a new one is
        // made under the shared key.
        subscription = oldSubscription == null ? new NewsListSubscription(SubscriptionManager.NEWS_LIST_KEY) : oldSubscription;

        // Created last, after rootView and the subscription that it can reach through getRootView
        // and getSubscription.
        tableHelper = new TableHelper(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Refreshes after the base restore, so the rows follow the restored state.
        tableHelper.refresh();
    }

    @Override
    protected void onSaveStateGuarded(Bundle outState) {
        super.onSaveStateGuarded(outState);
        tableHelper.saveState();
    }

    @Override
    protected void onShowDelegate() {
        super.onShowDelegate();
        tableHelper.refresh();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        tableHelper.prepareDialog(id, dialog);
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // A null dialog from the helper means the id is not one of its own, so the base class
        // handles it.
        Dialog dialog = tableHelper.createDialog(id);
        return dialog == null ? super.onCreateDialog(id) : dialog;
    }

    /**
     * The page was attached: the list shows its news again.
     */
    public void refreshList() {
        tableHelper.refresh();
    }

    /**
     * The page was detached; the list's adapter holds its rows itself, so nothing stays bound to the page.
     */
    public void unbindList() {
    }

    private ViewGroup inflateContent(int layoutId) {
        return (ViewGroup) getLayoutInflater().inflate(layoutId, null);
    }

    @Override
    public DetailsSource getSubscription() {
        return subscription;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public void onItemSelected(View view, int conId) {
    }

    @Override
    public void openDetails(Intent intent) {
        // The caller fills the intent's extras; only the target class is set here.
        intent.setClass(NewsListActivity.this, NewsDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public RootActivity<NewsListActivity> getRoot() {
        // A new RootActivity is built on every call.
        return new RootActivity<NewsListActivity>(NewsListActivity.class);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public TextView getNewsLabel() {
        return (TextView) findViewById(R.id.news_label);
    }
}
