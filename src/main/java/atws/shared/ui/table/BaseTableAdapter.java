package atws.shared.ui.table;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.format.FieldFormatter;
import atws.shared.util.ViewUtils;

import com.connection.util.ScrollPosition;

import control.rows.RowItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table's recycler view adapter: each row a view of the row layout, its cells made by the columns of the column
 * layout (and by the row callbacks) and shown through the row's binder; a placeholder row shows the extra row layout.
 * The table keeps the model of its page (made by createRow when none is handed in), the row the user selected (or
 * the symbol waiting to be selected), the column it is sorted by, its scroll position and the rows shown while a
 * filter is set. Row changes are shown at once, or once the table is no longer paused. Rows open and close where
 * the table supports it. A click on a row goes to the row click listener and the row callbacks.
 */
public abstract class BaseTableAdapter<T> extends RowAdapter<T> implements TableView, RowContext, RowTableListener {

    /** The view type of a row. */
    public static final int ROW_VIEW_TYPE = 3;
    /** The view type of a placeholder row (the table's extra row layout). */
    public static final int FAKE_ROW_VIEW_TYPE = 2;

    /** The sort each table layout was left with, by the layout's table and name. */
    private static final Map<String, SortOrder> s_sortOrders = new HashMap<>();

    protected LayoutInflater inflater;
    private Activity m_activity;
    private final TableHost m_host;
    private final int m_rowLayoutId;
    private final int m_fixedRowLayoutId;
    private final int m_headerLayoutId;
    private ViewGroup m_headerRow;
    private ColumnLayout<T> m_columnLayout;
    private TableRow<?, ?> m_pageModel;
    private RowCallbacks<T, ?, ?> m_callbacks;
    private atws.shared.ui.table.adapter.RowAdapter<T> m_rowAdapter;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Selection m_selection = new Selection();
    private ItemMatcher<T> m_filter;
    private boolean m_alive = true;
    private boolean m_paused;
    private boolean m_changedWhilePaused;
    private RecyclerView m_recyclerView;
    private final java.util.Set<Integer> m_fakeViewTypes = new java.util.HashSet<>();

    /** The column the rows are sorted by; null while they keep their order. */
    protected SortState sortState;
    /** Where the table is scrolled to. */
    protected final Scroller scroller = new Scroller();
    /** Set once the rows' data came and the rows were put in order. */
    protected boolean dataLoaded;

    /**
     * @param fixedRowLayoutId the layout of a row's fixed part, -1 where the row has none
     */
    protected BaseTableAdapter(int rowLayoutId, int fixedRowLayoutId, ColumnLayout<T> columnLayout) {
        this(null, null, null, rowLayoutId, fixedRowLayoutId, -1, columnLayout);
    }

    /**
     * A table of a screen: the page's model is the one handed in, or (when null) the one createRow makes.
     */
    protected BaseTableAdapter(Activity activity, TableRow<?, ?> pageModel, int rowLayoutId, int fixedRowLayoutId,
            int headerLayoutId, ColumnLayout<T> columnLayout) {
        this(null, activity, pageModel, rowLayoutId, fixedRowLayoutId, headerLayoutId, columnLayout);
    }

    /**
     * A table shown in a host (an activity or a fragment); a placeholder row shows the extra row layout.
     */
    protected BaseTableAdapter(TableHost host, int rowLayoutId, int extraRowLayoutId, int headerLayoutId, ColumnLayout<T> columnLayout) {
        this(host, host != null ? host.getActivity() : null, null, rowLayoutId, extraRowLayoutId, headerLayoutId, columnLayout);
    }

    private BaseTableAdapter(TableHost host, Activity activity, TableRow<?, ?> pageModel, int rowLayoutId, int fixedRowLayoutId,
            int headerLayoutId, ColumnLayout<T> columnLayout) {
        m_host = host;
        m_pageModel = pageModel;
        m_rowLayoutId = rowLayoutId;
        m_fixedRowLayoutId = fixedRowLayoutId;
        m_headerLayoutId = headerLayoutId;
        m_columnLayout = columnLayout;
        setActivity(activity);
        setHasStableIds(useStableIds());
    }

