/*
 * Drives the trades ListView by turning the TradesDataModel's trades into table rows, sorting them
 * and, once rows appear, selecting the trade the host remembers. rebuildRows replaces the whole
 * row list on each call, and applies the stored sort the first time the model reports loaded.
 * Later rebuilds resort only when auto refresh is on. The sort key and direction are static, so
 * they are shared by every adapter and outlive any one instance. Row selections are written to the
 * host's title holder, which selectMatchingRow reads back after data changes.
 */
package atws.activity.trades;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import utils.Logger;
import utils.ObjectList;

import trade.Trade;

import account2.Control;

import rowdata.key.RowKey;

import atws.app.R;
import atws.shared.activity.base.DataSource;
import atws.shared.activity.host.ActivityHost;
import atws.shared.activity.host.ActivityTitleHolder;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.TableAdapter;
import atws.shared.ui.table.TableCallbacks;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableColumns;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.support.TableHelper;

import contract.ContractId;

import data.model.trades.TradesDataModel;

import options.Options;

import java.util.ArrayList;
import java.util.List;

public class TradesAdapter extends TableAdapter<TradesTableRow> {

    /**
     * Visible row count recorded when selection was last restored; zero means selectMatchingRow
     * still has work to do, and resetSortState puts it back to zero.
     */
    private int lastSortedSize = 0;
    /**
     * Boxed, so the direction stays null until initSortDefaults or a column sort sets it.
     */
    private static Boolean sortAscending;
    private static String sortKey;

    private TradesDataModel model;

    private final ActivityHost host;
    private final ListView listView;
    private Runnable afterSortAction;

    /**
     * Set once the first sort has run on a loaded model, so that initial applySort is not repeated
     * on later rebuilds.
     */
    private boolean sortApplied;

    public TradesAdapter(ActivityHost host) {
        super(host.getActivity(), R.layout.trade_row_layout_new, TableColumns.defaultColumns());
        this.host = host;
        listView = (ListView) findView(R.id.trades_list);
        listView.setAdapter(this);
        initTable();
    }

    public void setModel(TradesDataModel model) {
        this.model = model;
    }

    public void setAfterSortAction(Runnable afterSortAction) {
        this.afterSortAction = afterSortAction;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    protected int getViewType(TradesTableRow row) {
        // Rows with a non-zero position use view type 0 and all others type 1, matching the count
        // of two above.
        return row.hasPosition() ? 0 : 1;
    }

    @Override
    protected TableHelper<TradesTableRow> createTableHelper(Context context) {
        return new TableHelper<TradesTableRow>(context, this, false);
    }

    @Override
    public boolean isEnabled(int position) {
        // Message rows return false here, so the list treats them as not clickable or selectable.
        return getDataList().get(position).isTradeRow();
    }

    public void rebuildRows() {
        if (model != null) {
            ArrayList<TradesTableRow> list = getDataList();
            list.clear();
            ObjectList trades = model.getRows();
            ArrayList<Trade> tradeList = new ArrayList<Trade>(trades);
            for (Trade trade : tradeList) {
                list.add(new TradesTableRow(trade));
            }
            // With no trades the list holds one message row, reading loading until the model is
            // loaded and a no-items text after that.
            if (tradeList.isEmpty()) {
                String text = StringResources.getString(model.isLoaded() ? R.string.NO_ITEMS_TO_DISPLAY : R.string.LOADING);
                list.add(new TradesTableRow.MessageRow(text));
            }
            listView.setFocusable(!tradeList.isEmpty());
            refreshViews();
            // Example: on the first rebuild after the model loads, sortApplied flips to true and
            // applySort runs; each later rebuild sorts again only if auto refresh is enabled.
            if (!sortApplied && model.isLoaded()) {
                sortApplied = true;
                applySort();
            } else if (Options.isAutoRefresh()) {
                sortRows();
            }
        }
    }

    public void applySort() {
        sortBy(sortKey, sortAscending);
        notifyDataChanged();
    }

    @Override
    public boolean onSortChanged(TableColumn<TradesTableRow> column, Boolean ascending) {
        super.onSortChanged(column, ascending);
        sortKey = column.getKey();
        sortAscending = ascending;
        return true;
    }

    public static void initSortDefaults() {
        // The key style depends on whether the control state reports new column ids; either way
        // the default is descending by trade time.
        sortKey = Control.getInstance().getReadOnlyState().isNewColumnIds()
                ? "TRADE_TIME"
                : "t.tm";
        sortAscending = false;
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        // Both change notifications try to restore the selection, so it happens on whichever
        // arrives first once rows exist.
        selectMatchingRow();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        selectMatchingRow();
    }

    // Once rows are available, scrolls to and selects the row of the trade held by the title holder
    private void selectMatchingRow() {
        if (lastSortedSize == 0) {
            List<TradesTableRow> visibleRows = getVisibleRows();
            final int listSize = visibleRows.size();
            // Example: a lone message row gives listSize 1 with isTradeRow false, so nothing is
            // recorded and lastSortedSize stays zero for the next attempt.
            if (listSize > 1 || (listSize == 1 && visibleRows.get(0).isTradeRow())) {
                final String selectedTradeId = host.getRequestCode().getTitle();
                int selectedTradeIndex = -1;
                if (Logger.isNotEmpty(selectedTradeId)) {
                    for (int i = 0; i < listSize; i++) {
                        if (Logger.isSame(visibleRows.get(i).getTradeId(), selectedTradeId)) {
                            selectedTradeIndex = i;
                            break;
                        }
                    }
                }
                // Recorded even when no matching trade is found, which stops further attempts
                // until resetSortState is called.
                lastSortedSize = listSize;
                if (selectedTradeIndex != -1) {
                    scrollTo(selectedTradeIndex);
                    TradesTableRow selectedRow = visibleRows.get(selectedTradeIndex);
                    if (selectedRow != null) {
                        selectedRow.setSelected(true);
                    }
                    // The after-sort action runs only when a remembered trade was found and
                    // scrolled to.
                    if (afterSortAction != null) {
                        afterSortAction.run();
                    }
                }
            }
        }
    }

    public void resetSortState() {
        lastSortedSize = 0;
    }

    @Override
    protected TableCallbacks<TradesTableRow, ContractId, RowKey> createCallbacks() {
        return new TradesTableCallbacks();
    }

    private class TradesTableCallbacks extends TableCallbacks<TradesTableRow, ContractId, RowKey> {
        @Override
        protected TableViewHolder createRowHolder(View rowView, TradesTableRow row) {
            return new TradeRowHolder(rowView);
        }

        @Override
        protected TableViewHolder createRowHolder(View rowView, int viewType) {
            return new TradeRowHolder(rowView);
        }

        @Override
        protected DataSource<ContractId, RowKey> getDataSource() {
            return host.getActivityBase();
        }

        @Override
        public void onRowsChanged() {
            notifyRowsUpdated();
        }

        @Override
        public boolean onRowSelected(int position, List<TradesTableRow> list) {
            // Stores the chosen row's trade id in the host's title holder, which selectMatchingRow
            // reads later to restore the selection.
            boolean result = super.onRowSelected(position, list);
            TradesTableRow tradesTableRow = list.get(position);
            ActivityTitleHolder requestCode = host.getRequestCode();
            if (requestCode != null) {
                requestCode.setTitle(tradesTableRow.getTradeId());
            }
            return result;
        }

        @Override
        public void onRowClicked(TradesTableRow row) {
            openRow(row);
        }
    }


}
