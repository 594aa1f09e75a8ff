package atws.shared.ui.table.holders;

import android.view.View;
import atws.shared.ui.table.TableViewHolder;

/**
 * Holders of numeric cells.
 */
public final class NumericViewHolder {

    private NumericViewHolder() {
    }

    /** Shows a number in the cell at the column's position, within the column's width. */
    public static class Holder extends TableViewHolder {
        private final int m_position;
        private final int m_width;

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
    }
}
