package atws.shared.activity.scanners;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.parse.Setting;
import atws.shared.AppResources;
import atws.shared.activity.quotes.edit.EditableRow;
import atws.shared.ui.table.RowAdapterItems;
import atws.shared.ui.table.SymbolColumn;
import atws.shared.ui.table.TableAdapter;
import data.table.TableRow;

/**
 * The list of the user's scanners as the edit screen shows it: a row for each scanner (its name), checked to be
 * removed. The rows come from the names the screen was started with (or kept), else from the scanner settings.
 */
public class ScannerListEditLogic {

    private ScannerListEditView m_view;
    private TableAdapter<ScannerItem> m_adapter;

    /**
     * A scanner of the list: its name, checked when it is to be removed.
     */
    public static class ScannerItem extends TableRow<String, String> implements EditableRow {
        private final String m_name;
        private boolean m_checked;

        public ScannerItem(String name, boolean checked) {
            m_name = name;
            m_checked = checked;
        }

        @Override
        public String getRowId() {
            return m_name;
        }

        @Override
        public String getLabel() {
            return m_name;
        }

        @Override
        public String getTitle() {
            return m_name;
        }

        @Override
        public boolean hasCheckbox() {
            return true;
        }

        @Override
        public boolean isChecked() {
            return m_checked;
        }

        @Override
        public void setChecked(boolean checked) {
            m_checked = checked;
        }
    }

    public void initialize(ScannerListEditView view) {
        m_view = view;
        m_adapter = new TableAdapter<ScannerItem>(view.handleBackPressed(), AppResources.LayoutRes.quote_edit_row_layout,
                new SymbolColumn(), new RowAdapterItems<ScannerItem>()) {
        };
    }

    /**
     * The state the screen starts from: the kept one, else the extras it was started with (never null).
     */
    public Bundle restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState;
        }
        Activity activity = m_view != null ? m_view.handleBackPressed() : null;
        Bundle extras = activity != null && activity.getIntent() != null ? activity.getIntent().getExtras() : null;
        return extras != null ? extras : new Bundle();
    }

    /**
     * The rows of the names given (checked as given), or of the user's scanners when none are.
     */
    public void applyState(String[] names, boolean[] checked) {
        List<ScannerItem> items = new ArrayList<>();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                items.add(new ScannerItem(names[i], checked != null && i < checked.length && checked[i]));
            }
        } else {
            for (Object row : ScannerFilterSettings.getInstance().getRowList()) {
                items.add(new ScannerItem(((Setting) row).getName(), false));
            }
        }
        m_adapter.getItems().clear();
        m_adapter.getItems().addAll(items);
        m_adapter.refresh();
    }

    public TableAdapter<ScannerItem> getAdapter() {
        return m_adapter;
    }

    /**
     * No row stays checked.
     */
    public void resetSelection() {
        for (ScannerItem item : m_adapter.getItems()) {
            item.setChecked(false);
        }
        m_adapter.refresh();
    }
}
