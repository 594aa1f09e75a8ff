package atws.activity.contractdetails;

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

import atws.app.DeviceApp;
import atws.app.ManagedDialogs;
import atws.app.R;
import atws.app.Screen;
import atws.activity.news.NewsDetailsActivity;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

import messages.fix.FixTags;

import orders.request.PlaceOrderRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The first-commit contract details screen, opened after a login on the stand-in trading server: the contract's price
 * comes from its market data, its orders section lists a working order of it, buy opens the order screen for it, the
 * news list (user nora may read news) lists the stand-in's news of the contract and a tap opens one; a tap on the
 * price shows its BBO exchanges by name (a managed dialog as the platform shows it); the research tab (nora may read
 * research) shows the contract's research; after a fill, the position header's P&L is the position's daily P&L.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class, shadows = ManagedDialogs.class)
public class ContractDetailsActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void priceFillsAndBuyOpensTheOrderScreen() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("nora", "nora-pass-7");
        PlaceOrderRequest working = PlaceOrderRequest.create(null, "8314@NYSE", "USD", "U1000007", 3.0, "DAY", "LMT", null, null);
        working.add(FixTags.LIMIT_PRICE.create(1.0));
        Control.getInstance().send(working, null);

        ContractSelectedParcelable ibm = new ContractSelectedParcelable("IBM", "STK", "NYSE", null,
                "INTL BUSINESS MACHINES CORP", null, "IBM", null, "8314@NYSE");
        Activity top = screen.activity();
        top.startActivity(new Intent(top, ContractDetailsActivity.class).putExtra("atws.contractdetails.data", ibm));
        final ContractDetailsActivity details = (ContractDetailsActivity) screen.await(ContractDetailsActivity.class, 10000);
        screen.tap("Got it"); // the drawer's first-use hint (a managed dialog)
        final TextView last = (TextView) details.findViewById(R.id.price_panel_last);
        for (long end = System.currentTimeMillis() + 10000; last.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(last.getText().toString(), Double.parseDouble(last.getText().toString()) > 0);
        final ListView orders = details.getListView();
        for (long end = System.currentTimeMillis() + 10000; orders.getCount() == 0 && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        // the contract's orders section lists the working order
        assertTrue(screen.show(), screen.show().contains("text_description: BUY 3 IBM LMT 1.0"));
        // a stock that can be traded now: its book trader, no exercise
        assertTrue(details.findViewById(R.id.btn_book_trader).isShown());
        assertFalse(details.findViewById(R.id.btn_exercise_option).isShown());

        details.findViewById(R.id.btn_buy).performClick();
        Intent order = shadowOf(details).getNextStartedActivity();
        assertEquals('B', order.getCharExtra("atws.act.contractdetails.orderSide", '?'));
        // two more working orders placed on the order screen: back on the details, the list shows each of its orders
        for (String price : new String[] {"2", "3"}) {
            details.startActivity(order);
            screen.await(atws.activity.orders.OrderEditActivity.class, 10000);
            screen.settle(2000);
            screen.type("EditLimitPrice", price);
            screen.enter("EditLimitPrice");
            screen.slide("SliderTransmit");
            if ("2".equals(price)) {
                screen.tap("No"); // the first order asks for a fill alert
            }
            screen.back();
            screen.await(ContractDetailsActivity.class, 10000);
        }
        for (long end = System.currentTimeMillis() + 10000; !screen.show().contains("LMT 3.0") && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(screen.show(), screen.show().matches("(?s).*BUY 3 IBM LMT 1.0.*BUY \\d+ IBM LMT 2.0.*BUY \\d+ IBM LMT 3.0.*"));

        final ListView news = (ListView) details.findViewById(R.id.news_list);
        for (long end = System.currentTimeMillis() + 10000; news.getCount() == 0 && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        String headline = news.getItemAtPosition(0).toString();
        assertTrue(headline, headline.startsWith("IBM ") && screen.show().contains(headline));
        news.performItemClick(news.getChildAt(0), 0, 0);
        screen.await(NewsDetailsActivity.class, 10000);
        assertTrue(screen.show(), screen.show().contains("tws_toolbar_title: " + headline));
    }

    /** Logs nora in and opens the details of a stock, until its price came. */
    private ContractDetailsActivity open(String symbol, String exchange, String description, String conidEx) throws Exception {
        m_screen.serve();
        m_screen.logIn("nora", "nora-pass-7");
        ContractSelectedParcelable stock = new ContractSelectedParcelable(symbol, "STK", exchange, null, description, null, symbol, null, conidEx);
        Activity top = m_screen.activity();
        top.startActivity(new Intent(top, ContractDetailsActivity.class).putExtra("atws.contractdetails.data", stock));
        ContractDetailsActivity details = (ContractDetailsActivity) m_screen.await(ContractDetailsActivity.class, 10000);
        m_screen.tap("Got it"); // the drawer's first-use hint (a managed dialog)
        TextView last = (TextView) details.findViewById(R.id.price_panel_last);
        for (long end = System.currentTimeMillis() + 10000; last.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            m_screen.settle(300);
        }
        return details;
    }

    @Test
    public void priceShowsItsExchangesByName() throws Exception {
        open("IBM", "NYSE", "INTL BUSINESS MACHINES CORP", "8314@NYSE");
        m_screen.tap("price_panel_last");
        assertTrue(m_screen.show(), m_screen.show().contains("bbo_exchanges_text: New York Stock Exchange(NYSE)"));
    }

    @Test
    public void researchTabShowsTheContractsResearch() throws Exception {
        ContractDetailsActivity details = open("AAPL", "NASDAQ", "APPLE INC", "265598@NASDAQ");
        m_screen.tap(details.getString(R.string.RESEARCH_));
        WebView page = (WebView) details.findViewById(R.id.research_view);
        for (long end = System.currentTimeMillis() + 10000; !research(page).contains("phones") && System.currentTimeMillis() < end; ) {
            m_screen.settle(300);
        }
        assertTrue(research(page), research(page).contains("<h3>APPLE INC</h3>"));
    }

    @Test
    public void positionHeaderShowsTheDailyPnl() throws Exception {
        ContractDetailsActivity details = open("IBM", "NYSE", "INTL BUSINESS MACHINES CORP", "8314@NYSE");
        // a fill: 10 IBM bought at the market
        Control.getInstance().send(PlaceOrderRequest.create(null, "8314@NYSE", "USD", "U1000007", 10.0, "DAY", "MKT", null, null), null);
        TextView daily = (TextView) details.findViewById(R.id.daily_pnl).findViewById(R.id.value);
        for (long end = System.currentTimeMillis() + 10000; daily.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            m_screen.settle(300);
        }
        // the header's P&L beside its label is the daily P&L of the position's section
        assertTrue(m_screen.show(), daily.getText().length() > 0);
        assertEquals(daily.getText().toString(), ((TextView) details.findViewById(R.id.pnl_value)).getText().toString());
    }

    private static String research(WebView page) {
        return shadowOf(page).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(page).getLastLoadDataWithBaseURL().data;
    }
}
