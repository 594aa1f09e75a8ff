package atws.shared.ui.table;

import atws.shared.app.UiThread;
import d.g.RowList;

/**
 * The model of a table: its rows, which it loads and keeps up to date while the table is active.
 */
public abstract class TableRow<M, K> {

    private final RowList m_rows = new RowList();
    private TableView m_table;
    private M m_rowModel;

    protected TableRow(TableView table) {
        m_table = table;
    }

    public void onTableAttached(TableView table) {
        m_table = table;
    }

    public TableView getTableView() {
        return m_table;
    }

    public RowList getRows() {
        return m_rows;
    }

    public M getRowModel() {
        return m_rowModel;
    }

    public void setRowModel(M rowModel) {
        m_rowModel = rowModel;
    }

    /** The table shows the rows again. */
    public void refreshRows() {
        final TableView table = m_table;
        if (table != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    table.notifyDataSetChanged();
                }
            });
        }
    }

    /** Loads (subscribes) the rows; the model shows them as they come. */
    public void loadRows() {
    }

    public void runOnUi(Runnable runnable) {
        UiThread.run(runnable);
    }

    /** The table became visible: the model starts its subscriptions. */
    public void onActivate() {
    }

    public void onDeactivate() {
    }
}
