package atws.activity.selectcontract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import account2.Control;

import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.app.R;
import atws.app.Screen;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.services.TestScreens;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The contract search against the stand-in trading server: a symbol it does not hold shows "no
 * match"; a symbol it holds is listed, and the contract picked goes back to the screen that asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryContractActivityTest {
    private final Screen m_screen = new Screen();

    static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void logIn() throws Exception {
        TestScreens.startApp(RuntimeEnvironment.getApplication(), Activity.class);
        m_screen.serve();
        Control.getInstance().connect(ConnectionAddress.fromSetting(), new ResponseSink("alice", "alice-pass-1"));
        await(() -> Control.getInstance().isLoggedIn());
    }

    @After
    public void logOut() throws Exception {
        m_screen.close();
    }

    @Test
    public void unknownSymbolShowsNoMatchAndAPickedContractGoesBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryContractActivity.class)
                .putExtra("atws.form.selectcontract.returnToParent", true);
        final QueryContractActivity activity = Robolectric.buildActivity(QueryContractActivity.class, intent).setup().get();
        EditText query = (EditText) activity.findViewById(R.id.query_text);
        final ListView results = (ListView) activity.findViewById(R.id.query_results);
        final View noMatch = activity.findViewById(R.id.query_no_match);

        query.setText("QQQX");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> noMatch.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noMatch.getVisibility());

        query.setText("IBM");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> results.getAdapter().getCount() > 0);
        assertEquals(View.GONE, noMatch.getVisibility());
        assertTrue(String.valueOf(results.getAdapter().getItem(0)).startsWith("IBM STK NYSE"));

        results.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ContractSelectedParcelable picked = shadowOf(activity).getResultIntent().getParcelableExtra("atws.contractdetails.data");
        assertEquals("IBM", picked.getSymbol());
        assertEquals("8314@NYSE", picked.getQuoteItem().getContractId().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aContractPickedWithNoCallerOpensItsDetails() throws Exception {
        TestScreens.install(RuntimeEnvironment.getApplication(), ContractDetailsActivity2.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryContractActivity.class)
                .putExtra("atws.form.selectcontract.contractQuery", "AAPL");
        final QueryContractActivity activity = Robolectric.buildActivity(QueryContractActivity.class, intent).setup().get();
        final ListView results = (ListView) activity.findViewById(R.id.query_results);
        await(() -> results.getAdapter().getCount() > 0);

        results.performItemClick(null, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContractDetailsActivity2.class.getName(), details.getComponent().getClassName());
        ContractSelectedParcelable picked = details.getParcelableExtra("atws.contractdetails.data");
        assertEquals("265598@NASDAQ", picked.getQuoteItem().getContractId().toString());
    }

    @Test
    public void localSearchHandsTheTextBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryContractActivity.class)
                .putExtra("atws.selectcontract.local_search_text", "Go to a symbol")
                .putExtra("atws.selectcontract.local_search_mode", QueryContractModes.SearchMode.WATCHLIST);
        QueryContractActivity activity = Robolectric.buildActivity(QueryContractActivity.class, intent).setup().get();
        EditText query = (EditText) activity.findViewById(R.id.query_text);
        assertEquals("Go to a symbol", query.getHint().toString());
        query.setText("MSFT");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("MSFT", shadowOf(activity).getResultIntent().getStringExtra("atws.selectcontract.local_search_text"));
    }
}
