package atws.shared.activity.scanners;

import account2.Control;
import app.parse.Setting;
import app.parse.TagFormat;
import app.parse.ViewRow;
import app.scan.ScanHandler;
import app.scan.ScanListener;
import app.scan.ScanSession;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TableRow;
import command.Command;
import data.scanner.ScannerHeader;
import messages.FeaturesMessage;
import messages.FixFields;
import messages.fix.FixTags;
import utils.FixGroup;
import utils.Logger;
import utils.ObjectList;

import java.util.HashMap;
import java.util.Map;

/**
 * A scanner's results, the row model of its table: subscribed (the table active), it runs the scanner (a scan session
 * with its instrument, type, location and filters) and keeps the contracts the server found, with the scanned
 * field's label and each one's value; its listener is told when they change.
 */
public class ScannerModel extends TableRow<Object, Object> {

    private final TableModel m_table;
    private Setting m_scanner;
    private volatile ObjectList m_rows = new ObjectList();
    private volatile String m_error;
    private volatile String m_field;
    private volatile Map<String, String> m_values = new HashMap<>();
    private Runnable m_listener;
    private boolean m_subscribed;

    public ScannerModel(TableModel table) {
        super(table);
        m_table = table;
    }

    public TableModel getTable() {
        return m_table;
    }

    public void setScanner(Setting scanner) {
        m_scanner = scanner;
    }

    public Setting getScanner() {
        return m_scanner;
    }

    public void setListener(Runnable listener) {
        m_listener = listener;
    }

    public ObjectList getResults() {
        return m_rows;
    }

    public String getError() {
        return m_error;
    }

    /**
     * The label of the field the scan ranks by (HEADER of the reply).
     */
    public String getField() {
        return m_field;
    }

    /**
     * A result's value of the scanned field (DISPLAY_VALUE beside its CONIDS), by its conid.
     */
    public String getValue(String conid) {
        return m_values.get(conid);
    }

    public ScannerHeader getHeader() {
        return new ScannerHeader(m_scanner != null ? m_scanner.getName() : "", "");
    }

    public void subscribe() {
        if (m_subscribed || !(m_scanner instanceof ViewRow)) {
            return;
        }
        m_subscribed = true;
        ViewRow row = (ViewRow) m_scanner;
        ScanSession session = ScanSession.create();
        session.add(FixTags.KEY.create(row.getInfo().getCode()));
        session.add(FixTags.ITEM.create(row.getData().getValue()));
        if (row.getData().getCategory() != null) {
            session.add(FixTags.CATEGORY.create(row.getData().getCategory()));
        }
        if (row.getData().getAttributes() != null && !row.getData().getAttributes().isEmpty()) {
            session.add(FixTags.ATTRIBUTES.create(TagFormat.format(row.getData().getAttributes(), new StringBuffer()).toString()));
        }
        final ScanHandler handler = new ScanHandler(new ScanListener() {
            @Override
            public void onResults(ObjectList rows, ObjectList friends) {
                ObjectList all = new ObjectList(rows);
                all.append(friends);
                m_rows = all;
                m_error = null;
                changed();
            }

            @Override
            public void onError(String message) {
                Logger.warning("Scanner failed: " + message);
                m_error = message;
                changed();
            }
        });
        Control.getInstance().send(session, new Command() {
            @Override
            public void onMessage(FeaturesMessage message) {
                FixFields fields = message.getFields();
                FixGroup conids = fields.getGroup(FixTags.CONIDS.getKey());
                FixGroup values = fields.getGroup(FixTags.DISPLAY_VALUE.getKey());
                Map<String, String> found = new HashMap<>();
                for (int i = 0; i < Math.min(conids.size(), values.size()); i++) {
                    found.put((String) conids.get(i), (String) values.get(i));
                }
                m_field = FixTags.HEADER.get(fields);
                m_values = found;
                handler.handle(message);
            }
        });
    }

    public void unsubscribe() {
        m_subscribed = false;
    }

    @Override
    public void loadRows() {
        subscribe();
    }

    @Override
    public void onDeactivate() {
        unsubscribe();
    }

    private void changed() {
        Runnable listener = m_listener;
        if (listener != null) {
            listener.run();
        }
    }
}
