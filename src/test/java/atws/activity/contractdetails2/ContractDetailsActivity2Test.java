package atws.activity.contractdetails2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import account2.Control;

import atws.activity.contractdetails.ComboLegsQuotesActivity;
import atws.activity.ibbot.IBBotActivity;
import atws.activity.news.NewsDetailsActivity;
import atws.activity.orders.OrderEditActivity;
import atws.activity.wheeleditor.PriceWheelEditorActivity;
import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

import java.util.function.BooleanSupplier;

import orders.request.PlaceOrderRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The default contract details screen, opened from the watchlist after a login on the stand-in (user nora, who may
 * read news and research): its Market Data section's values, its Related Positions row after a fill (and after a
 * further fill once the device's screen was off and on), its news list
 * and one item opened, its reports list, its Performance Details page and its IBot section opening IBot, and an
 * order opened from it whose price wheel editor shows the contract's bid and ask, and whose drop-down wheel starts a zero price at the ask. A combo's Legs section lists its legs, and its details button opens the legs' quotes; the combo held, closing its
 * calls opens the order screen on the other side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class ContractDetailsActivity2Test {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void sectionsNewsAndOrderOfTheWatchlistsContract() throws Exception {
        Screen screen = m_screen;
        screen.serve();
        screen.logIn("nora", "nora-pass-7");
        // a fill: 10 MSFT bought at the market
        Control.getInstance().send(PlaceOrderRequest.create(null, "272093@NASDAQ", "USD", "U1000007", 10.0, "DAY", "MKT", null, null), null);
        // a combo held: its legs, SPY's 500 call bought and 510 call sold
        Control.getInstance().send(PlaceOrderRequest.create(null, "700101@CBOE", "USD", "U1000007", 1.0, "DAY", "MKT", null, null), null);
        Control.getInstance().send(PlaceOrderRequest.create(null, "700102@CBOE", "USD", "U1000007", -1.0, "DAY", "MKT", null, null), null);

        // the first tap expands the watchlist's row, the second opens its details
        screen.tap("MSFT");
        screen.tap("MSFT MSFT");
        ContractDetailsActivity2 details = (ContractDetailsActivity2) screen.await(ContractDetailsActivity2.class, 10000);
        TextView bid = (TextView) details.findViewById(R.id.cd_bid);
        until(screen, () -> bid.getText().length() > 0);

        // the Market Data section opened: its values, the last in its header and the others in its table
        screen.tap(details.getString(R.string.MARKET_DATA));
        until(screen, () -> screen.show().contains("label: Bid\n  value: " + bid.getText()));
        assertTrue(screen.show(), screen.show().contains("label: Volume\n  value: " + ((TextView) details.findViewById(R.id.cd_volume)).getText()));

        // the Related Positions section opened: the position of the fill
        screen.tap(details.getString(R.string.RELATED_POSITIONS));
        until(screen, () -> screen.show().contains("MICROSOFT CORP  10"));

        // the news list: the stand-in's news of MSFT, one opened in the news details
        ListView news = (ListView) details.findViewById(R.id.news_list);
        until(screen, () -> news.getCount() > 0);
        String headline = news.getItemAtPosition(0).toString();
        assertTrue(headline, headline.startsWith("MSFT ") && screen.show().contains(headline));
        news.performItemClick(news.getChildAt(0), 0, 0);
        screen.await(NewsDetailsActivity.class, 10000);
        until(screen, () -> screen.show().contains("tws_toolbar_title: " + headline));
        screen.back();

        // the reports tab: the stand-in's reports of MSFT (its research and price reports), not its news
        screen.await(ContractDetailsActivity2.class, 10000);
        screen.tap("cd_reports_tab");
        ListView reports = (ListView) details.findViewById(R.id.reports_list);
        until(screen, () -> reports.getCount() == 2);
        assertEquals("MSFT research report: MICROSOFT CORP", reports.getItemAtPosition(0).toString());
        // a report opened: the news details show its text
        reports.performItemClick(reports.getChildAt(0), 0, 0);
        WebView report = (WebView) screen.await(NewsDetailsActivity.class, 10000).findViewById(R.id.news_web_view);
        until(screen, () -> shadowOf(report).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>Makes software, cloud services and devices.</p>", shadowOf(report).getLastLoadDataWithBaseURL().data);
        screen.back();
        screen.await(ContractDetailsActivity2.class, 10000);

        // the Performance Details section: its page tells MSFT's return over its bars; the IBot section opens IBot
        screen.tap(details.getString(R.string.PERFORMANCE_DETAILS));
        WebView page = screen.webApp("performance.html");
        until(screen, () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"return\":\"0.70\""));
        screen.tap(details.getString(R.string.IBOT));
        screen.tap("askIBotLink");
        assertEquals(screen.show(), IBBotActivity.class, screen.await(IBBotActivity.class, 10000).getClass());
        screen.back();

        // the device's screen off and on again, then 5 MSFT more bought: the Related Positions row shows 15
        details.getSubscription().onScreenStateChanged(true);
        details.getSubscription().onScreenStateChanged(false);
        Control.getInstance().send(PlaceOrderRequest.create(null, "272093@NASDAQ", "USD", "U1000007", 5.0, "DAY", "MKT", null, null), null);
        until(screen, () -> screen.show().contains("MICROSOFT CORP  15"));

        // an order from the details: its limit price's wheel editor shows the contract's bid and ask
        screen.tap("btn_buy");
        screen.await(OrderEditActivity.class, 10000);
        screen.tap("LimitPriceEditor");
        Activity wheel = screen.await(PriceWheelEditorActivity.class, 10000);
        assertEquals(screen.show(), PriceWheelEditorActivity.class, wheel.getClass());
        until(screen, () -> ((TextView) wheel.findViewById(R.id.bid_price_big)).getText().length() > 0
                && ((TextView) wheel.findViewById(R.id.ask_price_big)).getText().length() > 0);

        // a zero price: the price's drop-down wheel starts at the contract's ask (about 400), not at 0
        screen.back();
        screen.type("EditLimitPrice", "0");
        screen.enter("EditLimitPrice");
        screen.tap("LimitPriceDropDown");
        until(screen, () -> screen.show().contains("price_text_view: 4"));

        // a combo's details: the Legs section lists its legs, its details button opens their quotes
        screen.back();
        screen.back();
        ContractSelectedParcelable combo = new ContractSelectedParcelable("SPY", "BAG", "SMART", null, "SPY", null, "SPY", null,
                "756733@SMART;BAG;SMART;700101@CBOE/+1,700102@CBOE/-1");
        Activity top = screen.activity();
        top.startActivity(new Intent(top, ContractDetailsActivity2.class).putExtra("atws.contractdetails.data", combo));
        until(screen, () -> screen.activity() != details && screen.show().contains("cd_symbol: SPY"));
        screen.tap(details.getString(R.string.LEGS));
        until(screen, () -> screen.show().contains("legs_sum: 2") && screen.show().contains("SELL\n  1\n  SPY\n  202606C510"));
        String legs = screen.show();
        assertTrue(legs, legs.contains("BUY\n  1\n  SPY\n  202606C500\n  SELL"));
        screen.tap("legs_details_button");
        Activity quotes = screen.await(ComboLegsQuotesActivity.class, 10000);
        assertEquals(2, quotes.getIntent().getStringArrayListExtra("atws.combo.contractdetails.legs.conids").size());

        // the combo position's close side sheet: closing the calls opens the order screen selling the calls' legs, once
        screen.back();
        screen.tap("btn_close_side");
        screen.tap(details.getString(R.string.CD_CLOSE_CALLS));
        screen.await(OrderEditActivity.class, 10000);
        String order = screen.show();
        assertTrue(order, order.contains("Sell Order") && order.contains("[TextViewQTYValue: 1]") && order.contains("SELL\n  1\n  700101@CBOE\n  BUY\n  1\n  700102@CBOE"));
    }

    @Test
    public void optionsHaveGreeksStocksNone() {
        assertTrue(ContractDetailsActivity2.hasGreeks("OPT"));
        assertFalse(ContractDetailsActivity2.hasGreeks("STK"));
    }

    /** Lets the app work until the condition holds (at most 20 s). */
    private static void until(Screen screen, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(screen.show(), done.getAsBoolean());
    }
}
