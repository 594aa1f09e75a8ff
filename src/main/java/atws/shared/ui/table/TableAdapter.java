package atws.shared.ui.table;

import control.rows.RowItem;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The adapter of a table shown in a list view: its rows (of type T), a view of the row layout each, whose holder the
 * callbacks (or else the first column) make, its cells standing under the header cells of the screen's table_header;
 * the selected row, the sort by a column's key, moving a row.
 */
public abstract class TableAdapter<T> extends BaseAdapter {
    private final ArrayList<T> m_rows = new ArrayList<>();
    private final TableHost m_host;
    private final Context m_context;
    private final int m_rowLayoutId;
    private final int m_headerLayoutId;
    private final int m_autofitColumnId;
    private final ColumnLayout m_columnLayout;
    private final TableColumn[] m_columns;
    private TableCallbacks<T, ?, ?> m_callbacks;
    private T m_selectedRow;
    private AbsListView m_listView;
    private String m_sortKey;
    private Boolean m_sortAscending;
    private atws.shared.ui.table.support.TableHelper<T> m_tableHelper;

    protected TableAdapter(Activity activity, int rowLayoutId, TableColumn[] columns) {
        this(new TableHost.ActivityHost(activity), rowLayoutId, 0, 0, null, columns, null);
    }

    protected TableAdapter(Activity activity, int rowLayoutId, TableColumn column, TableCallbacks<T, ?, ?> callbacks) {
        this(new TableHost.ActivityHost(activity), rowLayoutId, 0, 0, null, new TableColumn[] {column}, callbacks);
    }

    protected TableAdapter(TableHost host, int rowLayoutId, int headerLayoutId, int autofitColumnId, ColumnLayout columnLayout) {
        this(host, rowLayoutId, headerLayoutId, autofitColumnId, columnLayout, new TableColumn[0], null);
    }

    private TableAdapter(TableHost host, int rowLayoutId, int headerLayoutId, int autofitColumnId, ColumnLayout columnLayout,
                         TableColumn[] columns, TableCallbacks<T, ?, ?> callbacks) {
        m_host = host;
        m_context = host.getActivity();
        m_rowLayoutId = rowLayoutId;
        m_headerLayoutId = headerLayoutId;
        m_autofitColumnId = autofitColumnId;
        m_columnLayout = columnLayout;
        m_columns = columns;
        m_callbacks = callbacks != null ? callbacks : createCallbacks();
        if (m_callbacks != null) {
            m_callbacks.attach(this);
        }
        m_tableHelper = createTableHelper(m_context);
    }

    public atws.shared.ui.table.support.TableHelper<T> getTableHelper() {
        return m_tableHelper;
    }

    /**
     * What helps the table screen with this table (its context, whether its first column is fixed).
     */
    protected atws.shared.ui.table.support.TableHelper<T> createTableHelper(Context context) {
        return new atws.shared.ui.table.support.TableHelper<T>(context, this, false);
    }

    /**
     * The callbacks of a table that was given none: null by default (the first column makes the holders).
     */
    protected TableCallbacks<T, ?, ?> createCallbacks() {
        return null;
    }

    public TableCallbacks<T, ?, ?> getCallbacks() {
        return m_callbacks;
    }

    public TableHost getHost() {
        return m_host;
    }

    public Context getContext() {
        return m_context;
    }

    public View findView(int id) {
        return m_host.findViewById(id);
    }

    public TableColumn[] getColumns() {
        return m_columns;
    }

    public ColumnLayout getColumnLayout() {
        return m_columnLayout;
    }

    public int getHeaderLayoutId() {
        return m_headerLayoutId;
    }

    public int getAutofitColumnId() {
        return m_autofitColumnId;
    }

    protected int getRowLayoutId() {
        return m_rowLayoutId;
    }

