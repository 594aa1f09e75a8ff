package atws.activity.portfolio;

import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;

import data.model.rows.PositionRow;
import data.table.TableRow;

/**
 * Column which shows a position's contract: its symbol, and what a subclass adds to the cell.
 */
public abstract class ContractColumn extends TableColumn {

    private final int m_headerLayoutId;
    private final int m_cellLayoutId;

    protected ContractColumn(String id, int width, int headerLayoutId, int cellLayoutId) {
        super(id, width, width, R.id.SYMBOL, new String[0]);
        m_headerLayoutId = headerLayoutId;
        m_cellLayoutId = cellLayoutId;
    }

    public int getHeaderLayoutId() {
        return m_headerLayoutId;
    }

    public int getCellLayoutId() {
        return m_cellLayoutId;
    }

    public abstract TableViewHolder createCell(View view);

    @Override
    public TableViewHolder createViewHolder(View view) {
        return createCell(view);
    }

    /**
     * The contract cell of a position row: the symbol, then the subclass's extras.
     */
    public abstract static class ContractViewHolder extends TableViewHolder {
        private final TextView m_symbol;

        protected ContractViewHolder(View view) {
            super(view);
            m_symbol = (TextView) view.findViewById(R.id.SYMBOL);
        }

        @Override
        public void bindRow(TableRow row) {
            if (row instanceof PositionRow) {
                m_symbol.setText(row.getLabel());
                bindRowExtras((PositionRow) row);
            }
        }

        protected abstract void bindRowExtras(PositionRow row);
    }
}
