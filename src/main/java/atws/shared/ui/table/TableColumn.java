package atws.shared.ui.table;

import android.view.Gravity;
import android.view.View;

import atws.shared.ui.table.support.ColumnAlignment;
import data.table.TableRow;

/**
 * A column of a table of rows of type T: its key, its width (a weight, between a least and a most), the id of its
 * cell's view and its header texts; it makes the holder of its cell's views.
 */
public abstract class TableColumn<T> {
    private final String m_key;
    private final int m_weight;
    private final int m_minWidth;
    private final int m_maxWidth;
    private final int m_cellId;
    private String[] m_headerTexts;
    private SortValueProvider<T> m_sortValueProvider;
    private int m_alignment = Gravity.END | Gravity.CENTER_VERTICAL;
    private int m_mainSize;
    private int m_position;
    private CellValueProvider m_cellValueProvider;
    private int m_layoutRes;
    private int m_headerLayoutRes;
    private int m_idRes;

    protected TableColumn() {
        this(null, 100, 0, -1, -1, new String[] {""});
    }

    /** The columns give their cells' gravity (Gravity.LEFT, RIGHT, ...; 0 keeps the default) after their weight. */
    protected TableColumn(int weight, int alignment, int cellId, String[] headerTexts) {
        this(null, weight, alignment, cellId, headerTexts);
    }

    protected TableColumn(int weight, int alignment, int cellId, String headerText) {
        this(null, weight, alignment, cellId, new String[] {headerText});
    }

    protected TableColumn(String key, int weight, int alignment, int cellId, String[] headerTexts) {
        this(key, weight, 0, -1, cellId, headerTexts);
        if (alignment != 0) {
            m_alignment = alignment;
        }
    }

    protected TableColumn(String key, int weight, int minWidth, int maxWidth, int cellId, String[] headerTexts) {
        m_key = key;
        m_weight = weight;
        m_minWidth = minWidth;
        m_maxWidth = maxWidth;
        m_cellId = cellId;
        m_headerTexts = headerTexts;
    }

    public abstract TableViewHolder createViewHolder(View view);

    public SortValueProvider<T> getSortValueProvider() {
        return m_sortValueProvider;
    }

    public void setSortValueProvider(SortValueProvider<T> provider) {
        m_sortValueProvider = provider;
    }

    /** The column's id: its key. */
    public String getId() {
        return getKey();
    }

    /** What the column shows; a typed column names it. */
    public String getType() {
        return null;
    }

    /** The column's name in the web app's column chooser; the app's own columns have none. */
    public String webAppName() {
        return null;
    }

    public String getKey() {
        return m_key;
    }

    public int getWeight() {
        return m_weight;
    }

    public int getMinWidth() {
        return m_minWidth;
    }

    public int getMaxWidth() {
        return m_maxWidth;
    }

    public int getCellId() {
        return m_cellId;
    }

    public String[] getHeaderTexts() {
        return m_headerTexts;
    }

    /** The header texts shown from now on (a table's updateHeader shows them). */
    public void setTitles(String[] titles) {
        m_headerTexts = titles;
    }

    /** The column's name: its first header text, else its key. */
    public String getName() {
        return m_headerTexts != null && m_headerTexts.length > 0 && m_headerTexts[0] != null && m_headerTexts[0].length() > 0
                ? m_headerTexts[0] : m_key;
    }

    /** The id of the column's cell view. */
    public int getColumnId() {
        return m_cellId;
    }

    /** The field the table sorts by when sorted by this column: its key. */
    public String getSortField() {
        return m_key;
    }

    /** The gravity of the cells' text (end-aligned, vertically centred unless set). */
    public int getAlignment() {
        return m_alignment;
    }

    public void setAlignment(int gravity) {
        m_alignment = gravity;
    }

    public int getGravity() {
        return m_alignment;
    }

    /** The text size of the cells' main text in pixels; 0 keeps the size of the row layout. */
    public int getMainSize() {
        return m_mainSize;
    }

    public void setMainSize(int sizePx) {
        m_mainSize = sizePx;
    }

    /** The column's place in its layout (0 while it is in none). */
    public int getPosition() {
        return m_position;
    }

    public void setPosition(int position) {
        m_position = position;
    }

    /** The column's width: its weight. */
    public int getWidth() {
        return m_weight;
    }

