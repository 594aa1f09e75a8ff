package atws.activity.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import account2.ContractRecord;
import account2.Control;

import atws.activity.account.AccountActivity;
import atws.activity.closeallpositions.CloseAllPositionsActivity;
import atws.activity.config.ConfigurationActivity;
import atws.activity.exercise.OptionExerciseActivity;
import atws.activity.exercise.OptionExerciseListActivity;
import atws.activity.orders.OrderEditActivity;
import atws.activity.partitions.PartitionedPortfolioActivity;
import atws.activity.columnchooser.WebAppColumnsChooserActivity;
import atws.activity.contractdetails.ContractDetailsActivity;
import atws.activity.selectcontract.QueryContractActivity;
import atws.activity.trades.TradingSettingsActivity;
import atws.activity.webdrv.WebDrivenWebAppProcessor;
import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;
import atws.shared.activity.partitions.PartitionRow;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

import data.model.rows.PositionRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import orders.request.PlaceOrderRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The portfolio after a login on the stand-in, holding the positions of three filled orders (two stocks, an
 * option): the partitioned portfolio's rows, the option exercise list's and the option's exercise on its page; the
 * plain one's rows, the account header and its toggle, the sort and columns of the page menu, the symbol filter;
 * then close all positions (a bad limit price refused, the positions closed at a limit price, the orders'
 * confirmation); the trading settings' default quantity, which the order screen then starts from.
 * User erin may close all and has partitions and trading settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class PortfolioActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    private static List<String> rows(Screen screen) throws Exception {
        screen.settle(1000);
        List<String> labels = new ArrayList<>();
        for (Object row : ((PortfolioActivityBase<?>) screen.activity()).getTableFragment().getRows()) {
            labels.add(((PositionRow) row).getLabel());
        }
        return labels;
    }

    /** The preference list (the settings screen's recycler). */
    private static RecyclerView preferences(android.view.View v) {
        RecyclerView found = v instanceof RecyclerView ? (RecyclerView) v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = preferences(((ViewGroup) v).getChildAt(i));
        }
        return found;
    }

    /** Lets the app work until the condition holds (at most 20 s). */
    private static void until(Screen screen, java.util.function.BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(screen.show(), done.getAsBoolean());
    }

    /** Selects the drawer's item of that title (in its groups), as a tap on it does. */
    private static void drawerItem(Screen screen, String title) throws Exception {
        Menu menu = ((NavigationView) screen.activity().findViewById(R.id.nav_menu_nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Menu group = menu.getItem(i).hasSubMenu() ? menu.getItem(i).getSubMenu() : menu;
            for (int j = 0; j < group.size(); j++) {
                if (title.equals(String.valueOf(group.getItem(j).getTitle()))) {
                    menu.performIdentifierAction(group.getItem(j).getItemId(), 0);
                }
            }
        }
    }

        /** Opens the page menu (the three dots) and taps its item. */
    private static void menu(Screen screen, String item) throws Exception {
        screen.tap("toolbar_menu");
        assertEquals(82L, (long) shadowOf(screen.activity()).getLastShownDialogId());
        screen.dialog(82);
        screen.tap(item);
    }

    @Test
    public void positionsSortedFilteredAndClosed() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("erin", "erin-pass-5");
        Control.getInstance().send(PlaceOrderRequest.create(null, "265598@NASDAQ", "USD", "U1000005", 10.0, "DAY", "MKT", null, null), null);
        Control.getInstance().send(PlaceOrderRequest.create(null, "8314@NYSE", "USD", "U1000005", 20.0, "DAY", "MKT", null, null), null);
        Control.getInstance().send(PlaceOrderRequest.create(null, "700101@CBOE", "USD", "U1000005", 1.0, "DAY", "MKT", null, null), null);
        screen.settle(2000);
        // the drawer's Account: the account's net liquidation, its cash (erin's 100000, the fills paid from it) and its
        // positions' market value, that is the cash it started with and the positions' unrealized P&L
        drawerItem(screen, "Account");
        screen.await(AccountActivity.class, 10000);
        until(screen, () -> screen.show().contains("unrealized_pnl: "));
        assertEquals(screen.show(), 100000 + Double.parseDouble(((TextView) screen.view("unrealized_pnl")).getText().toString()),
                Double.parseDouble(((TextView) screen.view("net_liquidation")).getText().toString()), 0.011);
        screen.back();
        screen.await(atws.activity.quotes.QuotesActivity.class, 10000);
        // erin's session allows partitions: the drawer's Portfolio is the partitioned portfolio, the positions held in the
        // stand-in's partitions (partitions.csv) in their sections with each partition's share, a tap closes a section
        drawerItem(screen, "Portfolio");
        PartitionedPortfolioActivity partitioned = (PartitionedPortfolioActivity) screen.await(PartitionedPortfolioActivity.class, 10000);
        assertEquals(Arrays.asList("pie", "SPY", "Long term", "AAPL", "IBM", "Trading", "AAPL"), rows(screen));
        assertEquals(4, ((PartitionRow) ((PortfolioActivityBase<?>) partitioned).getTableFragment().getRows().get(6)).getContract().getPositionCount());
        // first the partitions' pie: its legend, each partition's share of their market value
        assertTrue(screen.show(), screen.show().matches("(?s).*percentage: \\d+%\n  legendCaption: Long term\n  percentage: \\d+%\n  legendCaption: Trading\n.*"));
        screen.tap("Long term");
        assertEquals(Arrays.asList("pie", "SPY", "Long term", "Trading", "AAPL"), rows(screen));
        screen.back();
        // the contract details' partitions panel lists the position's partitions
        screen.activity().startActivity(new Intent(screen.activity(), ContractDetailsActivity.class).putExtra("atws.contractdetails.data",
                new ContractSelectedParcelable("AAPL", "STK", "NASDAQ", null, "APPLE INC", null, "AAPL", null, "265598@NASDAQ")));
        screen.await(ContractDetailsActivity.class, 10000);
        until(screen, () -> screen.show().contains("partition_name: Long term") && screen.show().contains("partition_name: Trading"));
        // its Position section starts open, its rows shown
        assertTrue(screen.show(), screen.activity().findViewById(R.id.position_section_wrapper).isShown());
        // the position's daily P&L: its 10 shares times the last price's change from the close
        ContractRecord aapl = Control.getInstance().findContract("265598@NASDAQ");
        until(screen, () -> aapl.getDailyPnl() != null && Math.abs(Double.parseDouble(aapl.getDailyPnl())
                - 10 * (Double.parseDouble(aapl.getLastPrice()) - Double.parseDouble(aapl.getClosePrice()))) < 0.001);
        // its Market Value is drawn in the theme's opaque colour
        TextView marketValue = (TextView) ((ViewGroup) screen.view("Market Value").getParent()).findViewById(R.id.value);
        assertEquals(screen.show(), 0xFF, android.graphics.Color.alpha(marketValue.getCurrentTextColor()));
        screen.back();
        // the drawer's option exercise lists the option position only (its expiry, strike, right and position); a tap
        // opens the exercise page of the account's options, whose exercise of 1 turns the option into 100 SPY shares
        drawerItem(screen, "Option Exercise");
        screen.await(OptionExerciseListActivity.class, 10000);
        assertEquals(Arrays.asList("SPY"), rows(screen));
        assertTrue(screen.show(), screen.show().contains("ADD_INFO: 202606 500 CALL, Position 1"));
        screen.tap("SPY");
        screen.await(OptionExerciseActivity.class, 10000);
        WebView exercise = screen.webApp("desktop.html");
        until(screen, () -> String.valueOf(shadowOf(exercise).getLastEvaluatedJavascript()).contains("{\"conidEx\":\"700101@CBOE\",\"description\":\"SPY 202606 500 CALL\",\"position\":\"1\"}"));
        ((WebDrivenWebAppProcessor) shadowOf(exercise).getJavascriptInterface("native"))
                .sendToNativeApp("{\"action\":\"user_input\",\"data\":{\"action\":\"exercise\",\"conidEx\":\"700101@CBOE\",\"quantity\":1}}");
        until(screen, () -> String.valueOf(shadowOf(exercise).getLastEvaluatedJavascript()).contains("\"options\":[],\"done\":\"Exercised 1 SPY 202606 500 CALL\""));
        screen.back();
        assertEquals(Arrays.asList(), rows(screen));
        screen.back();
        screen.activity().startActivity(new Intent(screen.activity(), PortfolioActivity.class));
        PortfolioActivity portfolio = (PortfolioActivity) screen.await(PortfolioActivity.class, 10000);
        assertEquals(Arrays.asList("AAPL", "IBM", "SPY"), rows(screen));
        assertTrue(screen.show(), screen.show().contains("U1000005"));

        menu(screen, "Show Account Data");
        assertFalse(portfolio.findViewById(R.id.account_selector_container).isShown());
        menu(screen, "Show Account Data");
        assertTrue(portfolio.findViewById(R.id.account_selector_container).isShown());

        menu(screen, "Sorting: Symbol");
        screen.tap("Market Value");
        // SPY: the 100 shares of the exercised call
        assertEquals(Arrays.asList("SPY", "IBM", "AAPL"), rows(screen));

        // the columns: the column chooser (a web app) of the portfolio's layout
        menu(screen, "Columns");
        assertTrue(screen.activity() instanceof WebAppColumnsChooserActivity);
        screen.back();
        screen.await(PortfolioActivity.class, 10000);

        screen.tap("tws_toolbar_search");
        screen.await(QueryContractActivity.class, 5000);
        screen.type("query_text", "AAPL");
        ((EditText) screen.view("query_text")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        screen.await(PortfolioActivity.class, 5000);
        assertEquals(Arrays.asList("AAPL"), rows(screen));

        // the page menu's item is enabled only for an account with an active allocation, which no message carries
        screen.activity().startActivity(new Intent(screen.activity(), CloseAllPositionsActivity.class));
        CloseAllPositionsActivity close = (CloseAllPositionsActivity) screen.await(CloseAllPositionsActivity.class, 5000);
        EditText price = (EditText) ((ViewGroup) close.findViewById(R.id.cap_content)).getChildAt(1).findViewById(R.id.cap_value);
        price.setText("-1");
        screen.tap("cap_confirm");
        assertEquals("Select a valid limit price", ShadowToast.getTextOfLatestToast());
        price.setText("1");
        screen.tap("cap_confirm");
        assertEquals(110L, (long) shadowOf(close).getLastShownDialogId());
        screen.dialog(110);
        screen.tap("OK");
        screen.await(PortfolioActivity.class, 5000);
        assertEquals(Arrays.asList(), rows(screen));

        // Configuration's trading settings: its page shows the account's order presets, the default quantity saved
        // there is the one the order screen starts from
        screen.activity().startActivity(new Intent(screen.activity(), ConfigurationActivity.class));
        screen.await(ConfigurationActivity.class, 10000);
        RecyclerView list = preferences(screen.activity().getWindow().getDecorView());
        list.scrollToPosition(((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("TRADING_SETTINGS"));
        screen.tap("Trading settings");
        assertTrue(screen.show(), screen.await(TradingSettingsActivity.class, 10000) instanceof TradingSettingsActivity);
        WebView page = screen.webApp("settings.html");
        until(screen, () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"SIZE\":100"));
        // what the page's Save sends
        ((WebDrivenWebAppProcessor) shadowOf(page).getJavascriptInterface("native"))
                .sendToNativeApp("{\"action\":\"user_input\",\"data\":{\"SIZE\":300}}");
        until(screen, () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"SIZE\":300"));
        screen.activity().startActivity(new Intent(screen.activity(), OrderEditActivity.class).putExtra("atws.contractdetails.data",
                new ContractSelectedParcelable("IBM", "STK", "NYSE", null, "INTL BUSINESS MACHINES CORP", null, "IBM", null, "8314@NYSE"))
                .putExtra("atws.act.contractdetails.orderSide", 'B'));
        screen.await(OrderEditActivity.class, 10000);
        until(screen, () -> screen.show().contains("[TextViewQTYValue: 300]"));
        // the closed IBM position's record reads zero
        until(screen, () -> "0".equals(Control.getInstance().findContract("8314@NYSE").getPosition()));
    }
}
