/*
 * Lists push notifications in a table whose rows expand in place when tapped. It gets its data
 * from a TwsPushSubscription, found or created on demand, whose SubscriptionListFragment feeds the
 * SubscriptionListView adapter built in onViewCreatedGuarded. The expanded row is saved by its
 * subscription key and, after recreation, is expanded again in resumeContent, which the
 * subscription calls when the fragment attaches. The row is looked up by key rather than by index,
 * so it is still found if rows moved. An argument can instead ask the list to select the latest
 * unread item.
 */
package atws.activity.raltara;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import utils.Logger;

import atws.activity.base.ActivityFragment;
import atws.activity.fyi.NotificationActivity;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;
import atws.shared.raltara.ui.SubscriptionItem;
import atws.shared.raltara.ui.SubscriptionListFragment;
import atws.shared.raltara.ui.SubscriptionListView;
import atws.shared.ui.table.ItemMatcher;
import atws.shared.ui.table.ScrollControlListView;
import atws.shared.ui.table.TableModel;
import atws.shared.util.ListStateSaver;
import atws.shared.util.ViewUtils;
import atws.ui.table.TableListFragment;

import data.table.TableRow;

import java.io.Serializable;

/**
 * Displays list of Notifications.
 */
public class TwsPushFragment extends TableListFragment<TwsPushSubscription<NotificationActivity>> implements ActivityFragment {

    /**
     * Built in onViewCreatedGuarded and null before then, which saveState checks.
     */
    private SubscriptionListView adapter;
    private View rootView;
    private ScrollControlListView listView;
    private ListStateSaver listScroller;

    @Override
    public PageType getController() {
        return getOrCreateSubscription();
    }

    @Override
    protected TableModel getAdapter() {
        return adapter;
    }

    @Override
    public PageType.BaseActivityType getPageId() {
        return SubscriptionManager.TWS_PUSH_KEY;
    }

    @Override
    protected int getListViewId() {
        return R.id.tws_push_list_view;
    }

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        Logger.info("TwsPushFragment:onCreateGuarded");
    }

    private boolean expandLatestUnread;

    @Override
    protected View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A listView left from an earlier view means the view is being rebuilt, so the old table
        // is released first.
        if (listView != null) {
            releaseTable();
        }

        rootView = inflater.inflate(R.layout.tws_push_list, container, false);
        Bundle args = getArguments();
        // Missing arguments or a missing key leave it false.
        expandLatestUnread = args != null && args.getBoolean(NAV_EXPAND_LATEST_UNREAD, false);
        return rootView;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int index, long id) {
            SubscriptionItem item = adapter.getRows().get(index);
            // Null and placeholder rows are not expanded, only logged.
            if (item != null && !item.isPlaceholder()) {
                adapter.expandRow(index);
            } else {
                Logger.err("TwsPushFragment: unknown row type" + item);
            }
        }
    };

    private Runnable pendingExpand;

    @Override
    protected void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);

        listView = (ScrollControlListView) getTableListView();
        listScroller = new ListStateSaver(listView);
        listScroller.restoreState(savedInstanceState);

        SubscriptionListFragment list = getOrCreateSubscription().getSubscriptionList();
        adapter = new SubscriptionListView(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // Links the layout's empty view to the list and its adapter.
        ViewUtils.attachEmptyView(rootView, listView, adapter);


        // The expanded row's subscription, written by saveState; null on a first start.
        Serializable expandedKey = savedInstanceState != null ? (Serializable) savedInstanceState.getSerializable(LAST_EXPANDED_KEY) : null;
        if (expandedKey != null) {
            final Serializable expandedKeyFinal = expandedKey;
            // Held until resumeContent, which posts it to the list view's message queue so it runs
            // after the current work rather than during view creation.
            pendingExpand = new Runnable() {
                @Override
                public void run() {
                    int expandedIdx = adapter.findIndex(new ItemMatcher<SubscriptionItem>() {
                        @Override
                        public boolean matches(SubscriptionItem item) {
                            return item.getSubscription().equals(expandedKeyFinal);
                        }
                    });
                    // A negative index means no row matched, for example when that notification is
                    // gone, and then nothing is expanded.
                    if (expandedIdx >= 0) {
                        adapter.expandRow(expandedIdx);
                        listView.setPendingSelection(expandedIdx);
                    }
                }
            };
        } else if (expandLatestUnread) {
            // Used only when no expanded row was restored; the restored row takes precedence.
            list.setPendingSelect(true);
        }
    }

    @Override
    public void resumeContent() {
        super.resumeContent();

        if (pendingExpand != null) {
            listView.post(pendingExpand);
            // Cleared so a later resume does not expand the row again.
            pendingExpand = null;
        }
    }

    private static final String LAST_EXPANDED_KEY = "tws.push.fragment.last_expanded";
    private static final String NAV_EXPAND_LATEST_UNREAD = "atws.ib_push.expand_latest_unread";

    @Override
    protected void saveState(Bundle saveTo) {
        super.saveState(saveTo);
        // listScroller is null until the view is created, so scroll state is saved only after
        // that; it is also stored in the activity's intent.
        if (listScroller != null) {
            listScroller.saveState(saveTo);
            listScroller.storeInIntent(getActivity().getIntent());
        }


        TableRow selectedRow = adapter != null ? (TableRow) adapter.getExpandedRow() : null;
        // Only a row that is still expanded is saved, and it is saved by its subscription key.
        if (selectedRow != null && selectedRow.isExpanded()) {
            saveTo.putSerializable(LAST_EXPANDED_KEY, ((SubscriptionItem) selectedRow).getSubscription());
        }
    }

    private TwsPushSubscription<NotificationActivity> subscription;

    /**
     * Reuses the subscription already registered for this page; only when none is found is a new
     * one made, and it registers itself in its constructor.
     */
    public TwsPushSubscription<NotificationActivity> getOrCreateSubscription() {
        if (subscription == null) {
            subscription = (TwsPushSubscription) findSubscription();
        }
        if (subscription == null) {
            subscription = new TwsPushSubscription(getPageId());
        }
        return subscription;
    }

}
