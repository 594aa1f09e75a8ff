/*
 * Renders the description cell of the trades table, which also serves as the message cell for
 * non-trade rows. The bound view holds a description container and a no-data text, and bind shows
 * one and hides the other depending on the kind of row.
 */
package atws.activity.trades;

import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.ui.table.CellValueProvider;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.util.ViewUtils;

import data.table.TableRow;

import trade.Trade;

import utils.Logger;

public class DescriptionColumn extends TableColumn implements CellValueProvider {

    public DescriptionColumn(String[] aName) {
        super(100, 16, R.id.column_0, aName);
    }

    @Override
    public Integer[] getRequiredFields() {
        // The extended-description setting picks either field 14 or Integer.MAX_VALUE as the one
        // required field. The setting is read on each call, so a change takes effect the next time
        // fields are requested.
        int fieldId = AppPersistentSettings.INSTANCE.showExtendedDescription() ?
                14 :
                Integer.MAX_VALUE;
        return new Integer[] { fieldId };
    }

    @Override
    public TableViewHolder createViewHolder(View aView) {
        return new DescriptionCell(aView);
    }

    private static class DescriptionCell extends TableViewHolder {

        private View cellContainer;
        private TextView descriptionView;
        private TextView noDataView;

        public DescriptionCell(View aView) {
            super(aView);
            cellContainer = aView.findViewById(R.id.cell_container);
            descriptionView = (TextView) aView.findViewById(R.id.DESCRIPTION);
            noDataView = (TextView) aView.findViewById(R.id.no_data);
        }

        public void bind(TableRow aRow) {
            if (aRow instanceof TradesTableRow) {
                boolean isMessageRow = !((TradesTableRow) aRow).isTradeRow();
                if (isMessageRow) {
                    // Relies on every non-trade TradesTableRow being a MessageRow; any other
                    // subtype would throw ClassCastException here.
                    String message = ((TradesTableRow.MessageRow) aRow).getMessage();
                    noDataView.setText(message);
                    noDataView.getLayoutParams().width = ViewUtils.getScreenWidth();
                    descriptionView.setVisibility(View.GONE);
                } else {
                    Trade trade = ((TradesTableRow) aRow).getTrade();
                    String description = trade != null ? trade.getDescription() : null;
                    // Falls back to the alternate description only when the primary one is empty
                    // and the extended setting is on. With the setting off, an empty description
                    // hides the view.
                    if (trade != null && Logger.isEmpty((CharSequence) description) && AppPersistentSettings.INSTANCE.showExtendedDescription()) {
                        description = trade.getAlternateDescription();
                    }
                    descriptionView.setVisibility(Logger.isNotEmpty((CharSequence) description) ? View.VISIBLE : View.GONE);
                    descriptionView.setText(description);
                }
                // Both visibilities are set after either branch, so a reused holder shows nothing
                // left over from its previous kind of row. Rows that are not TradesTableRow leave
                // all views untouched.
                noDataView.setVisibility(isMessageRow ? View.VISIBLE : View.GONE);
                cellContainer.setVisibility(isMessageRow ? View.GONE : View.VISIBLE);
            }
        }
    }
}
