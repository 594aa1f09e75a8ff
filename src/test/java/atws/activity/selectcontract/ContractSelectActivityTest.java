package atws.activity.selectcontract;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import atws.activity.contractdetails.ContractDetailsActivity;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.quotes.QuotesActivity;
import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Selecting a contract after a login on the stand-in: the search lists a symbol's futures as one row, which opens the
 * selection screen; a month picked there for the watchlist's search joins the watchlist, and one contract needs no choice
 * and opens its details with its quote. The option chain's search lists a symbol's options only; they are narrowed by
 * month, right, strike and listing exchange, and the option picked opens its details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class ContractSelectActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void aFutureFoundIsPickedInTheSelectionScreen() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");

        // the watchlist's search (asked for its result): NQ's September future picked joins the page, whose row opens its details
        screen.tap("+ Add a contract");
        screen.type("query_text", "NQ");
        screen.enter("query_text");
        screen.tap("NQ FUT - E-MINI NASDAQ 100 JUN26");
        screen.await(ContractSelectActivity.class, 10000);
        choose(R.string.CONTRACT_MONTH, "202609");
        screen.tap("E-MINI NASDAQ 100 SEP26 \u2713");
        screen.await(QuotesActivity.class, 10000);
        screen.tap("NQ");
        screen.tap("NQ E-MINI NASDAQ 100 SEP26");
        screen.await(ContractDetailsActivity2.class, 10000);
        assertTrue(screen.show(), screen.show().contains("cd_description: E-MINI NASDAQ 100 SEP26"));
        screen.back();

        Activity top = screen.activity();
        top.startActivity(new Intent(top, QueryContractActivity.class));
        screen.await(QueryContractActivity.class, 10000);
        EditText query = (EditText) screen.view("query_text");
        query.setText("ES");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        screen.tap("ES FUT - E-MINI S&P 500 JUN26");
        screen.await(ContractDetailsActivity2.class, 10000);
        TextView last = (TextView) screen.activity().findViewById(R.id.cd_last);
        for (long end = System.currentTimeMillis() + 10000; last.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(screen.show(), screen.show().contains("cd_description: E-MINI S&P 500 JUN26"));
        assertTrue(last.getText().toString(), Double.parseDouble(last.getText().toString()) > 5000);

        // SPY's option chain, from its first details screen: the search lists its options only, not the stock
        ContractSelectedParcelable spy = new ContractSelectedParcelable("SPY", "STK", "ARCA", null, "SPDR S&P 500 ETF TRUST", null, "SPY", null, "756733@ARCA");
        top = screen.activity();
        top.startActivity(new Intent(top, ContractDetailsActivity.class).putExtra("atws.contractdetails.data", spy));
        screen.await(ContractDetailsActivity.class, 10000);
        screen.tap("options_button");
        ListView results = (ListView) screen.await(QueryContractActivity.class, 10000).findViewById(R.id.query_results);
        for (long end = System.currentTimeMillis() + 10000; results.getCount() == 0 && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(screen.show(), results.getCount() == 1 && "SPY OPT - SPDR S&P 500 ETF TRUST".equals(results.getItemAtPosition(0)));
        screen.tap("SPY OPT - SPDR S&P 500 ETF TRUST");
        screen.await(ContractSelectActivity.class, 10000);
        choose(R.string.CONTRACT_MONTH, "202609");
        choose(R.string.PUT_CALL, screen.activity().getString(R.string.PUT));
        choose(R.string.STRIKE, "520");
        choose(R.string.LISTING_EXCHANGE, "ISE");
        screen.tap("SPY 202609 520 PUT \u2713");
        screen.await(ContractDetailsActivity2.class, 10000);
        assertTrue(screen.show(), screen.show().contains("cd_description: SPY 202609 520 PUT"));
    }

    /** Picks the value in the selection screen's choice of that label, and waits for the screen to ask the stand-in. */
    private void choose(int label, String value) throws Exception {
        View row = (View) m_screen.view(m_screen.activity().getString(label)).getParent();
        Spinner spinner = (Spinner) row.findViewById(R.id.SpinnerValue);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
            }
        }
        m_screen.settle(3000);
        assertTrue(m_screen.show(), value.equals(String.valueOf(spinner.getSelectedItem())));
    }
}
