package atws.shared.ui.table.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import app.position.ContractItem;

import atws.shared.ui.table.TableViewHolder;
import atws.shared.util.ViewUtils;

import data.model.rows.BaseRow;
import data.table.TableRow;

/**
 * Holders of numeric cells.
 */
public final class NumericViewHolder {

    private NumericViewHolder() {
    }

    /**
     * Shows a number of a position row (getText) in the cell at the column's position, at least as wide
     * as the text needs within the column's width; the width a row needed is kept for the row.
     */
    public static class Holder extends TableViewHolder {
        private final int m_position;
        private final int m_width;
        private final Map<TableRow, Integer> m_widths = new WeakHashMap<>();

        public Holder(View view, int position, int width) {
            super(view);
            m_position = position;
            m_width = width;
        }

        public int getPosition() {
            return m_position;
        }

        public int getWidth() {
            return m_width;
        }

        /**
         * The cell's text for the row's position.
         */
        protected String getText(ContractItem item) {
            return "";
        }

        /**
         * The cell's text of the row: its position's text, empty for a row of no contract.
         */
        protected String getRowValue(TableRow row) {
            ContractItem item = row instanceof BaseRow ? ((BaseRow) row).getContract() : null;
            String text = item == null ? null : getText(item);
            return text == null ? "" : text;
        }

        /**
         * The width the row needed when it was shown last; Integer.MAX_VALUE when it was not shown yet.
         */
        protected int getCachedWidth(TableRow row) {
            Integer width = m_widths.get(row);
            return width == null ? Integer.MAX_VALUE : width;
        }

        protected int computeWidth(TableRow row, int columnIndex) {
            return computeWidth(row);
        }

        protected int computeWidth(TableRow row) {
            return ViewUtils.calculateWidth(getRowValue(row), 0);
        }

        /**
         * The cell's view: the row's child at the column's position (the view itself when it is no row).
         */
        protected View getCellView() {
            View view = getView();
            if (view instanceof ViewGroup && m_position < ((ViewGroup) view).getChildCount()) {
                return ((ViewGroup) view).getChildAt(m_position);
            }
            return view;
        }

        @Override
        public void bindRow(TableRow row) {
            View cell = getCellView();
            if (cell instanceof TextView) {
                ((TextView) cell).setText(getRowValue(row));
                int width = computeWidth(row, m_position);
                m_widths.put(row, width);
                cell.setMinimumWidth(m_width > 0 ? Math.min(width, m_width) : width);
            }
        }
    }
}
