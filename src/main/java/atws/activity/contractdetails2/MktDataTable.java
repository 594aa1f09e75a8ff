package atws.activity.contractdetails2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import account2.ContractRecord;

import atws.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The market data section's table: one label and value line per field, filled from the contract
 * record on each update.
 */
class MktDataTable {
    private final List<ResponseSink> m_fields;
    private final List<TextView> m_values = new ArrayList<>();

    MktDataTable(ContractDetailsHost host, ContractRecord record, List<ResponseSink> fields) {
        m_fields = fields;
        ViewGroup table = (ViewGroup) host.findViewById(R.id.mkt_data_table);
        if (table != null) {
            LayoutInflater inflater = host.getLayoutInflater();
            for (ResponseSink field : fields) {
                View line = inflater.inflate(R.layout.contract_details_section_mkt_data_value, table, false);
                ((TextView) line.findViewById(R.id.label)).setText(field.getLabel());
                m_values.add((TextView) line.findViewById(R.id.value));
                table.addView(line);
            }
        }
        update(record, 0);
    }

    void update(ContractRecord record, int priceState) {
        for (int i = 0; i < m_values.size(); i++) {
            m_values.get(i).setText(m_fields.get(i).formatValue(record));
        }
    }
}
