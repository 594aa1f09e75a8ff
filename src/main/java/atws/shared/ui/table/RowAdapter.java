package atws.shared.ui.table;

/**
 * The recycler view adapter of a table screen's rows (the table of a TitleBarActivity).
 */
public abstract class RowAdapter<T> extends FixedColumnAdapter<T> {

    /**
     * Shows the row that changed, in its place.
     */
    public void updateRow(RowUpdate rowUpdate) {
        int position = rowUpdate.getPosition();
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Opens a closed row (showing its children) or closes an open one.
     */
    public void toggleExpanded(int position) {
        Object row = getRow(position);
        if (row instanceof data.table.TableRow) {
            data.table.TableRow tableRow = (data.table.TableRow) row;
            tableRow.onExpandedChanged(!tableRow.isExpanded());
            notifyDataSetChanged();
        }
    }
}
