package app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import account2.Control;

import android.app.Application;

import atws.shared.app.AppState;
import atws.shared.app.AppUtils;
import atws.shared.persistent.AppPersistentSettings;

import com.connection.connect.ConnectionAddress;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import login.ResponseSink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.TradingServer;

/**
 * The grid's column configuration from the stand-in trading server: without stored keys the
 * server's key lists make the rows and are stored; with stored keys only the columns are asked
 * for, and the stored keys that name a column and one of its scans make the rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridTest {

    private static String s_stored;

    /**
     * A grid that keeps its keys in s_stored (AbstractGrid reads them in its constructor).
     */
    private static class Grid extends AbstractGrid {
        @Override public List<LabelRow> getEntries() { return null; }
        @Override protected void onMessage(String message) { s_stored = message; }
        @Override protected void setBusy(boolean busy) { }
        @Override public boolean isSortable() { return false; }
        @Override protected boolean isStoreEnabled() { return false; }
        @Override protected void onChanged() { }
        @Override protected String readStored() { return s_stored; }
    }

    private static void load(AbstractGrid grid) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        grid.load(new AbstractGrid.Callback() {
            @Override public void onFailure(String message) { throw new AssertionError(message); }
            @Override public void onDone() { done.countDown(); }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void columnsAndKeyListsMakeTheRows() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        AppPersistentSettings.init(RuntimeEnvironment.getApplication());
        new AppState() {
            @Override
            public boolean isPlatformReady() {
                return true;
            }

            @Override
            public void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout) {
            }
        };
        TradingServer server = new TradingServer(new File("stubs/data"), 0);
        server.start();
        Control control = Control.getInstance();
        try {
            control.connect(new ConnectionAddress("localhost", server.getPort()), new ResponseSink("alice", "alice-pass-1"));
            for (long end = System.currentTimeMillis() + 10000; !control.isLoggedIn() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }

            s_stored = null;
            Grid grid = new Grid();
            load(grid);
            assertEquals(3, grid.getRowList().size());
            ViewRow stocks = (ViewRow) grid.getRowList().getRowAt(0);
            assertEquals("Top % Gainers - STK", stocks.getName());
            assertEquals("Top % Gainers 1", grid.describeRow(stocks));
            assertTrue(grid.getColumns().getValue(0).getGroups().indexOfTag("NASDAQ") >= 0);
            assertEquals("Top % Gainers|STK|TOP_PERC_GAIN|All|\nTop % Gainers|FUT|TOP_PERC_GAIN|All|\nTop % Gainers|CASH|TOP_PERC_GAIN|All|", s_stored);

            s_stored = "Most Active|FUT|MOST_ACTIVE|CME|\nMost Active|FUT|MOST_ACTIVE|LSE|\nBonds|BOND|MOST_ACTIVE||";
            Grid stored = new Grid();
            load(stored);
            assertEquals(1, stored.getRowList().size());
            assertEquals("Most Active - FUT", stored.getRowList().getRowAt(0).getName());
        } finally {
            control.disconnect("test ended", false);
            server.close();
        }
    }
}
