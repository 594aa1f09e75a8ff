package atws.activity.selectcontract;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Selecting a contract after a login on the stand-in: the search lists a symbol's futures as one row, which opens the
 * selection screen (its exchange and month, one each here, need no choice); the contract selected opens its details.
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

        Activity top = screen.activity();
        top.startActivity(new Intent(top, QueryContractActivity.class));
        screen.await(QueryContractActivity.class, 10000);
        EditText query = (EditText) screen.view("query_text");
        query.setText("ES");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        screen.tap("ES FUT - E-MINI S&P 500 JUN26");
        screen.await(ContractSelectActivity.class, 10000);
        assertTrue(screen.show(), screen.show().contains("companyNameExchange: E-MINI S&P 500 JUN26"));

        screen.tap(screen.activity().getString(R.string.SELECT).toUpperCase());
        screen.await(ContractDetailsActivity2.class, 10000);
        TextView last = (TextView) screen.activity().findViewById(R.id.cd_last);
        for (long end = System.currentTimeMillis() + 10000; last.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(screen.show(), screen.show().contains("cd_description: E-MINI S&P 500 JUN26"));
        assertTrue(last.getText().toString(), Double.parseDouble(last.getText().toString()) > 5000);
    }
}
