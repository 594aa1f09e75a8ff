/*
 * Defines the unrealized P&L table column and its numeric cell holder. The column has a portfolio
 * variant and a partition-portfolio variant, each with its own width resource and name. A child
 * row shows its account label in this column instead of a P&L value. A cached width per row is
 * used when present; otherwise the width is computed.
 */
package atws.activity.portfolio;

import android.view.View;

import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableColumnInfo;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.support.ColumnAlignment;
import atws.shared.ui.table.holders.NumericViewHolder;
import atws.shared.util.ViewUtils;

import columns.ColumnIds;

import app.position.ContractItem;

import account2.ContractRecord;

import data.table.TableRow;

/**
 * Column which shows Unrealized PnL.
 */
public class UnrealizedPnlColumn extends TableColumn implements TableColumnInfo {
    /**
     * Both widths are read from resources once, when the class loads.
     */
    protected static final int upnlWidth = StringResources.getInteger(R.integer.portfolio_upnl_width_port);
    protected static final int partitionUpnlWidth = StringResources.getInteger(R.integer.partition_portfolio_upnl_width_port);

    @Override
    public String getShortName() {
        return StringResources.getString(R.string.UNRLZ);
    }

    public UnrealizedPnlColumn(String name, int width) {
        // Passes 5 as the column position and COLUMN_6 as the view id. The header also uses the
        // long title string.
        super(name, width, 5, R.id.COLUMN_6, new String[]{StringResources.getString(R.string.UNRLEALIZED_P_L)});
    }

    @Override
    public String getTitle() {
        return StringResources.getString(R.string.UNRLEALIZED_P_L);
    }

    @Override
    public TableViewHolder createViewHolder(View view) {
        return new NumericViewHolder.Holder(view, getPosition(), getWidth()) {
            // Child rows show their details' account label, or "" when there are no details. Other
            // rows show the unrealized P&L.
            @Override
            protected String getText(ContractItem item) {
                String res;
                // For a child row with no details the cell is blank, not a P&L value.
                if (item.isChild()) {
                    ContractRecord details = item.getDetails();
                    res = details != null ? details.getAccountLabel() : "";
                } else {
                    res = item.getUnrealizedPnl();
                }
                return res;
            }

            @Override
            protected int computeWidth(TableRow row, int columnIndex) {
                int cachedWidth = getCachedWidth(row);
                // Integer.MAX_VALUE marks "no cached width", and only then is the base computation
                // used. Any other cached value, even 0, is returned as is.
                return cachedWidth == Integer.MAX_VALUE ? super.computeWidth(row, columnIndex) : cachedWidth;
            }

            @Override
            protected int computeWidth(TableRow row) {
                int cachedWidth = getCachedWidth(row);
                // Without a cached width, the width is measured from the row's text, with
                // getMinWidth() as the lower bound.
                return cachedWidth == Integer.MAX_VALUE ? ViewUtils.calculateWidth(getRowValue(row), getMinWidth()) : cachedWidth;
            }
        };
    }

    public static TableColumn<? extends TableRow> createPortfolioColumn() {
        return create(new UnrealizedPnlColumn("p.unr.pnl", upnlWidth), ColumnAlignment.DEFAULT_ALIGN);
    }

    public static TableColumn<? extends TableRow> createPartitionPortfolioColumn() {
        return createPartition(new UnrealizedPnlColumn("pp.unr.pnl", partitionUpnlWidth), ColumnAlignment.DEFAULT_ALIGN);
    }

    @Override
    public Integer[] getColumnIds() {
        // Maps this column to the single column id R.
        return new Integer[]{ColumnIds.R};
    }
}
