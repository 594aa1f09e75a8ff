package atws.shared.ui.table;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter of rows, each shown in the row layout; with a column, the column's holder shows
 * the row in the row's views.
 */
public class RowArrayAdapter<T> extends ArrayAdapter<T> {
    private final ArrayList<T> m_rows;
    private final int m_rowLayoutId;
    private final TableColumn m_column;

    public RowArrayAdapter(Context context, int rowLayoutId, List<T> rows) {
        this(context, rowLayoutId, 0, new ArrayList<T>(rows), null);
    }

    public RowArrayAdapter(Context context, int rowLayoutId, int textViewId, TableColumn column) {
        this(context, rowLayoutId, textViewId, new ArrayList<T>(), column);
    }

    private RowArrayAdapter(Context context, int rowLayoutId, int textViewId, ArrayList<T> rows, TableColumn column) {
        super(context, rowLayoutId, textViewId, rows);
        m_rows = rows;
        m_rowLayoutId = rowLayoutId;
        m_column = column;
    }

    /**
     * The rows shown; after changing them, notifyDataSetChanged shows them.
     */
    public ArrayList<T> getRows() {
        return m_rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (m_column == null) {
            return super.getView(position, convertView, parent);
        }
        View view = convertView;
        TableViewHolder holder = view != null && view.getTag() instanceof TableViewHolder ? (TableViewHolder) view.getTag() : null;
        if (holder == null) {
            view = LayoutInflater.from(getContext()).inflate(m_rowLayoutId, parent, false);
            holder = m_column.createViewHolder(view);
            view.setTag(holder);
        }
        holder.bind(getItem(position));
        return view;
    }
}