    /** The column with its cells aligned as given (the default keeps the column's own). */
    public static TableColumn create(TableColumn column, atws.shared.ui.table.support.ColumnAlignment alignment) {
        switch (alignment) {
            case LEFT:
                column.setAlignment(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case CENTER:
                column.setAlignment(Gravity.CENTER);
                break;
            case RIGHT:
                column.setAlignment(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            default:
                break;
        }
        return column;
    }

    /** The column of a partitioned table, aligned as given. */
    public static TableColumn createPartition(TableColumn column, atws.shared.ui.table.support.ColumnAlignment alignment) {
        return create(column, alignment);
    }

    /** The ids of the fields the column shows (none by default). */
    public Integer[] getColumnIds() {
        return new Integer[0];
    }

    /** The alignment as a gravity: DEFAULT keeps the column's gravity. */
    public void setAlignment(ColumnAlignment alignment) {
        if (alignment == ColumnAlignment.LEFT) {
            setAlignment(Gravity.START | Gravity.CENTER_VERTICAL);
        } else if (alignment == ColumnAlignment.CENTER) {
            setAlignment(Gravity.CENTER);
        } else if (alignment == ColumnAlignment.RIGHT) {
            setAlignment(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }

    public CellValueProvider getCellValueProvider() {
        return m_cellValueProvider;
    }

    /** What gives the value of the column's cell for a row (the column itself, mostly). */
    public void setCellValueProvider(CellValueProvider provider) {
        m_cellValueProvider = provider;
    }

    /** The record fields the column shows; the table asks for them. */
    public Integer[] getRequiredFields() {
        return getFieldIds();
    }

    public Integer[] getFieldIds() {
        return new Integer[0];
    }

    /** The column's title in the column chooser. */
    public String getTitle() {
        return getName();
    }

    /** The column's full name (its header may be short). */
    public String getLongName() {
        return getTitle();
    }

    /** The header text where the column is narrow: its name by default. */
    public String getShortName() {
        return getName();
    }

    /** A column with a sort value can sort the table. */
    public boolean isSortable() {
        return getSortValueProvider() != null;
    }

    /** Numbers are aligned to the end of the cell, text to its start. */
    public void setStyle(atws.shared.ui.table.style.ColumnStyle style) {
        setAlignment(style == atws.shared.ui.table.style.ColumnStyle.NUMERIC ? Gravity.END | Gravity.CENTER_VERTICAL
                : Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /** The row's value in this column, as the table sorts by it: its cell value provider's, else its sort value provider's. */
    public Object getValue(data.table.TableRow row) {
        if (m_cellValueProvider != null && m_cellValueProvider != this) {
            return m_cellValueProvider.getValue(row);
        }
        SortValueProvider<T> provider = getSortValueProvider();
        return provider == null ? null : provider.getSortValue(row);
    }

    /** The id of the cell's text view: the one set, else the cell's. */
    public int getTextViewId() {
        return m_idRes != 0 ? m_idRes : getCellId();
    }

    /**
     * Puts the cell into a row of cells (a header's too): as wide as the column's weight in percent of the screen's width,
     * its text aligned as the column's, so that a row's cells stand apart under their header cells.
     */
    public View addCell(android.view.ViewGroup row, View cell) {
        int gap = row.getResources().getDimensionPixelSize(atws.app.R.dimen.general_gap) / 2;
        cell.setPadding(gap, cell.getPaddingTop(), gap, cell.getPaddingBottom());
        if (cell instanceof android.widget.TextView) {
            ((android.widget.TextView) cell).setGravity(getGravity());
            ((android.widget.TextView) cell).setSingleLine(true);
            ((android.widget.TextView) cell).setEllipsize(android.text.TextUtils.TruncateAt.END);
        }
        row.addView(cell, new android.widget.LinearLayout.LayoutParams(atws.shared.util.ViewUtils.getScreenWidth() * getWeight() / 100,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        return cell;
    }

    /** The cell's text size in pixels (0: the layout's). */
    public int getCellWidth() {
        return getMainSize();
    }

    /** The layout of the column's cell; 0 for the row layout's own. */
    public int getLayoutRes() {
        return m_layoutRes;
    }

    public void setLayoutRes(int layoutRes) {
        m_layoutRes = layoutRes;
    }

    public void setCellLayout(int layoutRes) {
        setLayoutRes(layoutRes);
    }

    /** The layout of the column's header cell; 0 for the default one. */
    public int getHeaderLayoutRes() {
        return m_headerLayoutRes;
    }

    public void setHeaderLayoutRes(int layoutRes) {
        m_headerLayoutRes = layoutRes;
    }

    /** The id of the text view in the cell that shows the value; 0 for the cell view itself. */
    public int getIdRes() {
        return m_idRes;
    }

    public void setIdRes(int idRes) {
        m_idRes = idRes;
    }

    public void setTextViewId(int idRes) {
        setIdRes(idRes);
    }

    /** What a tap on a cell does: the row's own action (0); columns with an action of their own override it. */
    public int getTapAction() {
        return 0;
    }
}
