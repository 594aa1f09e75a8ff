package atws.shared.ui.table;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import atws.shared.ui.table.labels.RowLabelRenderer.LabelSource;
import data.rows.ContractRow;
import data.table.TableRow;

/**
 * A column showing the label of a row.
 */
public class LabelColumn extends TableColumn {

    public LabelColumn(String key, int weight, int minWidth, int cellId, String[] headerTexts) {
        super(key, weight, minWidth, cellId, headerTexts);
    }

    @Override
    public TableViewHolder createViewHolder(View view) {
        return new ViewHolder(getCellId() != 0 ? view.findViewById(getCellId()) : view);
    }

    /** Shows the row label in the column's cell. */
    public static class ViewHolder extends TableViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindRow(TableRow row) {
            if (row instanceof ContractRow) {
                bindHeadline((ContractRow) row);
            } else if (getView() instanceof TextView) {
                ((TextView) getView()).setText(row instanceof LabelSource ? ((LabelSource) row).getLabelText() : row.getLabel());
            }
        }

        /** The cell's text view, which shows the row's headline. */
        public TextView getHeadlineView() {
            return getView() instanceof TextView ? (TextView) getView() : null;
        }

        /** Shows the headline of a contract's row. */
        protected void bindHeadline(ContractRow row) {
            TextView textView = getHeadlineView();
            if (textView != null) {
                textView.setText(row.getHeadline());
            }
        }

        /** A color of its own for each key (a symbol or an account), the same each time. */
        protected int getColorFor(String key) {
            float hue = (key.hashCode() & 0x7fffffff) % 360;
            return Color.HSVToColor(new float[] {hue, 0.6f, 0.8f});
        }
    }
}
