/*
 * Holds the related position rows built from a filter string of symbols and manages their
 * subscriptions. setFilter replaces the rows, loadRows and loadIfActive subscribe them on the UI
 * thread, and clearRows and reloadAll unsubscribe and drop them. m_populated records whether the
 * current rows are subscribed, and m_active records whether the section is active. Subscribing
 * always passes the affected records to the account control's updateLegs, and clearing does so
 * unless pending.
 */
package atws.activity.contractdetails2;

import android.app.Activity;

import utils.Logger;
import utils.MessageBuilder;

import account2.ContractRecord;
import account2.Control;

import atws.shared.services.ServiceLocator;
import atws.shared.ui.table.TableRow;
import atws.shared.ui.table.TableView;

import d.g.RowList;

import messages.TagBase;

import columns.ColumnIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RelatedPositionsModel extends TableRow {

    public static final int ROW_KEY_COLUMN = ColumnIds.ROW_KEY;

    private boolean m_populated;
    private boolean m_active;
    private String m_filter;
    /**
     * The table's column ids with the row key column appended. This order is applied to each row
     * before it subscribes.
     */
    private List<Integer> m_columnOrder;

    RelatedPositionsModel(RelatedPositionsTable table) {
        super(table);
        m_columnOrder = buildColumnOrder(table);
    }

    @Override
    public void onTableAttached(TableView table) {
        super.onTableAttached(table);
        if (table != null) {
            // Rebuilt so rows use the attached table's current columns.
            m_columnOrder = buildColumnOrder((RelatedPositionsTable) table);
        }
    }

    private List<Integer> buildColumnOrder(RelatedPositionsTable table) {
        List<Integer> columnOrder = table.getColumnSet().copyColumnIds();
        columnOrder.add(ROW_KEY_COLUMN);
        return columnOrder;
    }

    public void setActive(boolean active) {
        m_active = active;
    }

    public void loadIfActive() {
        // A model whose rows are already populated is not loaded again.
        if (m_active && !m_populated) {
            loadRows();
        }
    }

    public void setFilter(String filter, boolean launchedFromColorect) {
        // The same filter as before changes nothing. reloadAll resets the stored filter to null,
        // so the next call rebuilds.
        if (!Logger.equal(filter, m_filter)) {
            String oldFilter = m_filter;
            m_filter = filter;

            // Old rows are unsubscribed only if they were subscribed.
            if (m_populated) {
                clearRows(false);
            }

            RowList rows = getRows();
            rows.clear();
            // Symbols are split on the message separator. A null or empty filter gives no rows.
            List<String> symbols = splitSymbols(filter);
            for (String symbol : symbols) {
                RelatedPositionRow row = new RelatedPositionRow(this, symbol);
                rows.add(row);
            }
            refreshRows();

            // Otherwise the new rows wait for loadRows or loadIfActive.
            if (launchedFromColorect && m_active) {
                subscribeRows();
            }
        }
    }

    @Override
    public void loadRows() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                subscribeRows();
            }
        });
    }

    private void subscribeRows() {
        final RowList rows = getRows();
        // With no rows, m_populated stays false, so a later loadIfActive tries again.
        if (!rows.isEmpty()) {
            m_populated = true;
            ArrayList<ContractRecord> records = new ArrayList<ContractRecord>();
            // Walks from the last row to the first, giving each row the column order before it
            // subscribes.
            for (int i = rows.size() - 1; i >= 0; i--) {
                RelatedPositionRow row = (RelatedPositionRow) rows.getRow(i);
                row.applyColumns(m_columnOrder);
                row.subscribe();
                records.add(row.getRecord());
            }
            Control.getInstance().updateLegs(records);
        }
    }

    public void reloadAll(final boolean pending) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                m_filter = null;
                clearRows(pending);
            }
        });
    }

    private void clearRows(boolean pending) {
        m_populated = false;

        List<ContractRecord> records = new ArrayList<ContractRecord>();
        RowList rows = getRows();
        for (int i = rows.size() - 1; i >= 0; i--) {
            RelatedPositionRow row = (RelatedPositionRow) rows.getRow(i);
            row.unsubscribe();
            records.add(row.getRecord());
        }
        // While pending, rows are unsubscribed without passing their records to updateLegs.
        if (!pending) {
            Control.getInstance().updateLegs(records);
        }
        rows.clear();


        TableView table = getTableView();
        if (table != null) {
            table.notifyDataSetChanged();
        }
    }

    private List<String> splitSymbols(String filter) {
        return Logger.isNotNull((CharSequence) filter) ? MessageBuilder.split(filter, TagBase.SEPARATOR) : Collections.<String>emptyList();
    }

    @Override
    public void runOnUi(Runnable r) {
        // Runs on the current activity's UI thread if one exists, and falls back to the base class
        // otherwise.
        Activity activity = ServiceLocator.getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        } else {
            super.runOnUi(r);
        }
    }

    void notifyRowChanged(final RelatedPositionRow row) {
        // The row update goes through runOnUi, so the table is updated on the UI thread when an
        // activity is available.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                TableView tableView = getTableView();
                if (tableView != null) {
                    tableView.updateRow(row);
                }
            }
        });
    }
}
