package atws.shared.ui.table;

import android.view.View;

/**
 * The callbacks of a table whose rows the user checks (to delete or move them): the column makes the holders.
 */
public class RowAdapterItems<T extends RowAdapterItems.SelectableRow> extends TableCallbacks<T, Object, Object> {

    /**
     * A row the user checks or unchecks.
     */
    public interface SelectableRow {
        boolean isChecked();

        void setChecked(boolean checked);

        /**
         * Checked, under the name the edit screens give it.
         */
        default boolean isSelected() {
            return isChecked();
        }

        default void setSelected(boolean selected) {
            setChecked(selected);
        }
    }

    @Override
    protected TableViewHolder createRowHolder(View rowView, int viewType) {
        return getAdapter().getColumns()[0].createViewHolder(rowView);
    }
}
