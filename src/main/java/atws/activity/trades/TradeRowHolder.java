/*
 * Binds the position and unrealized P&L of a row's contract record into two value views, on top of
 * what BaseRowHolder binds. The constructor looks up both views and sets their titles once.
 * bindRow then fills the views on each bind and leaves them untouched when the row has no
 * RowModel.
 */
package atws.activity.trades;

import android.view.View;
import android.widget.TextView;

import utils.NumberParser;

import rowdata.key.RowKey;

import atws.app.R;
import atws.shared.ui.table.AdjustableTextView;
import atws.shared.ui.table.BaseRowHolder;
import atws.shared.ui.table.RowModel;
import atws.shared.util.ViewUtils;

import data.table.TableRow;

import account2.ContractRecord;

public class TradeRowHolder extends BaseRowHolder {

    private final AdjustableTextView positionView;
    private final AdjustableTextView unrealPnlView;

    public TradeRowHolder(View rowView) {
        super(rowView);

        positionView = (AdjustableTextView) rowView.findViewById(R.id.value_1_1);
        unrealPnlView = (AdjustableTextView) rowView.findViewById(R.id.value_2_1);

        ((TextView) rowView.findViewById(R.id.title_1)).setText(R.string.POSITION);
        ((TextView) rowView.findViewById(R.id.title_2)).setText(R.string.UNREAL_P_L);

        ViewUtils.adjustTexts(rowView, new AdjustableTextView[]{positionView, unrealPnlView});
    }

    @Override
    public void bindRow(TableRow row) {
        super.bindRow(row);
        RowModel rowModel = (RowModel) row.getRowModel();
        if (rowModel != null) {
            ContractRecord record = rowModel.getRecord();
            positionView.setText(record.getPosition());
            long upl = NumberParser.parseLong(record.getUnrealizedPnl());
            // A parsed value of Long.MAX_VALUE is shown as an empty cell instead of a formatted
            // number.
            unrealPnlView.setText(upl != Long.MAX_VALUE ? NumberParser.formatLong(upl) : "");
        }
    }
}
