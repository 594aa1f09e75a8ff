package atws.shared.ui.table;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import data.table.TableRow;

/**
 * The recycler view adapter of a table of data rows with an information item after the rows: made for a table's
 * model and configuration, with the layouts of its rows and header and the header's column layout.
 */
public abstract class TableRowAdapter<T extends TableRow> extends BaseTableAdapter<T> {

    protected static final int ROW_TYPE = 3;
    protected static final int PNL_INFO_TYPE = 1;

    private final TableModel m_tableModel;
    private final TableConfig m_tableConfig;
    private final int m_headerLayoutId;

    public TableRowAdapter(TableModel tableModel, TableConfig tableConfig, int rowLayoutId, int fixedRowLayoutId,
            int headerLayoutId, ColumnLayout columnLayout) {
        super(rowLayoutId, fixedRowLayoutId, columnLayout);
        m_tableModel = tableModel;
        m_tableConfig = tableConfig;
        m_headerLayoutId = headerLayoutId;
    }

    /**
     * Shows what a row stands for (a subclass's hook).
     */
    protected void bindRowData(TableRow tableRow) {
    }

    /**
     * The id of a row view's scrollable part; the whole row where it has none.
     */
    protected int getScrollableRowId() {
        return View.NO_ID;
    }

    protected boolean hasHeader() {
        return false;
    }

    protected int getHeaderLayoutId() {
        return m_headerLayoutId;
    }

    protected int getRowType(T row) {
        return ROW_TYPE;
    }

    protected abstract RecyclerView.ViewHolder createPnlInfoViewHolder(ViewGroup parent);

    protected abstract void bindPnlInfoViewHolder(RecyclerView.ViewHolder holder);

    @Override
    public int getItemCount() {
        return getRows().size() + 1;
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
        if (!(holder instanceof RowViewHolder)) {
            bindPnlInfoViewHolder(holder);
            return;
        }
        ((RowViewHolder) holder).bind(getRow(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClicked(position);
            }
        });
    }
}
