package atws.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import account2.Control;
import account2.ContractRecord;

import atws.activity.selectcontract.QueryContractActivity;
import atws.app.DeviceApp;
import atws.app.Screen;
import atws.shared.activity.quotes.QuotesTableRow;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.app.AppState;
import atws.shared.persistent.StorageManager;

import columns.ColumnIds;

import com.connection.connect.ConnectionAddress;

import java.util.concurrent.Callable;

import login.ResponseSink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The watchlist, logged in to the trading stand-in: a contract picked in the contract search goes onto the shown
 * page, and its row shows the stand-in's quote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class QuotesActivityTest {
    private final Screen m_screen = new Screen();

    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void logIn() throws Exception {
        // What the platform's start sets up before a screen shows: the app's state and its storage.
        if (AppState.instance() == null) {
            new AppState() {
                @Override
                public boolean isPlatformReady() {
                    return true;
                }

                @Override
                public void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout) {
                }
            }.onForeground();
        }
        StorageManager.init(RuntimeEnvironment.getApplication());
        m_screen.serve();
        Control.getInstance().connect(ConnectionAddress.fromSetting(), new ResponseSink("alice", "alice-pass-1"));
        await(() -> Control.getInstance().isLoggedIn());
    }

    @After
    public void logOut() throws Exception {
        m_screen.close();
    }

    @Test
    public void pickedContractJoinsThePageWithItsQuote() throws Exception {
        ActivityController<QuotesActivity> screen = Robolectric.buildActivity(QuotesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class)).setup();
        final QuotesActivity activity = screen.get();
        await(() -> activity.getQuotesPage() != null);

        activity.addQuote(null);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QueryContractActivity.class.getName(), search.intent.getComponent().getClassName());

        ContractSelectedParcelable ibm = new ContractSelectedParcelable("IBM", "STK", "NYSE", null,
                "INTL BUSINESS MACHINES CORP", null, "IBM", null, "8314@NYSE");
        screen.pause();
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("atws.contractdetails.data", ibm));
        screen.resume();

        final QuotesAdapter page = activity.getQuotesPage();
        await(() -> !page.getRows().isEmpty() && page.getRows().get(0).getRecord() != null
                && page.getRows().get(0).getRecord().getLastPrice() != null);
        QuotesTableRow row = page.getRows().get(0);
        assertEquals("8314@NYSE", row.getContractDetails().getConidEx());
        ContractRecord record = row.getRecord();
        assertEquals("8314@NYSE", record.getKey());
        assertNotNull(record.getLastPrice());
        // the Market Cap column: the stand-in's share count at the last price (IBM's in billions)
        assertTrue(row.formatField(ColumnIds.MARKET_CAP, null), String.valueOf(row.formatField(ColumnIds.MARKET_CAP, null)).matches("\\d+\\.\\d\\dB"));
        assertEquals(1, activity.getWatchlists().getCurrentPage().getQuotes().size());
        screen.pause().stop().destroy();
    }
}
