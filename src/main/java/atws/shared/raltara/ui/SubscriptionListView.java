/*
 * Builds the push message table model with the tws_push_list_item layout and a single
 * SubscriptionItemAdapter column. Its adapter creates SubscriptionViewHolder for rows, resets the
 * selection when data is reset, and falls back to updating items when an insert is not handled.
 * Its key store keeps no state.
 */
package atws.shared.raltara.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.AppResources.IdRes;
import atws.shared.AppResources.LayoutRes;
import atws.shared.activity.base.KeyValueStore;
import atws.shared.ui.table.BaseTableFragment;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableDataAdapter;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TableViewHolder;

import data.table.TableRow;

import java.util.List;

/**
 * Table displaying a list of selectable push message subscriptions
 */
public class SubscriptionListView extends TableModel<SubscriptionItem> {

    public SubscriptionListView(Activity activity, BaseTableFragment ownerRow) {
        super(activity, ownerRow, LayoutRes.tws_push_list_item, new TableColumn[] { new SubscriptionItemAdapter() } );
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new listener is set on every getView call, and setOnClickListener replaces any earlier
        // one, so a recycled view ends up selecting its new position.
        View view = super.getView(position, convertView, parent);
        // Attach listener to the expand details text view
        view.findViewById(IdRes.tws_push_expand_details).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the details text selects the row at the position this view was
                        // built for.
                        selectRow(position);
                    }
                });

        return view;
    }

    @Override
    protected TableDataAdapter<SubscriptionItem, ?, ?> createAdapter() {
        return new SubscriptionAdapter();
    }

    private class SubscriptionAdapter extends TableDataAdapter<SubscriptionItem, String, String> {
        @Override
        protected TableViewHolder createViewHolder(final View view, final SubscriptionItem row) {
            return new SubscriptionItemAdapter.SubscriptionViewHolder(view);
        }

        @Override
        protected TableViewHolder createViewHolder(final View view, final int row) {
            return new SubscriptionItemAdapter.SubscriptionViewHolder(view);
        }

        @Override
        protected KeyValueStore<String, String> createKeyStore() {
            return new SubscriptionKeyStore();
        }

        @Override
        public void onDataReset() {
            // Any data reset clears the current row selection.
            resetSelection();
        }

        @Override
        public boolean insertItems(final int offset, final List<SubscriptionItem> items) {
            // When super.insertItems reports false, the same items are applied as updates instead,
            // and false is still returned to the caller.
            boolean handled = super.insertItems(offset, items);
            // If insert was not successful, let's update all items
            if (!handled) {
                updateItems(items);
            }

            return handled;
        }
    }

    /**
     * loadFromItem and loadValue return null and the save and clear methods do nothing, so no
     * per-row state is kept or restored through this store.
     */
    private static class SubscriptionKeyStore implements KeyValueStore<String, String> {
        @Override
        public String getKeyName() {
            return "Push Subscription Key";
        }

        @Override
        public String loadFromItem(TableRow<?, String> row) {
            return null;
        }

        @Override
        public String loadValue(String key) {
            return null;
        }

        @Override
        public void saveValue(String key, String value) { }

        @Override
        public void clearValue(String key) { }

        @Override
        public void saveFlag(String key, boolean value) { }
    }
}
