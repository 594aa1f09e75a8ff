package atws.shared.ui.table;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import atws.shared.ui.table.sort.TableSorter;

import java.util.ArrayList;
import java.util.List;

/**
 * The list view's adapter of a table: it shows the rows of its owner (the table's model), a view of the row layout
 * each, filled by the view holders its data adapter (or its columns) make; the user selects a row to open it.
 * A table over a data model (live orders, a scanner) is active while its screen shows it: activated it subscribes
 * its rows' model (made by createRow, or the data model itself when that is a table model), deactivated it
 * unsubscribes; its rows are sorted by the column the user picks.
 */
public abstract class TableModel<T> extends BaseAdapter
        implements TableController, AdapterModel, TableView, SortableTable<T>, TableRowSource {
    private final Activity m_activity;
    private final LayoutInflater m_inflater;
    private final int m_rowLayoutId;
    private final TableColumn[] m_columns;
    private final Object m_dataModel;
    private final ColumnLayout m_columnLayout;
    @SuppressWarnings("rawtypes")
    private final TableDataAdapter m_adapter;
    private List<T> m_rows = new ArrayList<>();
    private TableRow m_rowModel;
    private TableSorter<T> m_sorter;
    private String m_message;
    private boolean m_active;
    private boolean m_subscribed;
    private boolean m_compact;
    private int m_expanded = -1;

    @SuppressWarnings("unchecked")
    public TableModel(Activity activity, BaseTableFragment owner, int rowLayoutId, TableColumn[] columns) {
        this(activity, null, rowLayoutId, columns, null);
        if (m_adapter != null) {
            m_adapter.setRows(owner.getItems());
        } else {
            m_rows = owner.getItems();
        }
        owner.setListView(this);
    }

    /**
     * A table over a data model (its rows' source), its rows in the row layout, its cells made by the columns.
     */
    public TableModel(Activity activity, Object dataModel, int rowLayoutId, TableColumn[] columns) {
        this(activity, dataModel, rowLayoutId, columns, null);
    }

    /**
     * A table over a data model whose columns come from the column layout.
     */
    public TableModel(Activity activity, Object dataModel, int rowLayoutId, ColumnLayout columnLayout) {
        this(activity, dataModel, rowLayoutId, columnLayout != null ? (TableColumn[]) columnLayout.columns().toArray(new TableColumn[0]) : new TableColumn[0],
                columnLayout);
    }

    private TableModel(Activity activity, Object dataModel, int rowLayoutId, TableColumn[] columns, ColumnLayout layout) {
        m_activity = activity;
        // A table made before its screen (a page's list) inflates its rows with the list's context.
        m_inflater = activity != null ? LayoutInflater.from(activity) : null;
        m_rowLayoutId = rowLayoutId;
        m_columns = columns != null ? columns : new TableColumn[0];
        m_dataModel = dataModel;
        m_columnLayout = layout;
        m_adapter = createAdapter();
        m_rowModel = dataModel instanceof TableRow ? (TableRow) dataModel : createRow(this);
        if (m_rowModel != null) {
            m_rowModel.onTableAttached(this);
        }
    }

    /**
     * The rows' adapter (rows kept by key, the selection); a table without one keeps its rows itself.
     */
    protected TableDataAdapter<?, ?, ?> createAdapter() {
        return null;
    }

    /**
     * The model of the table's rows, which it subscribes while active; none by default.
     */
    protected TableRow createRow(TableModel tableModel) {
        return null;
    }

    /**
     * Sorts the rows by the column the user picked.
     */
    protected TableSorter<T> createSorter(Context context) {
        return new TableSorter<>(context, this);
    }

    public Activity getActivity() {
        return m_activity;
    }

    /**
     * The table's data model: the one it was given, else the row model it made.
     */
    public Object getDataModel() {
        return m_dataModel != null ? m_dataModel : m_rowModel;
    }

    public TableRow getRowModel() {
        return m_rowModel;
    }

    public TableColumn[] getColumns() {
        return m_columns;
    }

    public ColumnLayout getColumnLayout() {
        return m_columnLayout;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> getRows() {
        return m_adapter != null ? m_adapter.getRows() : m_rows;
    }

    /**
     * Shows these rows (a table that keeps its rows itself).
     */
    @SuppressWarnings("unchecked")
    public void setRows(List<T> rows) {
        if (m_adapter != null) {
            m_adapter.setRows(rows);
        } else {
            m_rows = rows;
        }
        if (m_sorter != null && m_sorter.hasSortColumn()) {
            List<T> sorted = m_sorter.sort(getRows());
            if (m_adapter != null) {
                m_adapter.setRows(sorted);
            } else {
                m_rows = sorted;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getRows().size();
    }

    @Override
    public T getItem(int position) {
        return getRows().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = m_inflater != null ? m_inflater : LayoutInflater.from(parent.getContext());
        View view = convertView != null ? convertView : inflater.inflate(m_rowLayoutId, parent, false);
        T row = getItem(position);
        TableViewHolder holder = (TableViewHolder) view.getTag();
        if (holder == null) {
            holder = createViewHolder(view, row);
            view.setTag(holder);
        }
        holder.bind(row);
        return view;
    }

    @SuppressWarnings("unchecked")
    private TableViewHolder createViewHolder(View view, T row) {
        if (m_adapter != null) {
            return m_adapter.createViewHolder(view, (data.table.TableRow) row);
        }
        final List<TableViewHolder> holders = new ArrayList<>();
        for (TableColumn column : m_columns) {
            holders.add(column.createViewHolder(view));
        }
        return holders.size() == 1 ? holders.get(0) : new TableViewHolder(view) {
            @Override
            public void bind(Object item) {
                for (TableViewHolder holder : holders) {
                    holder.bind(item);
                }
            }
        };
    }

    // --- the table's life: active while its screen shows it

    public boolean isActive() {
        return m_active;
    }

    /**
     * The screen shows the table: its rows' model is subscribed.
     */
    public void activate() {
        m_active = true;
        subscribe();
        notifyDataSetChanged();
    }

    public void deactivate() {
        m_active = false;
        unsubscribe();
    }

    /**
     * Starts the rows' model (its subscriptions); once until unsubscribed.
     */
    public void subscribe() {
        if (!m_subscribed && m_rowModel != null) {
            m_subscribed = true;
            m_rowModel.onActivate();
            m_rowModel.loadRows();
        }
    }

    public void unsubscribe() {
        if (m_subscribed && m_rowModel != null) {
            m_subscribed = false;
            m_rowModel.onDeactivate();
        }
    }

    /**
     * The text shown instead of the rows (an error, "no orders"); null shows the rows.
     */
    public void setMessage(String message) {
        m_message = message;
        notifyDataSetChanged();
    }

    public String getMessage() {
        return m_message;
    }

    public boolean hasHeader() {
        return false;
    }

    /** The columns' titles changed: the header shows them again. */
    public void updateHeader() {
        notifyDataSetChanged();
    }

    /** The rows' source has new data. */
    public void onRefresh() {
        notifyDataSetChanged();
    }

    /** The rows' source was replaced. */
    public void onSourceChanged() {
        notifyDataSetChanged();
    }

    public void setCompact(boolean compact) {
        m_compact = compact;
        notifyDataSetChanged();
    }

    public boolean isCompact() {
        return m_compact;
    }

    @Override
    public void updateRow(Object row) {
        notifyDataSetChanged();
    }

    /** A table gives no market data priority of its own. */
    @Override
    public int getPriority() {
        return Integer.MAX_VALUE;
    }

    // --- sorting

    public TableSorter<T> getSorter() {
        if (m_sorter == null) {
            m_sorter = createSorter(m_activity);
        }
        return m_sorter;
    }

    /**
     * Sorts the rows by the column (the direction given, or the other one when it is the column sorted already);
     * true when the rows were sorted.
     */
    public boolean sortByColumn(TableColumn<T> column, Boolean ascending) {
        TableSorter<T> sorter = getSorter();
        sorter.setAscending(ascending);
        sorter.setSortColumn(column);
        setRows(sorter.sort(getRows()));
        return true;
    }

    /**
     * Sorts the rows (the table's own when null) by the column of the key.
     */
    public void sort(List<T> rows, String key, Boolean ascending) {
        TableSorter<T> sorter = getSorter();
        sorter.setAscending(ascending);
        sorter.setSortColumnIndex(indexOfColumn(key));
        setRows(sorter.sort(rows != null ? rows : getRows()));
    }

    /** The index of the column with the key, -1 when none. */
    public int indexOfColumn(String key) {
        for (int i = 0; i < m_columns.length; i++) {
            if (key != null && key.equals(m_columns[i].getKey())) {
                return i;
            }
        }
        return -1;
    }

    // --- selection

    /**
     * Selects the row, which opens it.
     */
    public void selectRow(int index) {
        if (m_adapter != null) {
            m_adapter.selectRow(index);
        }
        m_expanded = index;
        notifyDataSetChanged();
    }

    public void expandRow(int index) {
        selectRow(index);
    }

    @SuppressWarnings("unchecked")
    public T getSelectedItem() {
        if (m_adapter != null) {
            return (T) m_adapter.getSelectedRow();
        }
        return m_expanded >= 0 && m_expanded < getCount() ? getItem(m_expanded) : null;
    }

    public T getExpandedRow() {
        return getSelectedItem();
    }

    /**
     * Closes the selected row and forgets it.
     */
    public void clearSelection() {
        T selected = getSelectedItem();
        if (selected instanceof data.table.TableRow) {
            ((data.table.TableRow) selected).onExpandedChanged(false);
        }
        if (m_adapter != null) {
            m_adapter.resetSelection();
        }
        m_expanded = -1;
        notifyDataSetChanged();
    }

    /**
     * The index of the first row the matcher picks, -1 when none.
     */
    public int indexOf(RowMatcher<T> matcher) {
        List<T> rows = getRows();
        for (int i = 0; i < rows.size(); i++) {
            if (matcher.matches(rows.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public int findIndex(ItemMatcher<T> matcher) {
        List<T> rows = getRows();
        for (int i = 0; i < rows.size(); i++) {
            if (matcher.matches(rows.get(i))) {
                return i;
            }
        }
        return -1;
    }

    void onDataReset() {
        if (m_adapter != null) {
            m_adapter.onDataReset();
        }
    }
}