    private void setActivity(Activity activity) {
        if (activity != null) {
            m_activity = activity;
            inflater = LayoutInflater.from(activity);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        m_recyclerView = recyclerView;
        m_alive = true;
        Context context = recyclerView.getContext();
        if (m_activity == null && context instanceof Activity) {
            setActivity((Activity) context);
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        showHeaderRow(recyclerView);
    }

    /**
     * The table's header row (its header layout with a cell of each column's title, laid out as the rows' cells) over
     * the recycler view in its column of views; made again with the columns. None without a header layout.
     */
    private void showHeaderRow(RecyclerView recyclerView) {
        if (m_headerLayoutId <= 0 || m_columnLayout == null || !(recyclerView.getParent() instanceof android.widget.LinearLayout)) {
            return;
        }
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        if (m_headerRow == null || m_headerRow.getParent() != parent) {
            m_headerRow = (ViewGroup) inflater.inflate(m_headerLayoutId, parent, false);
            parent.addView(m_headerRow, parent.indexOfChild(recyclerView));
        }
        m_headerRow.removeAllViews();
        for (Object item : m_columnLayout.columns()) {
            TableColumn column = (TableColumn) item;
            // a column without a title of its own (its name is its key) has an empty header cell
            addTextCell(m_headerRow, column).setText(column.getKey() != null && column.getKey().equals(column.getTitle()) ? "" : column.getTitle());
        }
        // the header scrolls sideways with the rows
        recyclerView.removeOnScrollListener(m_headerScroll);
        recyclerView.addOnScrollListener(m_headerScroll);
        m_headerScroll.onScrolled(recyclerView, 0, 0);
    }

    /** Moves the header row as far sideways as the rows are scrolled (its first cell stays, as theirs does). */
    private final RecyclerView.OnScrollListener m_headerScroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int offset = recyclerView.computeHorizontalScrollOffset();
            if (m_headerRow != null && m_headerRow.getScrollX() != offset) {
                m_headerRow.scrollTo(offset, 0);
                if (m_headerRow instanceof FixedColumnRowLayout) {
                    ((FixedColumnRowLayout) m_headerRow).setHorizontalOffset(-offset);
                }
            }
        }
    };

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (m_recyclerView == recyclerView) {
            m_recyclerView = null;
            m_alive = false;
        }
    }

    /** True while the table is shown in its recycler view. */
    public boolean isAlive() {
        return m_alive;
    }

    public Activity getHostActivity() {
        return m_activity != null || m_host == null ? m_activity : m_host.getActivity();
    }

    public TableHost getHost() {
        return m_host;
    }

    /** Rows keep their ids while they move (the recycler view animates them). */
    public boolean useStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        T row = getRowAtPosition(position);
        return row != null ? System.identityHashCode(row) : Long.MIN_VALUE + position;
    }

    protected int getRowLayoutId() {
        return m_rowLayoutId;
    }

    protected int getFixedRowLayoutId() {
        return m_fixedRowLayoutId;
    }

    protected int getHeaderLayoutId() {
        return m_headerLayoutId;
    }

    /** The id of a row view's scrollable part; the whole row where it has none. */
    protected int getScrollableRowId() {
        return View.NO_ID;
    }

    // ---- the page model and the helper --------------------------------------------------------------------------

    /** The model of the table's page: made by createRow on first use when none was handed in. */
    public TableRow<?, ?> getPageModel() {
        if (m_pageModel == null) {
            m_pageModel = createRow(this);
        }
        return m_pageModel;
    }

    /** The model of a table that was handed none; none by default. */
    protected TableRow createRow(RowContext context) {
        return null;
    }

    /** Loads the page model's rows again and shows them. */
    public void refreshModel() {
        TableRow<?, ?> model = getPageModel();
        if (model != null) {
            model.loadRows();
        }
        refreshRows();
    }

    /** Shows the rows again: a new load of the page's model. */
    public void refresh() {
        refreshModel();
    }

    /** What helps the table screen with this table (its context, whether its first column is fixed). */
    public atws.shared.ui.table.adapter.RowAdapter<T> getRowAdapter() {
        if (m_rowAdapter == null) {
            m_rowAdapter = createRowAdapter(getHostActivity());
        }
        return m_rowAdapter;
    }

    protected atws.shared.ui.table.adapter.RowAdapter<T> createRowAdapter(Context context) {
        return new atws.shared.ui.table.adapter.RowAdapter<>(context, this, false);
    }

    // ---- callbacks --------------------------------------------------------------------------------------------

    public RowCallbacks<T, ?, ?> getCallbacks() {
        if (m_callbacks == null) {
            m_callbacks = createCallbacks();
            if (m_callbacks != null) {
                m_callbacks.attach(this);
            }
        }
        return m_callbacks;
    }

    /** The callbacks of the rows: the row controller by default. */
    protected RowCallbacks<T, ?, ?> createCallbacks() {
        return createRowController();
    }

    protected RowController<T, ?, ?> createRowController() {
        return null;
    }

    // ---- rows -------------------------------------------------------------------------------------------------

    public List<T> getTableRows() {
        return getRows();
    }

    /** The rows of the table, in the order shown (the list itself: a row removed from it leaves the table). */
    public List<T> getVisibleRows() {
        return getRows();
    }

    /** The rows shown now: those the filter lets through, all while none is set. */
    public List<T> getDisplayedRows() {
        ItemMatcher<T> filter = m_filter;
        if (filter == null) {
            return getRows();
        }
        List<T> shown = new ArrayList<>();
        for (T row : getRows()) {
            if (filter.matches(row)) {
                shown.add(row);
            }
        }
        return shown;
    }

    /** Shows only the rows the matcher picks. */
    public void setFilter(ItemMatcher<T> filter) {
        m_filter = filter;
        notifyRowsChanged();
    }

    /** Shows every row again. */
    public void clearFilter() {
        if (m_filter != null) {
            m_filter = null;
            notifyRowsChanged();
        }
    }

    /** The number of rows, placeholder rows left out. */
    public int getRowCount() {
        int count = 0;
        for (T row : getRows()) {
            if (!isFakeRow(row)) {
                count++;
            }
        }
        return count;
    }

    /** The row shown at the position; null at the extra row or outside the table. */
    public T getRowAtPosition(int position) {
        List<T> rows = getDisplayedRows();
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    public T getItem(int position) {
        return getRowAtPosition(position);
    }

    /** True where an item follows the rows (an information row). */
    public boolean hasExtraRow() {
        return false;
    }

    @Override
    public int getItemCount() {
        return getDisplayedRows().size() + (hasExtraRow() ? 1 : 0);
    }

    /** The index of the first row the matcher picks, -1 when none. */
    public int findIndex(ItemMatcher<T> matcher) {
        List<T> rows = getRows();
        for (int i = 0; i < rows.size(); i++) {
            if (matcher.matches(rows.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the row that is the item or stands for it (its id or its data), -1 when none. */
    public int indexOf(final Object item) {
        return findIndex(new ItemMatcher<T>() {
            @Override
            public boolean matches(T row) {
                if (row == item || (row != null && row.equals(item))) {
                    return true;
                }
                if (row instanceof data.table.TableRow && item != null) {
                    data.table.TableRow<?, ?> tableRow = (data.table.TableRow<?, ?>) row;
                    return item.equals(tableRow.getRowId()) || item.equals(tableRow.getRowModel())
                            || (row instanceof data.rows.BaseTableRow && item.equals(((data.rows.BaseTableRow) row).getEntry()));
                }
                return false;
            }
        });
    }

    /** A placeholder row (the add-a-row or empty-table row): it shows the extra row layout. */
    protected boolean isFakeRow(T row) {
        return row instanceof data.table.TableRow && ((data.table.TableRow<?, ?>) row).isPlaceholder();
    }

    // ---- showing changes --------------------------------------------------------------------------------------

    /** Runs the action on the UI thread, after what is running now. */
    public void post(Runnable action) {
        m_handler.post(action);
    }

    public void postAction(Runnable action) {
        post(action);
    }

    /** Shows the rows again; while paused, once the table resumes. */
    public void refreshRows() {
        if (m_paused) {
            m_changedWhilePaused = true;
        } else {
            notifyDataSetChanged();
        }
    }

    public void refreshTable() {
        refreshRows();
    }

    public void notifyRowsChanged() {
        refreshRows();
    }

    /** Asks for the rows to be shown again: at once when forced, else unless paused. */
    public void requestRefresh(boolean force) {
        post(new Runnable() {
            @Override
            public void run() {
                if (force && m_paused) {
                    m_changedWhilePaused = false;
                    notifyDataSetChanged();
                } else {
                    refreshRows();
                }
            }
        });
    }

    /**
     * Stops or resumes showing the rows' changes. On resume the changes that came meanwhile are shown when asked.
     * False when the request was not taken.
     */
    public boolean setFireDataChangedEventPaused(boolean isPaused, boolean fireIfResume) {
        boolean wasPaused = m_paused;
        m_paused = isPaused;
        if (wasPaused && !isPaused && m_changedWhilePaused && fireIfResume) {
            m_changedWhilePaused = false;
            notifyDataSetChanged();
        }
        return true;
    }

    /** Shows the row again, in its place. */
    @Override
    public void updateRow(Object row) {
        int position = getDisplayedRows().indexOf(row);
        if (position < 0) {
            return;
        }
        if (m_paused) {
            m_changedWhilePaused = true;
        } else {
            notifyItemChanged(position);
        }
    }

    /** A row's data changed. */
    public void handleRowUpdate(T row) {
        updateRow(row);
    }

    @Override
    public void onRowUpdated(RowUpdate rowUpdate) {
        if (rowUpdate.getRow() != null) {
            updateRow(rowUpdate.getRow());
        } else {
            updateRow(rowUpdate);
        }
    }

    /** The page came back on screen: the changes that came meanwhile are shown. */
    public void onFragmentResumed() {
        setFireDataChangedEventPaused(false, true);
    }

    /** The page left the screen: changes wait until it comes back. */
    public void onPageHidden() {
        disableUpdates();
    }

    /** Changes wait until the table shows again (a table that always shows them does nothing here). */
    protected void disableUpdates() {
        setFireDataChangedEventPaused(true, false);
    }

    // ---- selection --------------------------------------------------------------------------------------------

    public Selection getSelection() {
        return m_selection;
    }

    public T getSelectedRow() {
        return m_selection.getSelectedRow();
    }

    public boolean hasPendingSelection() {
        return m_selection.getPendingSymbol() != null;
    }

    /**
     * Selects the row of the symbol (scrolling it into view); the symbol waits until such a row comes when there is
     * none yet. A position of 0 or more scrolls there instead.
     */
    public void selectSymbol(String symbol, int position) {
        m_selection.setPendingSymbol(symbol);
        T row = m_selection.select(symbol, getRows());
        if (row != null) {
            refreshRows();
            scrollTo(position >= 0 ? position : getDisplayedRows().indexOf(row));
        }
    }

    /** Puts the rows back in their sort and selects the waiting symbol. */
    public void resetRows() {
        if (sortState != null && sortState.isActive()) {
            applySort(sortState.getColumn(), sortState.getDirection() == 1);
        }
        String pending = m_selection.getPendingSymbol();
        if (pending != null) {
            m_selection.select(pending, getRows());
        }
        notifyRowsChanged();
    }

    /** The table's state came back (a screen made again): its sort and selection are applied again. */
    protected void onRestoreState() {
        resetRows();
    }

    @Override
    public void onRowClicked(int position) {
        super.onRowClicked(position);
        T row = getRowAtPosition(position);
        RowCallbacks<T, ?, ?> callbacks = getCallbacks();
        if (row != null && callbacks != null) {
            m_selection.setSelectedRow(row);
            callbacks.onRowClicked(row);
        }
    }

    private void scrollTo(int position) {
        RecyclerView view = m_recyclerView;
        if (view == null || position < 0) {
            return;
        }
        if (view.getLayoutManager() instanceof FixedColumnTableLayoutManager) {
            // the table's layout scrolls by rows
            ((FixedColumnTableLayoutManager) view.getLayoutManager()).scrollToRow(position);
        } else {
            view.scrollToPosition(position);
        }
    }

    // ---- columns and sort -------------------------------------------------------------------------------------

    public ColumnLayout<T> getColumnLayout() {
        return m_columnLayout;
    }

    /** The column layout of the rows of the view type. */
    protected ColumnLayout<T> getColumnLayout(int viewType) {
        return m_columnLayout;
    }

    /** Shows the rows in the columns of the layout. */
    public void applyColumnLayout(ColumnLayout<T> layout) {
        m_columnLayout = layout;
        RecyclerView view = m_recyclerView;
        if (view != null) {
            // the rows' views hold the cells of the old columns
            view.getRecycledViewPool().clear();
            view.setAdapter(this);
        } else {
            notifyDataSetChanged();
        }
    }

    /** The ids of the columns shown (a list of its own, which the caller may change). */
    public List<Integer> getColumnIds() {
        return m_columnLayout != null ? m_columnLayout.getColumnIds() : new ArrayList<Integer>();
    }

    /** Takes the columns of the layout of that name and the sort it was left with. */
    public void initColumns(String name) {
        if (m_columnLayout == null || !name.equals(m_columnLayout.getName())) {
            String table = m_columnLayout != null ? m_columnLayout.getTable() : getClass().getSimpleName();
            m_columnLayout = ColumnLayoutManager.getInstance().getLayout(table, name);
        }
        SortOrder order = s_sortOrders.get(sortKey(name));
        TableColumn<T> column = order != null ? findSortColumn(order.m_field) : null;
        sortState = column != null ? new SortState(column, order.m_ascending) : null;
    }

    /** The columns of the layout of that name changed (chosen, moved): the rows are shown in them again. */
    public void reloadColumns(String name) {
        initColumns(name);
        applyColumnLayout(m_columnLayout);
    }

    /** Keeps the sort of the layout of that name: the field, ascending (true), descending, or none (null). */
    public void saveSortOrder(String name, String sortField, Boolean ascending) {
        if (sortField == null || ascending == null) {
            s_sortOrders.remove(sortKey(name));
        } else {
            s_sortOrders.put(sortKey(name), new SortOrder(sortField, ascending));
        }
    }

    private String sortKey(String name) {
        return (m_columnLayout != null ? m_columnLayout.getTable() : getClass().getSimpleName()) + "/" + name;
    }

    @SuppressWarnings("unchecked")
    private TableColumn<T> findSortColumn(String field) {
        if (m_columnLayout != null) {
            for (TableColumn column : m_columnLayout.columns()) {
                if (field.equals(column.getSortField())) {
                    return column;
                }
            }
        }
        return null;
    }

    /** The index of the sort column in the column layout; -1 while the rows keep their order. */
    public int getSortIndex() {
        if (sortState == null || !sortState.isActive() || m_columnLayout == null) {
            return -1;
        }
        return m_columnLayout.columns().indexOf(sortState.getColumn());
    }

    /**
     * The data of the sort column came: the rows are sorted by it, ascending (true), descending (false) or not at
     * all (null).
     */
    public boolean onDataLoaded(TableColumn<T> column, Boolean ascending) {
        sortState = column != null && ascending != null ? new SortState(column, ascending) : null;
        if (sortState != null) {
            applySort(column, ascending);
        }
        notifyRowsChanged();
        return true;
    }

    /**
     * Sorts the rows by the values the column gives them (its sort values, else its cell values); rows without a
     * value go last, the placeholder stays at the end. True when the rows were sorted.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean applySort(final TableColumn<T> column, Boolean isAscending) {
        if (column == null || isAscending == null) {
            return false;
        }
        final boolean up = isAscending;
        final SortValueProvider<T> provider = column.getSortValueProvider();
        Collections.sort(getRows(), new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                if (isFakeRow(a) || isFakeRow(b)) {
                    return isFakeRow(a) ? (isFakeRow(b) ? 0 : 1) : -1;
                }
                Object va = sortValue(column, provider, a);
                Object vb = sortValue(column, provider, b);
                if (va == null || vb == null) {
                    return va == null ? (vb == null ? 0 : 1) : -1;
                }
                int result = va instanceof Comparable && va.getClass().isInstance(vb)
                        ? ((Comparable) va).compareTo(vb) : va.toString().compareTo(vb.toString());
                return up ? result : -result;
            }
        });
        return true;
    }

    private static <T> Object sortValue(TableColumn<T> column, SortValueProvider<T> provider, T row) {
        if (provider != null) {
            return row instanceof RowItem ? provider.getSortValue((RowItem) row) : null;
        }
        return row instanceof data.table.TableRow ? column.getValue((data.table.TableRow) row) : null;
    }

    // ---- opening and closing rows -----------------------------------------------------------------------------

    /** True where the table's rows open (showing more) and close. */
    protected boolean supportsRowExpansion() {
        return false;
    }

    public void expandRow(int index) {
        T row = getRowAtPosition(index);
        if (row instanceof data.table.TableRow && !((data.table.TableRow<?, ?>) row).isExpanded()) {
            animateExpand(true, index, null);
        }
    }

    /** Opens the row at the position when it is closed, closes it when open. */
    public void toggleRow(int position) {
        T row = getRowAtPosition(position);
        if (row instanceof data.table.TableRow) {
            animateExpand(!((data.table.TableRow<?, ?>) row).isExpanded(), position, null);
        }
    }

    @Override
    public void toggleExpanded(int position) {
        toggleRow(position);
    }

    /** Opens or closes the row at the index, then runs the callback. */
    protected void animateExpand(boolean expand, int index, Runnable callback) {
        T row = getRowAtPosition(index);
        if (row instanceof data.table.TableRow && (supportsRowExpansion() || !expand)) {
            data.table.TableRow<?, ?> tableRow = (data.table.TableRow<?, ?>) row;
            if (tableRow.isExpandable() || !expand) {
                tableRow.onExpandedChanged(expand);
                notifyItemChanged(index);
            }
        }
        if (callback != null) {
            callback.run();
        }
    }

    // ---- views ------------------------------------------------------------------------------------------------

    /** The view type of the row. */
    protected int getItemViewType(T row) {
        return isFakeRow(row) ? FAKE_ROW_VIEW_TYPE : ROW_VIEW_TYPE;
    }

    /**
     * The view type of the row at the position; the types of placeholder rows are noted, their views are made from
     * the extra row layout.
     */
    @Override
    public int getItemViewType(int position) {
        T row = getRowAtPosition(position);
        if (row == null) {
            return FAKE_ROW_VIEW_TYPE;
        }
        int viewType = getItemViewType(row);
        if (isFakeRow(row)) {
            m_fakeViewTypes.add(viewType);
        }
        return viewType;
    }

    /** The width of a row that spans the table (the placeholder row). */
    protected int getRowWidth() {
        return ViewUtils.getScreenWidth();
    }

    /** Sets up the views of a placeholder row (made from the extra row layout). */
    public void setupRowViews(View container) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ((viewType == FAKE_ROW_VIEW_TYPE || m_fakeViewTypes.contains(viewType)) && m_fixedRowLayoutId > 0) {
            View view = inflater.inflate(m_fixedRowLayoutId, parent, false);
            if (view.getLayoutParams() != null) {
                view.getLayoutParams().width = getRowWidth();
            }
            setupRowViews(view);
            return new ViewHolderBase(view, null, null);
        }
        View itemView = inflater.inflate(m_rowLayoutId, parent, false);
        // the row's cells are in its scrollable part where it has one
        View part = itemView.findViewById(getRowLayoutId());
        if (part == null && getScrollableRowId() != View.NO_ID) {
            part = itemView.findViewById(getScrollableRowId());
        }
        View cells = part != null ? part : itemView;
        List<TableViewHolder> holders = buildViewHolders(false, cells, getColumnLayout(viewType), viewType);
        return new ViewHolderBase(itemView, createBinder(cells, holders), null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        T row = getRowAtPosition(position);
        if (holder instanceof BaseTableAdapter.ViewHolderBase) {
            @SuppressWarnings("unchecked")
            ViewHolderBase rowHolder = (ViewHolderBase) holder;
            if (row != null && isFakeRow(row)) {
                setupRowViews(holder.itemView);
            }
            rowHolder.bind(row, m_columnLayout != null ? m_columnLayout.columns().size() : 0);
        }
        holder.itemView.setSelected(row != null && row == m_selection.getSelectedRow());
        final RecyclerView.ViewHolder clicked = holder;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the row's place now (rows may have moved since it was bound)
                int at = clicked.getAdapterPosition();
                onRowClicked(at != RecyclerView.NO_POSITION ? at : position);
            }
        });
    }

    /**
     * The holders of a row view: one per column of the layout, made by the column from the view, and the one the
     * row callbacks make for the view type.
     */
    protected List<TableViewHolder> buildViewHolders(boolean isHeaderType, View itemView, ColumnLayout headerLayout, int viewType) {
        List<TableViewHolder> holders = new ArrayList<>();
        if (headerLayout != null) {
            for (Object item : headerLayout.columns()) {
                TableColumn column = (TableColumn) item;
                // a row of cells that has no view of the column's: the column's cell (its layout, else a text view) in it
                boolean own = itemView instanceof FixedColumnRowLayout && column.getCellId() > 0 && itemView.findViewById(column.getCellId()) == null;
                TableViewHolder cell = column.createViewHolder(own ? addCell((ViewGroup) itemView, column) : itemView);
                if (!own && (cell instanceof TextCellHolder || cell instanceof LabelColumn.ViewHolder) && !(itemView instanceof TextView) && itemView instanceof ViewGroup) {
                    // a text cell of a row layout that has no view for it: the column's own text view in the row
                    cell = column.createViewHolder(addTextCell((ViewGroup) itemView, column));
                }
                if (cell != null) {
                    holders.add(cell);
                }
            }
        }
        RowCallbacks<T, ?, ?> callbacks = getCallbacks();
        TableViewHolder typeHolder = callbacks != null ? callbacks.createRowHolderForType(itemView, viewType) : null;
        if (typeHolder != null) {
            addViewHolders(itemView, viewType, typeHolder);
            holders.add(typeHolder);
        }
        return holders;
    }

    private View addCell(ViewGroup row, TableColumn column) {
        if (column.getLayoutRes() > 0) {
            return column.addCell(row, inflater.inflate(column.getLayoutRes(), row, false));
        }
        TextView cell = addTextCell(row, column);
        cell.setId(column.getCellId());
        return cell;
    }

    private static TextView addTextCell(ViewGroup row, TableColumn column) {
        TextView cell = new TextView(row.getContext());
        cell.setGravity(column.getGravity());
        cell.setMaxLines(1);
        if (row instanceof FixedColumnRowLayout) {
            // a row that scrolls sideways under its first cell: each cell is its column's percent of the screen's width
            column.addCell(row, cell);
        } else if (row instanceof android.widget.LinearLayout) {
            int weight = column.getWeight();
            row.addView(cell, new android.widget.LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Math.max(weight, 0)));
        } else {
            row.addView(cell);
        }
        return cell;
    }

    /** The cells' holders of a row view (as the portfolio tables name it). */
    protected List<TableViewHolder> buildRowHolder(boolean scrollable, View view, ColumnLayout<T> columnLayout, int viewType) {
        return buildViewHolders(false, view, columnLayout, viewType);
    }

    /** A holder made for a row view of the type: the view keeps it. */
    protected void addViewHolders(View itemView, int viewType, TableViewHolder holder) {
        itemView.setTag(holder);
    }

    /** The binder that shows a row in the holders of its view. */
    public RowBinder createBinder(View itemView, List<TableViewHolder> holders) {
        return new RowBinder(itemView, holders);
    }

    protected FixedRowHolder wrapRowHolder(View view, List<TableViewHolder> cells) {
        return new FixedRowHolder(view, cells);
    }

    /**
     * Shows a row in the holders of its view: the cells' holders and the one the row callbacks make for the row.
     */
    public class RowBinder {
        private final View m_view;
        private final List<TableViewHolder> m_holders;
        private TableViewHolder m_rowHolder;
        private boolean m_rowHolderMade;

        public RowBinder(View view, List<TableViewHolder> holders) {
            m_view = view;
            m_holders = holders != null ? holders : new ArrayList<TableViewHolder>();
        }

        public View getView() {
            return m_view;
        }

        /**
         * Shows the row; the model has that many columns now (holders of columns beyond them stay empty).
         */
        public void bind(T row, int modelColumnCount) {
            if (!m_rowHolderMade && row != null) {
                RowCallbacks<T, ?, ?> callbacks = getCallbacks();
                m_rowHolder = callbacks != null ? callbacks.createRowHolder(m_view, row) : null;
                m_rowHolderMade = true;
            }
            for (TableViewHolder holder : m_holders) {
                holder.bind(row);
            }
            if (m_rowHolder != null) {
                m_rowHolder.bind(row);
            }
        }

        @SuppressWarnings("unchecked")
        public void bind(Object row) {
            bind((T) row, m_columnLayout != null ? m_columnLayout.columns().size() : 0);
        }
    }

    /**
     * One part of a row view (its scrollable or its fixed part) with the holders of its cells.
     */
    public class FixedRowHolder extends RowBinder {
        public FixedRowHolder(View view, List<TableViewHolder> cells) {
            super(view, cells);
        }
    }

    /**
     * Shows the header texts of the columns of a layout in a row view (a section's heading): each column's title in
     * the view of its cell id.
     */
    public class HeaderBinder {
        private final View m_view;
        private final ColumnLayout m_layout;
        private final FieldFormatter m_formatter;

        public HeaderBinder(View view, ColumnLayout layout, FieldFormatter formatter) {
            m_view = view;
            m_layout = layout;
            m_formatter = formatter;
        }

        public FieldFormatter getFormatter() {
            return m_formatter;
        }

        /** Shows the columns' titles again. */
        public void update() {
            if (m_layout == null) {
                return;
            }
            for (Object item : m_layout.columns()) {
                TableColumn column = (TableColumn) item;
                View cell = column.getCellId() != 0 ? m_view.findViewById(column.getCellId()) : null;
                if (cell instanceof TextView) {
                    ((TextView) cell).setText(column.getTitle());
                }
            }
        }
    }

    /**
     * The recycler view's holder of a row: the binders of its scrollable part and of its fixed part (null where the
     * row has none).
     */
    public class ViewHolderBase extends RecyclerView.ViewHolder {
        private final RowBinder m_scrollable;
        private final RowBinder m_fixed;

        public ViewHolderBase(View itemView, RowBinder scrollable, RowBinder fixed) {
            super(itemView);
            m_scrollable = scrollable;
            m_fixed = fixed;
        }

        public void bind(T data, int modelColumnCount) {
            if (m_scrollable != null) {
                m_scrollable.bind(data, modelColumnCount);
            }
            if (m_fixed != null) {
                m_fixed.bind(data, modelColumnCount);
            }
        }
    }

    /**
     * The holder of a row made from its parts' holders.
     */
    public class RowViewHolder extends ViewHolderBase {
        public RowViewHolder(View view, RowBinder scrollable, RowBinder fixed) {
            super(view, scrollable, fixed);
        }
    }

    // ---- state classes ----------------------------------------------------------------------------------------

    /**
     * The column the rows are sorted by and the direction: 1 ascending, -1 descending.
     */
    public class SortState {
        private final TableColumn<T> m_column;
        private final int m_direction;

        public SortState(TableColumn<T> column, boolean ascending) {
            m_column = column;
            m_direction = ascending ? 1 : -1;
        }

        public TableColumn<T> getColumn() {
            return m_column;
        }

        public int getDirection() {
            return m_direction;
        }

        public boolean isActive() {
            return m_column != null && m_direction != 0;
        }
    }

    private static class SortOrder {
        private final String m_field;
        private final boolean m_ascending;

        SortOrder(String field, boolean ascending) {
            m_field = field;
            m_ascending = ascending;
        }
    }

    /**
     * The row the user selected, and a symbol waiting to be selected until a row of it comes.
     */
    public class Selection {
        private T m_selectedRow;
        private String m_pendingSymbol;
        private List<T> m_rows;

        public T getSelectedRow() {
            return m_selectedRow;
        }

        void setSelectedRow(T row) {
            m_selectedRow = row;
        }

        public String getPendingSymbol() {
            return m_pendingSymbol;
        }

        void setPendingSymbol(String symbol) {
            m_pendingSymbol = symbol;
        }

        /** The selection is kept among these rows: a selected row that leaves them is no longer selected. */
        public void attach(List<T> rows) {
            m_rows = rows;
            if (m_selectedRow != null && !rows.contains(m_selectedRow)) {
                m_selectedRow = null;
            }
        }

        /**
         * Selects the row of the symbol (its label or id); the symbol stops waiting once its row is found. The row,
         * null when there is none.
         */
        public T select(String symbol, List<T> rows) {
            List<T> among = rows != null ? rows : m_rows;
            if (symbol == null || among == null) {
                return null;
            }
            for (T row : among) {
                if (row instanceof data.table.TableRow) {
                    data.table.TableRow<?, ?> tableRow = (data.table.TableRow<?, ?>) row;
                    if (symbol.equalsIgnoreCase(tableRow.getLabel()) || symbol.equals(String.valueOf(tableRow.getRowId()))) {
                        m_selectedRow = row;
                        m_pendingSymbol = null;
                        return row;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Where the table is scrolled to: the first row shown and how far it is scrolled out of view.
     */
    public class Scroller {
        public ScrollPosition getPosition() {
            RecyclerView view = m_recyclerView;
            if (view == null || view.getChildCount() == 0) {
                return null;
            }
            View first = view.getChildAt(0);
            return new ScrollPosition(view.getChildAdapterPosition(first), first.getTop());
        }

        /** Scrolls the rows back to the row at the index, that far out of view. */
        public void restore(List<T> rows, int index, int offset) {
            final RecyclerView view = m_recyclerView;
            if (view == null || index < 0 || index >= rows.size()) {
                return;
            }
            scrollTo(index);
            if (offset != 0) {
                // once the rows are laid out from that row
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.scrollBy(0, -offset);
                    }
                });
            }
        }
    }
}
