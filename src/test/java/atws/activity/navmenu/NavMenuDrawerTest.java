package atws.activity.navmenu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import account2.Control;

import atws.activity.account.AccountActivity;
import atws.activity.alerts.AlertsListActivity;
import atws.activity.config.ConfigurationActivity;
import atws.activity.config.LoginOptionsActivity;
import atws.activity.exercise.OptionExerciseListActivity;
import atws.activity.ibkey.enableuser.IbKeyEnableUserActivity;
import atws.activity.links.LinksListActivity;
import atws.activity.links.WebViewActivity;
import atws.activity.liveorders.LiveOrdersActivity;
import atws.activity.login.LoginActivity;
import atws.activity.portfolio.PortfolioActivity;
import atws.activity.quotes.QuotesActivity;
import atws.activity.scanners.ScannersListActivity;
import atws.activity.selectcontract.QueryContractActivity;
import atws.activity.trades.TradesActivity;
import atws.app.DeviceApp;
import atws.app.Screen;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.TradingServer;

/**
 * The navigation drawer after a login on the stand-in trading server: opened from the watchlist, each page it
 * lists opens its screen (the settings show the session's server, also from the portfolio's P&L note; Research the
 * server's research links; Account Management the account management page); its Log out ends the session and shows the login screen, whose logo opens the login
 * options (its Report a problem saves the report), and from which another user logs in, whose features allow the
 * trading assistant: the drawer lists it. A tall screen, so the whole menu is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class, qualifiers = "h1400dp")
public class NavMenuDrawerTest {
    private final Screen m_screen = new Screen();
    private TradingServer m_server;

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void pagesOpenAndLogOut() throws Exception {
        m_server = m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");

        Object[][] pages = {{"Order Ticket", QueryContractActivity.class}, {"Order Wheel", QueryContractActivity.class},
            {"Portfolio", PortfolioActivity.class}, {"Account", AccountActivity.class}, {"Orders", LiveOrdersActivity.class},
            {"Trades", TradesActivity.class}, {"Account Management", WebViewActivity.class, "/sso/page"},
            {"Option Exercise", OptionExerciseListActivity.class}, {"Scanners", ScannersListActivity.class},
            {"Alerts", AlertsListActivity.class}, {"Research", LinksListActivity.class, "text1: Market commentary"},
            {"Register second factor", IbKeyEnableUserActivity.class},
            {"Configuration", ConfigurationActivity.class, "summary: localhost:" + m_server.getPort()}, {"Watchlists", QuotesActivity.class}};
        for (Object[] page : pages) {
            for (int i = 0; i < 4 && !(screen.activity() instanceof QuotesActivity); i++) {
                screen.back();
            }
            openDrawer(screen);
            tapItem(screen.view("nav_menu_nav_view"), (String) page[0]);
            screen.settle(3000);
            Class<? extends Activity> type = (Class<? extends Activity>) page[1];
            assertTrue(page[0] + ": " + screen.show(), type.isInstance(screen.await(type, 10000)));
            assertTrue(screen.show(), page.length < 3 || screen.show().contains((String) page[2]));
        }
        // the portfolio's P&L note opens the settings
        openDrawer(screen);
        tapItem(screen.view("nav_menu_nav_view"), "Portfolio");
        screen.await(PortfolioActivity.class, 10000);
        screen.tap("Change P&L settings");
        assertTrue(screen.show(), screen.await(ConfigurationActivity.class, 10000) instanceof ConfigurationActivity);
        screen.back();
        screen.back();

        openDrawer(screen);
        screen.tap("logout_btn");
        screen.await(LoginActivity.class, 20000);
        assertTrue(screen.show(), screen.activity() instanceof LoginActivity && screen.show().contains("log_in_btn_id"));
        assertFalse(Control.getInstance().isLoggedIn());
        // five taps on the logo open the login options
        for (int i = 0; i < 5; i++) {
            screen.view("largeIbLogo").performClick();
        }
        screen.await(LoginOptionsActivity.class, 10000);
        assertTrue(screen.show(), screen.show().contains("title: IB Key test mode"));
        // its Extended log box turns the debug log on (the session's extended logging follows it)
        screen.tap("Extended log");
        assertTrue(Control.isExtendedLogging());
        // its Report a problem saves the report in the app's downloads folder
        screen.tap("Report a problem");
        assertTrue(new File(screen.activity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.txt").isFile());
        screen.back();
        screen.await(LoginActivity.class, 10000);
        screen.type("edit_username", "mia");
        screen.type("edit_password", "mia-pass-8");
        screen.tap("log_in_btn_id");
        assertTrue(screen.show(), screen.await(QuotesActivity.class, 30000) instanceof QuotesActivity);
        openDrawer(screen);
        assertTrue(screen.show(), screen.show().contains("Trading Assistant"));
    }

    /** Taps the menu button; the drawer slides in as the window is drawn. */
    private static void openDrawer(Screen screen) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 1400, Bitmap.Config.ARGB_8888));
        for (int k = 0; k < 3 && !screen.show().contains("logout_btn"); k++) {
            screen.tap("tws_toolbar_navigation");
            for (int i = 0; i < 20; i++) {
                screen.activity().getWindow().getDecorView().draw(canvas);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            }
        }
    }

    /** Taps the drawer's entry of that title (a group's heading may have the same text). */
    private static boolean tapItem(View v, String title) {
        if (v instanceof CheckedTextView && title.contentEquals(((CheckedTextView) v).getText())) {
            while (!v.isClickable()) {
                v = (View) v.getParent();
            }
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tapItem(((ViewGroup) v).getChildAt(i), title)) {
                return true;
            }
        }
        return false;
    }
}
