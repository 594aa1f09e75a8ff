package atws.shared.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableModel;

import java.util.List;

/**
 * A list's table over a row source: a text view a row; told when the source changed or the list is refreshed.
 */
public class ListAdapterBase extends TableModel<Object> {

    private final Activity m_activity;
    private final RowSource m_source;
    // the rows the list shows, taken when it is told of a change (the source changes on the network's thread)
    private List<?> m_rows;

    public ListAdapterBase(Activity activity, RowSource source) {
        super(activity, (Object) null, 0, new TableColumn[0]);
        m_activity = activity;
        m_source = source;
        m_rows = rows();
    }

    public Activity getActivity() {
        return m_activity;
    }

    public RowSource getSource() {
        return m_source;
    }

    /** Whether the list shows a header above its rows. */
    public boolean hasHeader() {
        return false;
    }

    public void onRefresh() {
        notifyDataSetChanged();
    }

    public void onSourceChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        m_rows = rows();
        super.notifyDataSetChanged();
    }

    private List<?> rows() {
        List<?> rows = m_source != null ? m_source.getRows() : null;
        return rows != null ? rows : java.util.Collections.emptyList();
    }

    @Override
    public int getCount() {
        return m_rows.size();
    }

    @Override
    public Object getItem(int position) {
        return m_rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(m_activity);
        view.setText(String.valueOf(getItem(position)));
        return view;
    }
}
