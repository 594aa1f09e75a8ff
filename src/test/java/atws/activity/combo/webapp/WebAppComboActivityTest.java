package atws.activity.combo.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import account2.ContractRecord;

import atws.activity.contractdetails.ComboLegsQuotesActivity;
import atws.activity.contractdetails.ContractDetailsActivity;
import atws.activity.orders.OrderEditActivity;
import atws.activity.quotes.BaseQuotesFragment;
import atws.activity.webdrv.WebDrivenWebAppProcessor;
import atws.app.DeviceApp;
import atws.app.Screen;
import atws.shared.activity.quotes.QuotesTableRow;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The combo builder, after a login on the stand-in: SPY's details offer it (their web app options button); its page
 * (stubs/data/webapps/combo.html) is downloaded and loaded, it is told SPY's options, builds a combo of two of them,
 * and the combo's buy opens the order screen for it; the combo's details open its legs' quotes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class WebAppComboActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    /** Settles until the page was told (evaluated) a script holding the text. */
    private static String told(Screen screen, WebView page, String text) throws Exception {
        ShadowWebView web = shadowOf(page);
        for (long end = System.currentTimeMillis() + 10000; !String.valueOf(web.getLastEvaluatedJavascript()).contains(text)
                && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        return String.valueOf(web.getLastEvaluatedJavascript());
    }

    @Test
    public void buildsATwoLegComboAndTradesIt() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");
        ContractSelectedParcelable spy = new ContractSelectedParcelable("SPY", "STK", "ARCA", null,
                "SPDR S&P 500 ETF TRUST", null, "SPY", null, "756733@ARCA");
        Activity top = screen.activity();
        top.startActivity(new Intent(top, ContractDetailsActivity.class).putExtra("atws.contractdetails.data", spy));
        screen.await(ContractDetailsActivity.class, 10000);
        screen.tap("webapp_options_button");
        screen.await(WebAppComboActivity.class, 10000);
        assertTrue(screen.show(), screen.show().contains("symbol: SPY") && screen.show().contains("exchange: ARCA"));

        WebView page = screen.webApp("combo.html");
        ShadowWebView web = shadowOf(page);
        assertTrue(told(screen, page, "SPY 202606 510 CALL"), told(screen, page, "SPY 202606 510 CALL").contains("700101@CBOE"));

        // what the page's script sends for Build with a ratio of 1 and -1 (a call spread), then for Buy
        WebDrivenWebAppProcessor script = (WebDrivenWebAppProcessor) web.getJavascriptInterface("native");
        script.sendToNativeApp("{\"action\":\"user_input\",\"data\":{\"legs\":[{\"conidEx\":\"700101@CBOE\",\"ratio\":1},"
                + "{\"conidEx\":\"700102@CBOE\",\"ratio\":-1}]}}");
        String combo = "756733@SMART;BAG;SMART;700101@CBOE/+1,700102@CBOE/-1";
        assertTrue(told(screen, page, combo), told(screen, page, combo).contains("\"price\":\"7.15\""));
        script.sendToNativeApp("{\"action\":\"trade_contract\",\"data\":{\"conidEx\":\"" + combo + "\",\"action\":\"BUY\",\"source\":\"combo\"}}");
        Activity order = screen.await(OrderEditActivity.class, 10000);
        ContractSelectedParcelable traded = order.getIntent().getParcelableExtra("atws.contractdetails.data");
        assertEquals(combo.replace("@SMART", ""), traded.getContractKey());
        assertTrue(traded.getDetails().isCombo());
        assertEquals('B', order.getIntent().getCharExtra("atws.act.contractdetails.orderSide", '?'));

        // the combo's details: their legs button opens its legs' quotes, a row a leg with that leg's own quote
        screen.back();
        top = screen.activity();
        top.startActivity(new Intent(top, ContractDetailsActivity.class).putExtra("atws.contractdetails.data", traded));
        screen.await(ContractDetailsActivity.class, 10000);
        screen.tap("legs_details_button");
        FragmentActivity legs = (FragmentActivity) screen.await(ComboLegsQuotesActivity.class, 10000);
        List<QuotesTableRow> rows = ((BaseQuotesFragment) legs.getSupportFragmentManager().getFragments().get(0)).getAdapter().getTableRows();
        String[][] options = {{"700101@CBOE", "18.40"}, {"700102@CBOE", "11.25"}};
        for (int i = 0; i < options.length; i++) {
            ContractRecord leg = rows.get(i).getRecord();
            assertEquals(options[i][0], leg.getConidEx());
            assertEquals(Double.parseDouble(options[i][1]), Double.parseDouble(leg.getLastPrice()), 3);
            String shown = screen.show();
            assertTrue(shown, shown.contains("\n  " + leg.getLastPrice().substring(0, leg.getLastPrice().indexOf('.') + 1)));
        }
    }
}
