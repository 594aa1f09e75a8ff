package atws.shared.ui.table;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A table's recycler view adapter: each row a view of the row layout, its cells made by the columns of the column
 * layout and shown by the cells' holders. The adapter learns its activity and inflater from the recycler view it is
 * set on; a click on a row goes to the row click listener.
 */
public abstract class BaseTableAdapter<T> extends RowAdapter<T> {

    protected LayoutInflater inflater;
    private Activity m_activity;
    private final int m_rowLayoutId;
    private final int m_fixedRowLayoutId;
    private final ColumnLayout<T> m_columnLayout;

    /**
     * @param fixedRowLayoutId the layout of a row's fixed part, -1 where the row has none
     */
    protected BaseTableAdapter(int rowLayoutId, int fixedRowLayoutId, ColumnLayout<T> columnLayout) {
        m_rowLayoutId = rowLayoutId;
        m_fixedRowLayoutId = fixedRowLayoutId;
        m_columnLayout = columnLayout;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Context context = recyclerView.getContext();
        inflater = LayoutInflater.from(context);
        m_activity = context instanceof Activity ? (Activity) context : null;
    }

    protected Activity getActivity() {
        return m_activity;
    }

    protected int getRowLayoutId() {
        return m_rowLayoutId;
    }

    protected int getFixedRowLayoutId() {
        return m_fixedRowLayoutId;
    }

    /**
     * The column layout of the rows of the view type.
     */
    protected ColumnLayout<T> getColumnLayout(int viewType) {
        return m_columnLayout;
    }

    /**
     * The cells' holders of a row view: one per column of the layout, made by the column from the view.
     */
    protected List<TableViewHolder> buildRowHolder(boolean scrollable, View view, ColumnLayout<T> columnLayout, int viewType) {
        List<TableViewHolder> cells = new ArrayList<>();
        if (columnLayout != null) {
            for (TableColumn column : columnLayout.columns()) {
                TableViewHolder cell = column.createViewHolder(view);
                if (cell != null) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    protected FixedRowHolder wrapRowHolder(View view, List<TableViewHolder> cells) {
        return new FixedRowHolder(view, cells);
    }

    /**
     * One part of a row view (its scrollable or its fixed part) with the holders of its cells.
     */
    public class FixedRowHolder {
        private final View m_view;
        private final List<TableViewHolder> m_cells;

        public FixedRowHolder(View view, List<TableViewHolder> cells) {
            m_view = view;
            m_cells = cells;
        }

        public View getView() {
            return m_view;
        }

        public void bind(Object row) {
            for (TableViewHolder cell : m_cells) {
                cell.bind(row);
            }
        }
    }

    /**
     * The recycler view's holder of a row: its scrollable part and its fixed part (null where the row has none).
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        private final BaseTableAdapter<?>.FixedRowHolder m_scrollable;
        private final BaseTableAdapter<?>.FixedRowHolder m_fixed;

        public RowViewHolder(View view, BaseTableAdapter<?>.FixedRowHolder scrollable, BaseTableAdapter<?>.FixedRowHolder fixed) {
            super(view);
            m_scrollable = scrollable;
            m_fixed = fixed;
        }

        public void bind(Object row) {
            if (m_scrollable != null) {
                m_scrollable.bind(row);
            }
            if (m_fixed != null) {
                m_fixed.bind(row);
            }
        }
    }
}
