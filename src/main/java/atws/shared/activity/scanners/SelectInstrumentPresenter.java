package atws.shared.activity.scanners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.parse.AbstractGrid;
import app.parse.ColumnList;
import app.parse.TaskRecord;
import atws.shared.services.ServiceLocator;

/**
 * Picks a new scanner's instrument: the instruments the server offers scanners for (loaded once); the one tapped
 * goes on to the scanner type (request 2).
 */
public class SelectInstrumentPresenter {

    private SelectInstrumentView m_view;
    private ArrayAdapter<TaskRecord> m_adapter;

    public void initialize(SelectInstrumentView view, View root) {
        m_view = view;
        ListView list = (ListView) root.findViewById(android.R.id.list);
        m_adapter = new ArrayAdapter<TaskRecord>(view.getContractView(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((android.widget.TextView) row).setText(getItem(position).getName());
                return row;
            }
        };
        list.setAdapter(m_adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Activity activity = m_view.getContractView();
                Intent intent = new Intent(activity, ServiceLocator.getActivityClassProvider().getSelectScannerTypeClass());
                intent.putExtra("INSTRUMENT_CODE", m_adapter.getItem(position).getCode());
                activity.startActivityForResult(intent, 2);
            }
        });
        ScannerFilterSettings.getInstance().load(new AbstractGrid.Callback() {
            @Override
            public void onDone() {
                show();
            }

            @Override
            public void onFailure(String message) {
            }
        });
        show();
    }

    private void show() {
        final ColumnList columns = ScannerFilterSettings.getInstance().getColumns();
        final List<TaskRecord> instruments = new ArrayList<>();
        for (int i = 0; columns != null && i < columns.size(); i++) {
            instruments.add(columns.getValue(i));
        }
        m_view.getContractView().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_adapter.clear();
                m_adapter.addAll(instruments);
            }
        });
    }
}
