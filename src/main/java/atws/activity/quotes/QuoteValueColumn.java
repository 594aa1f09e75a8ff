package atws.activity.quotes;

import android.view.View;

import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.TextCellHolder;
import atws.shared.util.BaseUIUtil;

import columns.ColumnIds;

import control.rows.RowItem;
import data.rows.BaseTableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A watchlist column of one market data field (a ColumnIds id): its cell shows the value the row's record holds for it.
 */
public class QuoteValueColumn extends TableColumn {

    public QuoteValueColumn(int field, int weight) {
        super(String.valueOf(field), weight, 0, field, new String[] {title(field)});
    }

    /** The header text of a field of the watchlist's defaults; empty for another. */
    private static String title(int field) {
        switch (field) {
            case ColumnIds.BID_SIZE: return StringResources.getString(R.string.BID_SIZE);
            case ColumnIds.BID: return StringResources.getString(R.string.BID);
            case ColumnIds.ASK: return StringResources.getString(R.string.ASK);
            case ColumnIds.ASK_SIZE: return StringResources.getString(R.string.ASK_SIZE);
            case ColumnIds.LAST: return StringResources.getString(R.string.LAST);
            case ColumnIds.MARK: return StringResources.getString(R.string.MARK);
            case ColumnIds.CLOSE: return StringResources.getString(R.string.CLOSE);
            case ColumnIds.CHANGE: return StringResources.getString(R.string.CHANGE_PRICE_FULL);
            case ColumnIds.CHANGE_PERCENT: return StringResources.getString(R.string.CHANGE_PERCENT);
            case ColumnIds.HIGH: return StringResources.getString(R.string.HIGH);
            case ColumnIds.LOW: return StringResources.getString(R.string.LOW);
            case ColumnIds.VOLUME: return StringResources.getString(R.string.VOLUME);
            case ColumnIds.MARKET_CAP: return StringResources.getString(R.string.MARKET_CAP);
            case ColumnIds.HALTED: return StringResources.getString(R.string.HALTED);
            default: return "";
        }
    }

    @Override
    public TableViewHolder createViewHolder(View view) {
        return new TextCellHolder(view) {
            @Override
            protected String getText(RowItem model) {
                return model instanceof BaseTableRow ? ((BaseTableRow) model).formatField(getColumnId(), null) : null;
            }
        };
    }

    /**
     * The watchlist's default columns: the contract, then the quote's fields the session subscribes by default, each
     * its percent of the screen's width (the row scrolls sideways).
     */
    public static List<TableColumn> defaults() {
        List<TableColumn> columns = new ArrayList<TableColumn>();
        ContractColumn contract = new ContractColumn();
        columns.add(contract);
        List<Integer> fields = QuotesColumnManager.DEFAULT_COLUMNS.getItems();
        for (Integer field : fields) {
            columns.add(new QuoteValueColumn(field, BaseUIUtil.getInteger(R.integer.quote_column_width_percent)));
        }
        return columns;
    }
}
