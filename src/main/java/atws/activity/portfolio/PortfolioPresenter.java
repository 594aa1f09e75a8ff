package atws.activity.portfolio;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.position.ContractItem;

import atws.shared.filter.BaseFilter;
import atws.shared.ui.table.TablePresenter;
import atws.shared.ui.table.TableView;

import data.model.rows.PositionRow;
import data.portfolio.row.PortfolioRow;

import datamodel.tree.rows.TreeRow;

import positions.PositionItem;

/**
 * Presents a portfolio model's positions in a table: a row a position (made by createRow), rebuilt
 * and shown again each time the model's positions change.
 */
public abstract class PortfolioPresenter implements TablePresenter {
    private static final Handler UI = new Handler(Looper.getMainLooper());

    private final TableView m_table;
    private BaseFilter m_model;
    private volatile List<PositionRow> m_rows = Collections.emptyList();

    protected PortfolioPresenter(TableView table) {
        m_table = table;
    }

    public BaseFilter getModel() {
        return m_model;
    }

    protected void setModel(BaseFilter model) {
        m_model = model;
    }

    /**
     * The row of a position as a tree row; null lets createRow(PositionItem) make it.
     */
    public TreeRow createRow(ContractItem contract) {
        return null;
    }

    public PortfolioRow createRow(PositionItem position) {
        return new PortfolioRow(position);
    }

    public List<PositionRow> getRows() {
        return m_rows;
    }

    public void subscribe() {
        m_model.subscribe();
    }

    public void refresh() {
        m_model.refresh();
    }

    /**
     * Rebuilds the rows from the model's positions and shows them on the UI thread.
     */
    public void onRowsChanged() {
        List<PositionRow> rows = new ArrayList<>();
        for (ContractItem contract : m_model.getPositions()) {
            PositionRow row = createRow(contract);
            if (row == null) {
                PositionItem position = new PositionItem();
                position.setItem(contract);
                row = createRow(position);
            }
            rows.add(row);
        }
        final List<PositionRow> shown = rows;
        // the table's rows change on the UI thread, with its notice (a layout between the two failed)
        UI.post(new Runnable() {
            @Override
            public void run() {
                m_rows = shown;
                m_table.notifyDataSetChanged();
            }
        });
    }
}
