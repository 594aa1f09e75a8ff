package atws.activity.scanners;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import atws.app.R;
import atws.shared.activity.scanners.ScannerModel;
import atws.shared.activity.scanners.ScannerResultRow;
import atws.shared.activity.scanners.ScannerTable;
import atws.shared.ui.table.CellValueProvider;
import atws.shared.ui.table.LabelColumn;
import atws.shared.ui.table.SymbolColumn;
import atws.shared.ui.table.TableUpdate;
import atws.shared.ui.table.ValueColumn;
import privatelabel.LinkEntry;
import utils.ObjectList;

/**
 * The results table of the scanner screen: a row for each contract the scanner found (its symbol, the scanned
 * field's label and its value), shown again when the results change; the header names the scanner's field and
 * value; an error of the scan is shown in place of the rows.
 */
public class ScannerListController extends ScannerTable {

    private final ScannerListLogic m_logic;
    private Runnable m_onLoaded;

    public ScannerListController(Activity activity, ScannerModel model, ScannerListLogic logic) {
        super(activity, model, R.layout.scanner_result_row, new SymbolColumn(),
                new LabelColumn("field", 50, 0, R.id.text_field, new String[] {""}), valueColumn(), null, null, null);
        m_logic = logic;
        getModel().setListener(new Runnable() {
            @Override
            public void run() {
                getModel().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        showResults();
                    }
                });
            }
        });
    }

    /**
     * The value column shows each row's value of the scanned field.
     */
    private static ValueColumn valueColumn() {
        ValueColumn column = new ValueColumn("value", 50, 0, R.id.text_value, new String[] {""});
        column.setCellValueProvider(new CellValueProvider() {
            @Override
            public Object getValue(data.table.TableRow row) {
                return ((ScannerResultRow) row).getValue();
            }
        });
        return column;
    }

    /**
     * Runs each time the results are loaded.
     */
    public void setOnLoaded(Runnable onLoaded) {
        m_onLoaded = onLoaded;
    }

    /**
     * Runs the scanner again (the screen came back).
     */
    public void reloadContent() {
        deactivate();
        activate();
    }

    public void applyUpdate(TableUpdate tableUpdate) {
        notifyDataSetChanged();
    }

    public void updateRows() {
        notifyDataSetChanged();
    }

    /**
     * Opens the row at the position, or closes it when it is open.
     */
    public void toggleRow(int position) {
        if (getExpandedRow() == getItem(position)) {
            clearSelection();
        } else {
            expandRow(position);
        }
    }

    @SuppressWarnings("unchecked")
    private void showResults() {
        ScannerModel model = getModel();
        String error = model.getError();
        if (error != null) {
            setMessage(error);
            m_logic.hideTableHeader(new String[] {error});
        } else {
            setMessage(null);
            ObjectList results = model.getResults();
            List<Object> rows = new ArrayList<>();
            for (Object result : results) {
                if (result instanceof LinkEntry) {
                    rows.add(new ScannerResultRow((LinkEntry) result, model.getField(), model.getValue(((LinkEntry) result).getTarget())));
                }
            }
            setRows(rows);
            initColumns();
        }
        if (m_onLoaded != null) {
            m_onLoaded.run();
        }
    }
}
