package atws.shared.ui.table;

import columns.ColumnSet;

/**
 * A table of rows of type T shown in a screen's section: the model that loads its rows (made by the table unless
 * one is handed in), the layouts of its rows and header, its columns (from its column layout), the visible range
 * of its rows and whether it is shown. The model tells it when its rows change.
 */
public abstract class TableBase<T> implements TableView {
    private final TableSource m_source;
    private final TableRow m_sectionModel;
    private final int m_rowLayoutId;
    private final int m_autofitColumnId;
    private final int m_headerLayoutId;
    private final ColumnLayout m_columnLayout;
    private final ColumnSet m_columnSet;
    private boolean m_shown;
    private boolean m_bound;

    protected TableBase(TableSource source, TableRow model, int rowLayoutId, int autofitColumnId, int headerLayoutId, ColumnLayout columnLayout) {
        m_source = source;
        m_rowLayoutId = rowLayoutId;
        m_autofitColumnId = autofitColumnId;
        m_headerLayoutId = headerLayoutId;
        m_columnLayout = columnLayout;
        m_columnSet = new ColumnSet();
        if (columnLayout != null) {
            m_columnSet.setColumns(columnLayout.getColumnIds());
        }
        m_sectionModel = model != null ? model : createModel(this);
    }

    /** The model of a table that is handed none. */
    protected abstract TableRow createModel(TableBase table);


    public TableRow getSectionModel() {
        return m_sectionModel;
    }

    public ColumnSet getColumnSet() {
        return m_columnSet;
    }





    public boolean allowsSelection() {
        return true;
    }

    /** The first row shown. */
    protected int getStartOffset() {
        return 0;
    }

    /** The end of the rows shown: all of the model's rows. */
    protected int getEndOffset() {
        return m_sectionModel != null ? m_sectionModel.getRows().size() : 0;
    }

    /** The id of the view that scrolls the rows sideways (none by default). */
    protected int getScrollableViewId() {
        return -1;
    }

    protected int getLeftPadding() {
        return 0;
    }

    protected int getRightPadding() {
        return 0;
    }

    /** The table shows its model's rows: the model tells it of changes and loads its rows. */
    public void bindModel() {
        if (m_sectionModel != null) {
            m_sectionModel.onTableAttached(this);
            m_bound = true;
            m_sectionModel.loadRows();
        }
    }

    /** The model no longer tells the table of changes. */
    public void unbind() {
        if (m_sectionModel != null && m_bound) {
            m_sectionModel.onTableAttached(null);
        }
        m_bound = false;
    }


    /** The table is shown: its model starts. */
    public void onShow() {
        m_shown = true;
        if (m_sectionModel != null) {
            m_sectionModel.onActivate();
        }
    }

    /** The table is hidden: its model stops. */
    public void onHide() {
        m_shown = false;
        if (m_sectionModel != null) {
            m_sectionModel.onDeactivate();
        }
    }


    /** The rows changed: the table's source draws them again. */
    @Override
    public void notifyDataSetChanged() {
        if (m_source != null) {
            m_source.onRowsChanged();
        }
    }

    @Override
    public void updateRow(Object row) {
        notifyDataSetChanged();
    }
}
