package atws.shared.ui.table;

import android.view.View;

import atws.shared.activity.base.RowStateProvider;

/**
 * The row callbacks (RowCallbacks) as the quotes table names them: its holders made by createViewHolder, the rows'
 * state given by getRowBinder, and a refresh asked for by onRefreshRequested.
 */
public abstract class RowController<T, K, V> extends RowCallbacks<T, K, V> {

    protected abstract TableViewHolder createViewHolder(View itemView, T row);

    protected abstract TableViewHolder createViewHolder(View itemView, int viewType);

    /** What keeps the state of the rows (open, closed) by their keys. */
    protected abstract RowStateProvider<K, V> getRowBinder();

    @Override
    protected TableViewHolder createRowHolder(View itemView, T row) {
        return createViewHolder(itemView, row);
    }

    @Override
    protected TableViewHolder createRowHolderForType(View itemView, int viewType) {
        return createViewHolder(itemView, viewType);
    }

    @Override
    public void onRefresh() {
        onRefreshRequested();
    }

    /** The rows should be shown again. */
    public void onRefreshRequested() {
        super.onRefresh();
    }
}
