package atws.shared.activity.scanners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account2.TradingSessionTest;
import app.parse.ParsedGroup;
import app.parse.TagList;
import app.parse.TaskRecord;
import app.parse.ViewRow;
import privatelabel.LinkEntry;
import stub.server.TradingServer;

/**
 * A scanner runs against the stand-in: its results are the instruments of its sec type, most active first, each
 * with its conid (so a result row opens its contract); a scan the server does not offer gives the error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerModelTest {

    private static ScannerModel scanner(String type) {
        ScannerModel model = new ScannerModel(null);
        model.setScanner(new ViewRow(new ParsedGroup("Most active", "STK", type, "All", new TagList()), new TaskRecord("STK")));
        return model;
    }

    @Test
    public void scanResultsAndRefusedScan() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            final ScannerModel active = scanner("MOST_ACTIVE");
            active.loadRows();
            TradingSessionTest.await(() -> !active.getResults().isEmpty());
            assertNull(active.getError());
            LinkEntry first = (LinkEntry) active.getResults().get(0);
            assertTrue(first.isPhone());
            ScannerResultRow row = new ScannerResultRow(first, active.getField(), active.getValue(first.getTarget()));
            assertEquals(first.getTitle(), row.getLabel());
            assertTrue(row.getContract().isAvailable());

            final ScannerModel unknown = scanner("NO_SUCH_SCAN");
            unknown.loadRows();
            TradingSessionTest.await(() -> unknown.getError() != null);
            assertTrue(unknown.getError(), unknown.getError().contains("NO_SUCH_SCAN"));
        } finally {
            TradingSessionTest.logOut(server);
        }
    }
}
