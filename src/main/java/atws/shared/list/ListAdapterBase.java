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

    public ListAdapterBase(Activity activity, RowSource source) {
        super(activity, (Object) null, 0, new TableColumn[0]);
        m_activity = activity;
        m_source = source;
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

    private List<?> rows() {
        List<?> rows = m_source != null ? m_source.getRows() : null;
        return rows != null ? rows : java.util.Collections.emptyList();
    }

    @Override
    public int getCount() {
        return rows().size();
    }

    @Override
    public Object getItem(int position) {
        return rows().get(position);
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
