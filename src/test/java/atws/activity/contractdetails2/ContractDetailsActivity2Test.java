package atws.activity.contractdetails2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import account2.Control;

import atws.app.R;
import atws.app.Screen;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.services.TestScreens;

import com.connection.connect.ConnectionAddress;

import java.util.Arrays;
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
 * Contract details of a contract the stand-in trading server holds: its quote rows fill from the
 * market data, and the buy button opens the order screen for it. A combo's legs section lists its legs, and its
 * details button opens the legs' quotes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContractDetailsActivity2Test {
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
    public void quoteRowsFillBuyOpensTheOrderScreenAndACombosLegsShow() throws Exception {
        ContractSelectedParcelable ibm = new ContractSelectedParcelable("IBM", "STK", "NYSE", null,
                "INTL BUSINESS MACHINES CORP", null, "IBM", null, "8314@NYSE");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractDetailsActivity2.class)
                .putExtra("atws.contractdetails.data", ibm);
        final ContractDetailsActivity2 activity = Robolectric.buildActivity(ContractDetailsActivity2.class, intent).setup().get();
        final TextView last = (TextView) activity.findViewById(R.id.cd_last);
        final TextView volume = (TextView) activity.findViewById(R.id.cd_volume);
        await(() -> last.getText().length() > 0 && volume.getText().length() > 0);
        assertEquals("IBM", ((TextView) activity.findViewById(R.id.cd_symbol)).getText().toString());
        assertTrue(last.getText().toString(), Double.parseDouble(last.getText().toString()) > 0);
        assertFalse(((TextView) activity.findViewById(R.id.cd_ask)).getText().toString().isEmpty());

        activity.findViewById(R.id.btn_buy).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals('B', order.getCharExtra("atws.act.contractdetails.orderSide", '?'));
        ContractSelectedParcelable contract = order.getParcelableExtra("atws.contractdetails.data");
        assertEquals("8314@NYSE", contract.getQuoteItem().getContractId().toString());

        ContractSelectedParcelable combo = new ContractSelectedParcelable("SPY", "BAG", "SMART", null, "SPY", null, "SPY", null,
                "756733@SMART;BAG;SMART;700101@CBOE/+1,700102@CBOE/-1");
        ContractDetailsActivity2 details = Robolectric.buildActivity(ContractDetailsActivity2.class, new Intent(RuntimeEnvironment.getApplication(),
                ContractDetailsActivity2.class).putExtra("atws.contractdetails.data", combo)).setup().get();
        TextView count = (TextView) details.findViewById(R.id.legs_sum);
        ((View) count.getParent().getParent()).performClick();
        final ViewGroup legs = (ViewGroup) details.findViewById(R.id.legs_details_description);
        await(() -> legs.getChildCount() > 0);
        assertEquals("2", count.getText().toString());
        assertEquals(2, legs.getChildCount());
        for (int i = 0; i < 2; i++) {
            StringBuilder leg = new StringBuilder();
            for (int j = 0; j < ((ViewGroup) legs.getChildAt(i)).getChildCount(); j++) {
                leg.append(((TextView) ((ViewGroup) legs.getChildAt(i)).getChildAt(j)).getText()).append(' ');
            }
            assertEquals(i == 0 ? "BUY 1 SPY 202606C500 " : "SELL 1 SPY 202606C510 ", leg.toString());
        }
        details.findViewById(R.id.legs_details_button).performClick();
        Intent legsQuotes = shadowOf(details).getNextStartedActivity();
        assertEquals(Arrays.asList("700101@CBOE", "700102@CBOE"), legsQuotes.getStringArrayListExtra("atws.combo.contractdetails.legs.conids"));
    }

    @Test
    public void optionsHaveGreeksStocksNone() {
        assertTrue(ContractDetailsActivity2.hasGreeks("OPT"));
        assertFalse(ContractDetailsActivity2.hasGreeks("STK"));
    }
}
