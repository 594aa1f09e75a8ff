package atws.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import account2.Control;
import atws.activity.ibkey.challenge.IbKeyHelpActivity;
import atws.activity.image.WelcomeActivity;
import atws.activity.links.WebViewActivity;
import atws.activity.login.LoginActivity;
import atws.activity.quotes.QuotesActivity;
import atws.shared.persistent.UserPersistentStorage;

import stub.server.TradingServer;

/**
 * The program's start as a user meets it: the launcher opens the splash, a first run goes on to Welcome (its page
 * menu, help and sign-up page), Trade to the login screen, and a login with user and password on the trading stand-in
 * lands on the watchlists: the session's default watchlist, the stand-in's stocks, shows as the page's rows, their
 * cells the stand-in's quotes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class AppStartTest {

    private final Screen m_screen = new Screen();

    @After
    public void tearDown() throws Exception {
        m_screen.close();
    }

    @Test
    public void firstRunWelcomesThenLogsInToTheWatchlists() throws Exception {
        TradingServer server = m_screen.serve();
        Screen screen = m_screen;
        screen.launch();

        assertTrue(screen.await(WelcomeActivity.class, 30000) instanceof WelcomeActivity);
        // Welcome: its paper account line shows once, formatted
        assertEquals(screen.show(), 1, screen.show().split("Get immediate access", -1).length - 1);
        // its three dots show the page menu (dialog 82)
        screen.tap("vertical_ellipsis_icon_id");
        assertEquals(82L, (long) shadowOf(screen.activity()).getLastShownDialogId());
        screen.dialog(82);
        assertTrue(screen.show(), screen.show().contains("Report a problem"));
        screen.back();
        // its Help opens the IB Key help, by the address the manifest joins to it
        screen.view("contact_us_button").performClick();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IbKeyHelpActivity.class.getName(), screen.activity().getPackageManager().resolveActivity(help, 0).activityInfo.name);
        // its Sign up opens the page of the SSO action that the trading stand-in answers
        screen.tap("signUpButton");
        screen.await(WebViewActivity.class, 10000);
        String page = shadowOf((WebView) screen.activity().findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://localhost:" + server.getPort() + "/sso/page?token="));
        screen.back();
        screen.tap("tradeButton");
        assertTrue(screen.await(LoginActivity.class, 10000) instanceof LoginActivity);

        screen.type("edit_username", "alice");
        screen.type("edit_password", "alice-pass-1");
        screen.tap("log_in_btn_id");
        assertTrue(screen.await(QuotesActivity.class, 30000) instanceof QuotesActivity);
        assertTrue(Control.getInstance().isLoggedIn());
        assertNotNull(UserPersistentStorage.getInstance());
        // the session's default watchlist (the stand-in's stocks) shows as the page's rows
        RecyclerView rows = rows(screen.activity().getWindow().getDecorView());
        for (long end = System.currentTimeMillis() + 10000; rows.getAdapter().getItemCount() < 6 && System.currentTimeMillis() < end; ) {
            screen.settle(500);
        }
        assertTrue(rows.getAdapter().getItemCount() >= 6);
        // a row's cells show the stand-in's quote: the contract's name, then its fields (bid size, bid, ask, ask size, last ...)
        ViewGroup cells = (ViewGroup) rows.getChildAt(0).findViewById(R.id.row_scrollable);
        for (long end = System.currentTimeMillis() + 10000; !text(cells, 5).matches("\\d+\\.\\d+") && System.currentTimeMillis() < end; ) {
            screen.settle(500);
        }
        assertEquals("AAPL", text(cells, 0));
        assertTrue(text(cells, 5).matches("\\d+\\.\\d+"));
    }

    private static String text(ViewGroup cells, int column) {
        return ((TextView) cells.getChildAt(column)).getText().toString();
    }

    private static RecyclerView rows(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = rows(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
