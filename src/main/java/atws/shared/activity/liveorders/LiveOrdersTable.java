/*
 * Table model for LiveOrderItem rows backed by a LiveOrdersModel, with a sorter that supports
 * columns that have their own custom sort cycle. Activation clears the message and subscribes
 * before the base class activates, and deactivation unsubscribes first. Sorting by a column
 * updates the base state and then sorts again by the column key.
 */
package atws.shared.activity.liveorders;

import android.app.Activity;
import android.content.Context;

import utils.ListItem;

import atws.shared.AppResources;
import atws.shared.ui.table.CustomSortColumn;
import atws.shared.ui.table.SortableTable;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TableOptions;
import atws.shared.ui.table.TableRow;
import atws.shared.ui.table.sort.ItemComparator;
import atws.shared.ui.table.sort.TableSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveOrdersTable extends TableModel<LiveOrderItem> {

    public LiveOrdersModel getModel() {
        return (LiveOrdersModel) getDataModel();
    }

    public LiveOrdersTable(Activity activity, LiveOrdersModel dataModel) {
        super(activity, dataModel, AppResources.LayoutRes.live_orders_row_adv_new, TableOptions.defaults());
    }

    @Override
    public void activate() {
        setMessage((String) null);
        subscribe();
        super.activate();
    }

    @Override
    public void deactivate() {
        unsubscribe();
        super.deactivate();
    }

    @Override
    public boolean sortByColumn(TableColumn<LiveOrderItem> column, Boolean ascending) {
        super.sortByColumn(column, ascending);
        // Always reports success after sorting again by the column's key.
        sort(null, column.getKey(), ascending);
        return true;
    }

    @Override
    protected TableRow createRow(TableModel model) {
        // No separate row object is created; null is returned.
        return null;
    }

    @Override
    protected TableSorter<LiveOrderItem> createSorter(Context context) {
        return new LiveOrdersSorter(context, this);
    }

    private static class LiveOrdersSorter extends TableSorter<LiveOrderItem> {
        private LiveOrdersSorter(Context context, SortableTable<LiveOrderItem> model) {
            super(context, model);
        }

        @Override
        protected int getSortOrder(TableColumn<LiveOrderItem> column, Boolean ascending) {
            // Columns with an active custom sort decide their own order; all others use the
            // default.
            if (column instanceof CustomSortColumn && ((CustomSortColumn) column).hasCustomSort()) {
                return ((CustomSortColumn) column).getSortOrder(ascending);
            }
            return super.getSortOrder(column, ascending);
        }

        /**
         * When non-null, this overrides the ascending flag; it is set to false after a custom
         * column's toggle leaves its sort inactive.
         */
        private Boolean forcedSort;

        @Override
        protected boolean isAscending() {
            return forcedSort != null ? forcedSort : super.isAscending();
        }

        @Override
        public void setSortColumn(TableColumn<LiveOrderItem> column) {
            TableColumn current = getSortColumn();
            // Choosing a plain column, or none, drops any forced direction and resets the custom
            // sort of the column being left.
            if (column == null || !(column instanceof CustomSortColumn && ((CustomSortColumn) column).hasCustomSort())) {
                forcedSort = null;
                // unsort current colum if needed
                if (current != null && current instanceof CustomSortColumn && ((CustomSortColumn) current).hasCustomSort()) {
                    ((CustomSortColumn) current).resetSort();
                }
            } else {
                // A newly chosen custom column always gets one toggle before the base sorter
                // records it.
                CustomSortColumn fc = (CustomSortColumn) column;
                // Selecting the same custom column again toggles it only when the sort column
                // index is -1; if the toggle leaves the sort inactive, the direction is forced to
                // descending.
                if (current == column) {
                    if (getSortColumnIndex() == -1) {
                        fc.toggleSort();
                        forcedSort = fc.isSortActive() ? null : false;
                    }
                } else {
                    // do default sort here
                    fc.toggleSort();
                }
            }
            // The base sorter records the column in every case, after the custom state has been
            // updated.
            super.setSortColumn(column);
        }

        @Override
        public List<LiveOrderItem> sort(final List<LiveOrderItem> list) {
            // Sorts a copy, leaving the passed list in its original order.
            List<LiveOrderItem> newList = new ArrayList<>(list);
            Collections.sort(newList, new ItemComparator(newList) {
                @Override
                protected int compareItems(ListItem left, ListItem right) {
                    // With a sort column, rows are compared by that column's index; otherwise the
                    // comparator's default item order applies.
                    if (LiveOrdersSorter.this.hasSortColumn()) {
                        return LiveOrdersSorter.this.compareRows(LiveOrdersSorter.this.getSortColumnIndex(), (LiveOrderItem) left, (LiveOrderItem) right);
                    } else {
                        return super.compareItems(left, right);
                    }
                }
            });
            return newList;
        }
    }
}
