package atws.shared.ui.table;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import data.table.TableRow;

/**
 * The recycler view adapter of a table of data rows with an information item after the rows: made for a screen and
 * its page's model (made by createRow when none is handed in), with the layouts of its rows and header and the
 * header's column layout.
 */
public abstract class TableRowAdapter<T extends TableRow> extends BaseTableAdapter<T> {

    protected static final int ROW_TYPE = 3;
    protected static final int PNL_INFO_TYPE = 1;

    public TableRowAdapter(Activity activity, atws.shared.ui.table.TableRow pageModel, int rowLayoutId, int fixedRowLayoutId,
            int headerLayoutId, ColumnLayout columnLayout) {
        super(activity, pageModel, rowLayoutId, fixedRowLayoutId, headerLayoutId, columnLayout);
    }

    /**
     * Shows what a row stands for (a subclass's hook).
     */
    protected void bindRowData(TableRow tableRow) {
    }

    protected boolean hasHeader() {
        return false;
    }

    protected int getRowType(T row) {
        return ROW_TYPE;
    }

    protected abstract RecyclerView.ViewHolder createPnlInfoViewHolder(ViewGroup parent);

    protected abstract void bindPnlInfoViewHolder(RecyclerView.ViewHolder holder);

    @Override
    public boolean hasExtraRow() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getRows().size() ? getRowType(getRow(position)) : PNL_INFO_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PNL_INFO_TYPE) {
            return createPnlInfoViewHolder(parent);
        }
        View view = inflater.inflate(getRowLayoutId(), parent, false);
        View scrollable = getScrollableRowId() == View.NO_ID ? null : view.findViewById(getScrollableRowId());
        View cellsView = scrollable != null ? scrollable : view;
        FixedRowHolder rowHolder = wrapRowHolder(cellsView, buildRowHolder(true, cellsView, getColumnLayout(viewType), viewType));
        return new RowViewHolder(view, rowHolder, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof BaseTableAdapter.ViewHolderBase) || position >= getRows().size()) {
            bindPnlInfoViewHolder(holder);
            return;
        }
        @SuppressWarnings("unchecked")
        ViewHolderBase rowHolder = (ViewHolderBase) holder;
        rowHolder.bind(getRow(position), getColumnLayout(getItemViewType(position)) != null
                ? getColumnLayout(getItemViewType(position)).columns().size() : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClicked(position);
            }
        });
    }
}
