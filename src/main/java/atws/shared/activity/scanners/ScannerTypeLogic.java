package atws.shared.activity.scanners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.parse.NameValue;
import app.parse.TagList;
import app.parse.TaskRecord;
import atws.shared.services.ServiceLocator;

/**
 * Picks a new scanner's type among the scans the server offers for the instrument; the one tapped opens the filter
 * editor of the new scanner (request 3).
 */
public class ScannerTypeLogic {

    private SelectScannerTypeView m_view;

    public void initialize(SelectScannerTypeView view, View root) {
        m_view = view;
        final Activity activity = view.getContractView();
        final String instrument = activity.getIntent().getStringExtra("INSTRUMENT_CODE");
        TaskRecord task = (TaskRecord) ScannerFilterSettings.getInstance().getColumns().findTag(instrument);
        final List<NameValue> types = new ArrayList<>();
        TagList names = task != null ? task.getNames() : null;
        for (int i = 0; names != null && i < names.size(); i++) {
            types.add(names.getTag(i));
        }
        ListView list = (ListView) root.findViewById(android.R.id.list);
        final ArrayAdapter<NameValue> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, types);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(activity, ServiceLocator.getActivityClassProvider().getEditFiltersClass());
                intent.putExtra("NEW_SCANNER", true);
                intent.putExtra("INSTRUMENT_CODE", instrument);
                intent.putExtra("SCANNER_TYPE_CODE", adapter.getItem(position).getName());
                activity.startActivityForResult(intent, 3);
            }
        });
    }
}
