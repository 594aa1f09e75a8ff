package atws.shared.ui.table;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import data.table.TableRow;

import java.util.List;

/**
 * The list view's adapter of a table: it shows the rows of its owner (the table's model), a view of the row layout
 * each, filled by the view holders its data adapter makes; the user selects a row to open it.
 */
public abstract class TableModel<T extends TableRow> extends BaseAdapter implements TableController {
    private final LayoutInflater m_inflater;
    private final int m_rowLayoutId;
    private final TableColumn[] m_columns;
    private final TableDataAdapter<T, ?, ?> m_adapter;

    public TableModel(Activity activity, BaseTableFragment<T> owner, int rowLayoutId, TableColumn[] columns) {
        m_inflater = LayoutInflater.from(activity);
        m_rowLayoutId = rowLayoutId;
        m_columns = columns;
        m_adapter = createAdapter();
        m_adapter.setRows(owner.getItems());
        owner.setListView(this);
    }

    protected abstract TableDataAdapter<T, ?, ?> createAdapter();

    public List<T> getRows() {
        return m_adapter.getRows();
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
        View view = convertView != null ? convertView : m_inflater.inflate(m_rowLayoutId, parent, false);
        T row = getItem(position);
        TableViewHolder holder = (TableViewHolder) view.getTag();
        if (holder == null) {
            holder = m_adapter.createViewHolder(view, row);
            view.setTag(holder);
        }
        holder.bindRow(row);
        return view;
    }

    /**
     * Selects the row, which opens it.
     */
    public void selectRow(int index) {
        m_adapter.selectRow(index);
        notifyDataSetChanged();
    }

    public T getSelectedItem() {
        return m_adapter.getSelectedRow();
    }

    /**
     * Closes the selected row and forgets it.
     */
    public void clearSelection() {
        T selected = getSelectedItem();
        if (selected != null) {
            selected.onExpandedChanged(false);
        }
        m_adapter.resetSelection();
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

    void onDataReset() {
        m_adapter.onDataReset();
    }
}
