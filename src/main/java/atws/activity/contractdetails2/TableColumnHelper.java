package atws.activity.contractdetails2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import account2.ContractRecord;

import atws.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a table view with the columns of a key (ContractDetailsColumns): a label and value line per column, whose
 * values are the record's.
 */
public class TableColumnHelper {

    /** How a column shows: VALUE_TYPE, its label and the record's value on one line. */
    public enum ColumnType {
        VALUE_TYPE
    }

    private final List<ResponseSink> m_fields;
    private final List<TextView> m_values = new ArrayList<>();

    public TableColumnHelper(Activity activity, View tableView, String key, ColumnType type) {
        m_fields = ContractDetailsColumns.getFields(key);
        if (tableView instanceof ViewGroup) {
            ViewGroup table = (ViewGroup) tableView;
            for (ResponseSink field : m_fields) {
                View line = activity.getLayoutInflater().inflate(R.layout.contract_details_section_mkt_data_value, table, false);
                ((TextView) line.findViewById(R.id.label)).setText(field.getLabel());
                m_values.add((TextView) line.findViewById(R.id.value));
                table.addView(line);
            }
        }
    }

    /**
     * Shows the record's values.
     */
    public void setRecord(ContractRecord record) {
        for (int i = 0; i < m_values.size(); i++) {
            m_values.get(i).setText(m_fields.get(i).formatValue(record));
        }
    }
}
