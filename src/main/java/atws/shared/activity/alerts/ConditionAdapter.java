package atws.shared.activity.alerts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import atws.shared.services.ServiceLocator;
import conditions.ConditionData;
import data.alerts.rows.AlertRow;

/**
 * The rows of the alerts list: each alert's name and status; a tap opens the alert in the editor.
 */
public class ConditionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public static final String ALERT_ID = "atws.activity.alerts.alertId";

    private final Activity m_activity;
    private final List<AlertRow> m_rows = new ArrayList<>();

    public ConditionAdapter(Activity activity) {
        m_activity = activity;
    }

    public void setAlerts(List<ConditionData> alerts) {
        m_rows.clear();
        for (ConditionData alert : alerts) {
            m_rows.add(new AlertRow(alert));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return m_rows.size();
    }

    @Override
    public AlertRow getItem(int position) {
        return m_rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = m_rows.get(position).getRowId();
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
            : m_activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        AlertRow row = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(row.getName());
        TextView status = (TextView) view.findViewById(android.R.id.text2);
        status.setText(row.getStatusText());
        status.setTextColor(row.getStatusBackgroundColor());
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(m_activity, ServiceLocator.getActivityClassProvider().getAlertEditClass());
        intent.putExtra(ALERT_ID, getItem(position).getRowId());
        m_activity.startActivity(intent);
    }
}
