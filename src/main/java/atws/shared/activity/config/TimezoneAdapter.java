package atws.shared.activity.config;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The time zones of the selector dialog, the chosen one checked; a click hands the zone to
 * onTimezoneSelected.
 */
public abstract class TimezoneAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final Context m_context;
    private List<TimezoneItem> m_items = new ArrayList<TimezoneItem>();
    private int m_selected = -1;
    private TimezoneSelectorDialog m_dialog;

    public TimezoneAdapter(Context context) {
        m_context = context;
    }

    public void attach(TimezoneSelectorDialog dialog) {
        m_dialog = dialog;
    }

    public TimezoneSelectorDialog getDialog() {
        return m_dialog;
    }

    protected Activity getActivity() {
        return m_context instanceof Activity ? (Activity) m_context : null;
    }

    public void setItems(List<TimezoneItem> items) {
        m_items = items;
    }

    public void setSelected(int position) {
        m_selected = position;
    }

    @Override
    public int getCount() {
        return m_items.size();
    }

    @Override
    public TimezoneItem getItem(int position) {
        return m_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(m_context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        TimezoneItem item = getItem(position);
        view.setText(item.getInfo() == null ? item.getValue() : item.getValue() + "\n" + item.getInfo());
        view.setChecked(position == m_selected);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onTimezoneSelected(getItem(position), position, id);
    }

    protected abstract void onTimezoneSelected(TimezoneItem item, int position, long id);
}