    /**
     * Shows the table in the list view: the list shows this adapter's rows and reports the rows the user clicks; the
     * screen's table_header shows the columns' header texts.
     */
    public void initTable() {
        if (m_listView == null) {
            View view = findView(getRowLayoutId());
            if (view instanceof AbsListView) {
                setListView((AbsListView) view);
            }
        }
        // the header over the list (where the screen has one): a cell of each column's header text, as wide as its cells
        View header = findView(atws.app.R.id.table_header);
        if (header instanceof ViewGroup && ((ViewGroup) header).getChildCount() == 0) {
            for (TableColumn column : m_columns) {
                android.widget.TextView cell = new android.widget.TextView(m_context);
                cell.setText(column.getName());
                column.addCell((ViewGroup) header, cell);
            }
        }
    }

    public void setListView(AbsListView listView) {
        m_listView = listView;
        listView.setAdapter(this);
        listView.setOnItemClickListener((parent, view, position, id) -> onRowClicked(position));
    }

    public AbsListView getListView() {
        return m_listView;
    }

    public ArrayList<T> getRows() {
        return m_rows;
    }

    public ArrayList<T> getDataList() {
        return m_rows;
    }

    public ArrayList<T> getItems() {
        return m_rows;
    }

    /**
     * The rows the table shows now.
     */
    public List<T> getVisibleRows() {
        return new ArrayList<>(m_rows);
    }

    @Override
    public int getCount() {
        return m_rows.size();
    }

    @Override
    public T getItem(int position) {
        return m_rows.get(position);
    }

    public T getRowAt(int position) {
        return position >= 0 && position < m_rows.size() ? m_rows.get(position) : null;
    }

    @SuppressWarnings("unchecked")
    public <R> R getRowItem(int position) {
        return (R) getRowAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The type of the view that shows the row; 0 unless a table has several.
     */
    protected int getViewType(T row) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T row = getItem(position);
        View view = convertView;
        TableViewHolder holder = view != null ? (TableViewHolder) view.getTag() : null;
        if (holder == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(m_rowLayoutId, parent, false);
            holder = createRowHolder(view, row);
            view.setTag(holder);
            view.setTag(atws.app.R.id.row_scrollable, createCells(view));
        }
        holder.bind(row);
        for (Object cell : (List<?>) view.getTag(atws.app.R.id.row_scrollable)) {
            ((TableViewHolder) cell).bind(row);
        }
        view.setSelected(row == m_selectedRow);
        return view;
    }

    /**
     * The columns' cells, in the row's scrollable part where its layout has one (a cell of the column's own layout,
     * else a text view).
     */
    private List<TableViewHolder> createCells(View view) {
        List<TableViewHolder> cells = new ArrayList<>();
        View part = view.findViewById(atws.app.R.id.row_scrollable);
        if (part instanceof ViewGroup && ((ViewGroup) part).getChildCount() == 0) {
            for (TableColumn column : m_columns) {
                View cell = column.getLayoutRes() > 0 ? LayoutInflater.from(view.getContext()).inflate(column.getLayoutRes(), (ViewGroup) part, false)
                        : new android.widget.TextView(view.getContext());
                column.addCell((ViewGroup) part, cell);
                cells.add(column.createViewHolder(cell));
            }
        }
        return cells;
    }

    protected TableViewHolder createRowHolder(View view, T row) {
        if (m_callbacks != null) {
            return m_callbacks.createRowHolder(view, row);
        }
        return m_columns[0].createViewHolder(view);
    }

