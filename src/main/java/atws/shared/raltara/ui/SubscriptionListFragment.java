/*
 * Shows received push messages in a table sorted newest first. While the fragment is shown it
 * listens to PushSubscriptionManager. An added message becomes a new row and the list is sorted
 * again; a clear rebuilds every row from the manager's set and then restores a selection. onShow
 * registers the listener and then reloads, and onHide unregisters it. pendingSelect asks the next
 * selection pass to pick the latest active message when no row is already selected.
 */
package atws.shared.raltara.ui;

import atws.shared.AppResources.StringRes;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.BaseTableFragment;
import atws.shared.ui.table.RowMatcher;

import com.raltara.service.PushMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Table displaying received push messages.
 */
public class SubscriptionListFragment extends BaseTableFragment {
    public final static String noMessagesText = StringResources.getString(StringRes.NO_IB_PUSH_MESSAGES_AVAILABLE, "${companyName}");

    private static final Comparator<SubscriptionItem> byPublishDateDesc;

    /**
     * Set through setPendingSelect and reset by the first selectCurrentSubscription call that
     * finds no current selection.
     */
    private boolean pendingSelect;

    static {
        byPublishDateDesc = new Comparator<SubscriptionItem>() {
            @Override
            public int compare(SubscriptionItem i1, final SubscriptionItem i2) {
                // Compares timestamps in reverse: with i1 at 10:00 and i2 at 11:00 the result is
                // positive, so i1 sorts after i2 and newer messages come first.
                return i1 == i2 ? 0 : i2.getSubscription().getTimestamp().compareTo(i1.getSubscription().getTimestamp());
            }
        };
    }

    private final PushSubscriptionManager.PushListener subscriptionListener = new PushSubscriptionManager.PushListener() {
        // Executed from the UI-thread
        @Override
        public void onAdded (final PushMessage message) {
            runOnUi(new Runnable() {
                @Override
                public void run () {
                    // Add to list
                    SubscriptionItem item = new SubscriptionItem(message);
                    getItems().add(item);
                    // Sorting the whole list after each add keeps the newest-first order whatever
                    // order messages arrive in.
                    Collections.sort(getItems(), byPublishDateDesc);
                    notifyDataChanged();
                }
            });
        }

        @Override
        public void onCleared() {
            // Rebuilds the table from the manager's current set instead of removing rows one by
            // one.
            reloadSubscriptions();
        }
    };

    public SubscriptionListFragment() {
        super(null);
        setTitle(noMessagesText);
    }

    public void setPendingSelect(boolean pendingSelect) {
        this.pendingSelect = pendingSelect;
    }

    private void reloadSubscriptions() {
        runOnUi(new Runnable() {
            @Override
            public void run () {
                // Load items
                List<SubscriptionItem> items = new ArrayList<>();
                for (PushMessage subscription : PushSubscriptionManager.getInstance().getSubscriptions()) {
                    items.add(new SubscriptionItem(subscription));
                }
                // Rows are built before clearItems, so the table is emptied and refilled within
                // the same UI-thread task.
                clearItems();

                // Insert objects
                getItems().addAll(items);
                Collections.sort(getItems(), byPublishDateDesc);
                notifyDataChanged();
                // Runs after notifyDataChanged so the index lookup below searches the reloaded
                // rows.
                selectCurrentSubscription();
            }
        });
    }

    public void selectCurrentSubscription() {
        SubscriptionListView listView = (SubscriptionListView) getListView();
        // An existing selection takes priority over pendingSelect, so a reload keeps the same
        // message selected while it still has a row.
        SubscriptionItem currentSelection = listView != null ? listView.getSelectedItem() : null;
        final PushMessage target;
        if (currentSelection != null) {
            target = currentSelection.getSubscription();
        } else {
            if (pendingSelect) {
                // Reset pending select flag
                target = PushSubscriptionManager.getInstance().getLatestSubscription();
                pendingSelect = false;
            } else {
                target = null;
            }
        }


        if (target != null && listView != null) {
            int index = listView.indexOf(new RowMatcher<SubscriptionItem>() {
                @Override
                public boolean matches(SubscriptionItem item) {
                    return item.getSubscription().equals(target);
                }
            });
            // A negative index means no row holds the target message, and the current selection is
            // left unchanged.
            if (index >= 0) {
                listView.clearSelection();
                listView.selectRow(index);
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        PushSubscriptionManager.getInstance().addListener(subscriptionListener);
        reloadSubscriptions();
    }

    @Override
    public void onHide() {
        super.onHide();
        PushSubscriptionManager.getInstance().removeListener(subscriptionListener);
    }
}
