/*
 * Base for the trades-table columns that show one text value per trade. A subclass supplies
 * formatValue, and the constructor registers the column as its own cell value provider. getValue
 * and getCellValue answer value requests, while ColumnCell renders formatValue as the cell text.
 * Both paths skip rows that are not TradesTableRow or that hold no trade, so formatValue may
 * assume a trade exists.
 */
package atws.activity.trades;

import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.table.CellValueProvider;
import atws.shared.ui.table.FixedColumnTextView;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.TextCell;
import atws.shared.ui.table.WidthAware;
import atws.shared.util.ViewUtils;

import data.table.TableRow;

public abstract class TradeColumn extends TableColumn implements CellValueProvider {

    /**
     * @param aName       - table column name
     * @param aWeight     - column weight
     * @param aAlignment  - column alignment
     * @param aHeaderText - header text for display
     */
    public TradeColumn(String aName, int aWeight, int aAlignment, String aHeaderText) {
        super(aName, aWeight, aAlignment, R.id.COLUMN_0, new String[]{aHeaderText});
        setCellValueProvider(this);
    }

    protected abstract String formatValue(TradesTableRow aRow);

    protected Object getCellValue(TradesTableRow aRow) {
        // By default the value equals the displayed text; ActionColumn overrides this to return
        // the raw side code.
        return formatValue(aRow);
    }

    protected class ColumnCell extends TextCell implements WidthAware {

        public ColumnCell(View aView, int aGravity, int aTapAction) {
            super(aView, aGravity, aTapAction);
        }

        @Override
        protected String getText(TableRow aRow) {
            String str = null;
            if (aRow instanceof TradesTableRow) {
                TradesTableRow tradeRow = (TradesTableRow) aRow;
                if (tradeRow.getTrade() != null) {
                    str = formatValue(tradeRow);
                }
            }
            return str;
        }

        @Override
        public void bind(TableRow aRow) {
            super.bind(aRow);
            // Applies getTextGravity after the base bind on every bind, so it takes precedence
            // over any gravity set there.
            getTextView().setGravity(getTextGravity());
        }

        @Override
        public void applyWidthOffset(int aOffset) {
            TextView view = getTextView();
            // Width offsets reach only FixedColumnTextView cells; other text views ignore them.
            if (view instanceof FixedColumnTextView) {
                ((FixedColumnTextView) view).setWidthOffset(aOffset);
            }
        }
    }

    @Override
    public TableViewHolder createViewHolder(View aView) {
        int gravity = getGravity();
        // Tags the cell view with the column id plus ".cell" as its accessibility id before the
        // holder is built.
        ViewUtils.setAccessibilityId(aView, null, getColumnId() + ".cell");
        return new ColumnCell(aView, gravity, getTapAction());
    }

    @Override
    public Object getValue(TableRow aRow) {
        // Non-trade rows, and rows without a trade, have no value.
        return aRow instanceof TradesTableRow && ((TradesTableRow) aRow).getTrade() != null
                ? getCellValue((TradesTableRow) aRow) : null;
    }
}
