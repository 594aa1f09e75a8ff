package atws.activity.portfolio;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;

import data.table.TableRow;

/**
 * Column which shows the position's symbol (the row's label); the partitioned portfolio sorts by
 * symbol when it is clicked.
 */
public class SymbolColumn extends TableColumn {

    public SymbolColumn(String name, int width) {
        super(name, width, Gravity.LEFT, R.id.symbol, new String[]{StringResources.getString(R.string.SYMBOL)});
    }

    @Override
    public TableViewHolder createViewHolder(View view) {
        return new TableViewHolder(view) {
            private final TextView m_symbol = (TextView) view.findViewById(R.id.symbol);

            @Override
            public void bindRow(TableRow row) {
                m_symbol.setText(row.getLabel());
            }
        };
    }
}
