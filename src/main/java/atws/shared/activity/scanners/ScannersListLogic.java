package atws.shared.activity.scanners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.parse.AbstractGrid;
import app.parse.Setting;
import app.parse.ViewRow;
import atws.shared.services.ServiceLocator;
import data.table.TableRow;

/**
 * The scanners list: the user's scanners (the scanner settings' rows); a tap opens the scanner's results, create
 * picks an instrument and a type then the filters, remove drops a scanner.
 */
public class ScannersListLogic {

    private static final int CREATE_SCANNER = 1;

    private ScannersListView m_view;
    private ListView m_listView;
    private ArrayAdapter<ScannersListRow> m_adapter;
    private final RowModel m_model = new RowModel();

    private static AbstractGrid getManager() {
        return ScannerFilterSettings.getInstance();
    }

    public void initialize(ScannersListView view, View root) {
        m_view = view;
        m_listView = (ListView) root.findViewById(android.R.id.list);
        m_adapter = new ArrayAdapter<>(view.getActivity(), android.R.layout.simple_list_item_1, m_model.m_rows);
        m_listView.setAdapter(m_adapter);
        m_view.getActivity().registerForContextMenu(m_listView);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Setting scanner = m_model.m_rows.get(position).getScanner();
                if (scanner instanceof ViewRow) {
                    m_view.getActivity().startActivity(ScannerFilterSettings.createIntent(m_view.getActivity(), (ViewRow) scanner)
                        .setClass(m_view.getActivity(), ServiceLocator.getActivityClassProvider().getScannerClass()));
                }
            }
        });
        refresh();
        getManager().load(new AbstractGrid.Callback() {
            @Override
            public void onDone() {
                m_view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    private void refresh() {
        m_model.m_rows.clear();
        for (Object row : getManager().getRowList()) {
            m_model.m_rows.add(new ScannersListRow((Setting) row));
        }
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    public ListView getListView() {
        return m_listView;
    }

    public RowModel getRowModel() {
        return m_model;
    }

    public RowModel getModel() {
        return m_model;
    }

    public Object getActiveController() {
        ScannersListPage page = m_view.getScannersPage();
        return page != null ? page : m_view.createController(new ScannersListArgs(null));
    }

    public void createScanner() {
        startCreateScanner();
    }

    /**
     * Picks the new scanner's instrument, then its type and filters; the result adds it.
     */
    public void startCreateScanner() {
        Activity activity = m_view.getActivity();
        activity.startActivityForResult(new Intent(activity, ServiceLocator.getActivityClassProvider().getSelectInstrumentClass()), CREATE_SCANNER);
    }

    public void startEditPage() {
    }

    /**
     * A new scanner from the filter editor (its instrument, type, name, location and filters) is added and saved.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CREATE_SCANNER && data.hasExtra(EditFiltersActLogic.EditFilterParcelable.extraKey)) {
            EditFiltersActLogic.EditFilterParcelable result = (EditFiltersActLogic.EditFilterParcelable)
                data.getParcelableExtra(EditFiltersActLogic.EditFilterParcelable.extraKey);
            String instrument = data.getStringExtra("INSTRUMENT_CODE");
            app.parse.TaskRecord task = (app.parse.TaskRecord) getManager().getColumns().findTag(instrument);
            ViewRow row = new ViewRow(new app.parse.ParsedGroup(result.getName(), task.getCode(),
                data.getStringExtra("SCANNER_TYPE_CODE"), result.getSelection(), ScannerFilterSettings.parseFilters(data)), task);
            getManager().addRow(row, getManager().getRowList().size());
            getManager().save();
        }
        refresh();
    }

    public void removeScanner(int position) {
        if (position >= 0 && position < m_model.m_rows.size()) {
            Setting scanner = m_model.m_rows.get(position).getScanner();
            if (scanner instanceof ViewRow) {
                getManager().removeRow((ViewRow) scanner);
                getManager().save();
            }
            refresh();
        }
    }

    public Dialog createDialog(int id) {
        return null;
    }

    public void saveState(Bundle state) {
    }

    public void restoreState(Bundle state) {
    }

    /**
     * The list's rows.
     */
    public static class RowModel {
        private final List<ScannersListRow> m_rows = new ArrayList<>();

        public RowModel getRows() {
            return this;
        }

        public TableRow getRow(int position) {
            return m_rows.get(position);
        }

        public List<ScannersListRow> getItems() {
            return m_rows;
        }
    }
}