    /**
     * The index of the first row the matcher picks, -1 when none.
     */
    public int findIndex(ItemMatcher<T> matcher) {
        for (int i = 0; i < m_rows.size(); i++) {
            if (matcher.matches(m_rows.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public T getSelectedRow() {
        return m_selectedRow;
    }

    public void setSelectedRow(T row) {
        m_selectedRow = row;
        notifyDataSetChanged();
    }

    /**
     * The user clicked the row at the position: it is selected, and the callbacks open it.
     */
    public void onRowClicked(int position) {
        if (m_callbacks != null) {
            if (m_callbacks.onRowSelected(position, m_rows)) {
                m_callbacks.onRowClicked(m_rows.get(position));
            }
        } else if (position >= 0 && position < m_rows.size()) {
            setSelectedRow(m_rows.get(position));
        }
    }

    public void scrollTo(int position) {
        if (m_listView != null) {
            m_listView.setSelection(position);
        }
    }

    /**
     * Shows the rows again.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshTable() {
        notifyDataSetChanged();
    }

    public void refreshViews() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyRowsUpdated() {
        notifyDataSetChanged();
    }

    public void notifyRowsChanged() {
        notifyDataSetChanged();
    }

    /**
     * Told when the user sorts by the column: true when the table sorted its rows.
     */
    public boolean onSortChanged(TableColumn<T> column, Boolean ascending) {
        m_sortKey = column.getKey();
        m_sortAscending = ascending;
        sortBy(m_sortKey, ascending);
        return true;
    }

    /**
     * Sorts the rows by the values that the column with the key gives them: ascending, descending, or, when the key,
     * the direction or such a column is missing, not at all. Rows without a value go last.
     */
    public void sortBy(String key, Boolean ascending) {
        final SortValueProvider<T> provider = findSortValueProvider(key);
        if (provider == null || ascending == null) {
            return;
        }
        final boolean up = ascending;
        Collections.sort(m_rows, new Comparator<T>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(T a, T b) {
                Object va = a instanceof RowItem ? provider.getSortValue((RowItem) a) : null;
                Object vb = b instanceof RowItem ? provider.getSortValue((RowItem) b) : null;
                if (va == null || vb == null) {
                    return va == null ? (vb == null ? 0 : 1) : -1;
                }
                int result = va instanceof Comparable ? ((Comparable) va).compareTo(vb) : va.toString().compareTo(vb.toString());
                return up ? result : -result;
            }
        });
    }

    /**
     * The table was sorted by the user (the header): the rows are sorted by that column.
     */
    public void onSortEvent(SortEvent event) {
        TableColumn<T> column = findColumn(event.getColumnKey());
        if (column != null) {
            onSortChanged(column, event.isAscending());
        } else {
            sortBy(event.getColumnKey(), event.isAscending());
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private TableColumn<T> findColumn(String key) {
        for (TableColumn column : m_columns) {
            if (key != null && key.equals(column.getKey())) {
                return column;
            }
        }
        return null;
    }

    /**
     * The record fields the table's columns show.
     */
    public List<Integer> getVisibleFields() {
        List<Integer> fields = new ArrayList<>();
        for (TableColumn column : m_columns) {
            for (Integer field : column.getRequiredFields()) {
                if (field != null && !fields.contains(field)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * The columns changed (chosen, moved): the rows are shown again.
     */
    public void refreshColumns() {
        notifyDataSetChanged();
    }

    /**
     * A row is about to open or close: the list stops scrolling first.
     */
    public void prepareRowToggle() {
        if (m_listView != null) {
            m_listView.smoothScrollBy(0, 0);
        }
    }

    /**
     * Opens or closes the row at the position.
     */
    public void toggleRow(int position) {
        T row = getItem(position);
        if (row instanceof data.table.TableRow) {
            data.table.TableRow tableRow = (data.table.TableRow) row;
            tableRow.onExpandedChanged(!tableRow.isExpanded());
            notifyDataSetChanged();
        }
    }

    /**
     * Sorts the rows again by the column the user chose last.
     */
    public void sortRows() {
        sortBy(m_sortKey, m_sortAscending);
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private SortValueProvider<T> findSortValueProvider(String key) {
        for (final TableColumn column : m_columns) {
            if (key != null && key.equals(column.getKey())) {
                if (column.getSortValueProvider() == null && column.getCellValueProvider() != null) {
                    // a column with cell values sorts by them
                    return new SortValueProvider<T>() {
                        @Override
                        public Object getSortValue(RowItem row) {
                            return row instanceof data.table.TableRow ? column.getValue((data.table.TableRow) row) : null;
                        }
                    };
                }
                return column.getSortValueProvider();
            }
        }
        return null;
    }

    /**
     * Moves the item of the list from the one place to the other; the items between shift by one.
     */
    public static <E> void moveItem(List<E> list, int from, int to) {
        if (from != to && from >= 0 && from < list.size() && to >= 0 && to < list.size()) {
            list.add(to, list.remove(from));
        }
    }
}
