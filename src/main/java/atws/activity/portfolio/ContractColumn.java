package atws.activity.portfolio;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.position.ContractItem;

import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;

import data.model.rows.PositionRow;
import data.table.TableRow;

import utils.Logger;

/**
 * Column which shows a position's contract: its symbol, under it the contract's strike line (an option's expiry,
 * strike and right) and the position, and what a subclass adds to the cell. Its cell is its cell layout.
 */
public abstract class ContractColumn extends TableColumn {

    private final int m_headerLayoutId;
    private final int m_cellLayoutId;

    protected ContractColumn(String id, int width, int headerLayoutId, int cellLayoutId) {
        super(id, width, Gravity.LEFT, R.id.SYMBOL, new String[] {StringResources.getString(R.string.INSTRUMENT)});
        m_headerLayoutId = headerLayoutId;
        m_cellLayoutId = cellLayoutId;
        setLayoutRes(cellLayoutId);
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
     * The contract cell of a position row: the symbol, the strike line and position, then the subclass's extras.
     */
    public abstract static class ContractViewHolder extends TableViewHolder {
        private final TextView m_symbol;
        private final TextView m_addInfo;

        protected ContractViewHolder(View view) {
            super(view);
            m_symbol = (TextView) view.findViewById(R.id.SYMBOL);
            m_addInfo = (TextView) view.findViewById(R.id.ADD_INFO);
        }

        @Override
        public void bindRow(TableRow row) {
            if (row instanceof PositionRow) {
                m_symbol.setText(row.getLabel());
                ContractItem item = ((PositionRow) row).getContract();
                if (m_addInfo != null && item != null) {
                    String strike = item.getStrikeText();
                    String position = StringResources.getString(R.string.POSITION) + " " + item.getPositionCount();
                    m_addInfo.setText(Logger.isEmpty(strike) ? position : strike + ", " + position);
                }
                bindRowExtras((PositionRow) row);
            }
        }

        protected abstract void bindRowExtras(PositionRow row);
    }
}
