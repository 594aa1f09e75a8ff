package atws.activity.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import account2.Control;

import atws.activity.links.AboutLinksActivity;
import atws.activity.login.FullAccessLoginActivity;
import atws.activity.quotes.QuotesActivity;
import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;

/**
 * Help links: the drawer of fay's broker session lists its links, a tapped one opens its address.
 * Read-write: her read-only session switches to full access through the drawer's full-access login.
 * Rating: the drawer of a read-only session offers the Feedback section; its "Do you like ..." item opens the rating
 * screen, whose Rate button opens the app's page in the app market.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class RatingActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    /** Selects the drawer's item whose title starts so (in its groups), as a tap on it does. */
    private static void drawerItem(Screen screen, String title) throws Exception {
        Menu menu = ((NavigationView) screen.activity().findViewById(R.id.nav_menu_nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Menu group = menu.getItem(i).hasSubMenu() ? menu.getItem(i).getSubMenu() : menu;
            for (int j = 0; j < group.size(); j++) {
                if (String.valueOf(group.getItem(j).getTitle()).startsWith(title)) {
                    menu.performIdentifierAction(group.getItem(j).getItemId(), 0);
                }
            }
        }
        screen.settle(3000);
    }

    @Test
    public void feedbackOpensRatingAndRateOpensTheMarket() throws Exception {
        stub.server.TradingServer server = m_screen.serve();
        Screen screen = m_screen;
        screen.launch();
        screen.await(atws.activity.image.WelcomeActivity.class, 30000);
        screen.tap("tradeButton");
        screen.await(atws.activity.login.LoginActivity.class, 10000);
        screen.type("edit_username", "fay");
        screen.type("edit_password", "fay-pass-6");
        screen.tap("log_in_btn_id");
        screen.await(atws.activity.login.AuthActivity.class, 30000);
        // her second factor's read-only button: the session is read-only
        screen.tap("auth_read_only_submit");
        screen.await(QuotesActivity.class, 30000);
        assertTrue(Control.getInstance().getReadOnlyState().isReadOnly());

        // her broker's session: the drawer's Help lists the broker's links; a tapped link opens its address
        drawerItem(screen, "Help");
        assertTrue(screen.show(), screen.await(AboutLinksActivity.class, 10000) instanceof AboutLinksActivity);
        android.widget.ListView links = (android.widget.ListView) screen.view("links_list");
        assertTrue(screen.show(), screen.show().contains("Help center"));
        links.performItemClick(null, 0, 0);
        assertEquals("https://broker.example/help", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        screen.back();
        screen.await(QuotesActivity.class, 10000);

        drawerItem(screen, "Feedback");
        drawerItem(screen, "Do you like");
        assertTrue(screen.show(), screen.await(RatingActivity.class, 10000) instanceof RatingActivity);
        assertTrue(screen.show(), screen.show().contains("Please rate"));
        screen.view("ratingButton").performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), market.getDataString());

        // the drawer's read-only button opens the full-access login; its login closes it, the session has full access
        screen.back();
        screen.await(QuotesActivity.class, 10000);
        android.view.View readOnly = screen.activity().findViewById(R.id.read_only_button);
        assertEquals(android.view.View.VISIBLE, readOnly.getVisibility());
        readOnly.performClick();
        screen.await(FullAccessLoginActivity.class, 10000);
        screen.type("edit_password", "fay-pass-6");
        screen.tap("log_in_btn_id");
        screen.await(atws.activity.login.AuthActivity.class, 30000);
        screen.type("edit_auth_code", server.sentCode("fay"));
        screen.tap("button_submit");
        for (long end = System.currentTimeMillis() + 30000; !screen.show().contains("now has full access") && System.currentTimeMillis() < end; ) {
            screen.settle(500);
        }
        assertTrue(screen.show(), screen.show().contains("now has full access"));
        assertFalse(screen.activity() instanceof FullAccessLoginActivity);
        assertFalse(Control.getInstance().getReadOnlyState().isReadOnly());

        // after a logout her ordinary login (her code) brings no full-access notice: the last session's listener is gone
        screen.tap("OK");
        atws.app.AppInstance.getInstance().getLoginController().logout();
        screen.await(atws.activity.login.LoginActivity.class, 10000);
        screen.type("edit_username", "fay");
        screen.type("edit_password", "fay-pass-6");
        screen.tap("log_in_btn_id");
        screen.await(atws.activity.login.AuthActivity.class, 30000);
        screen.type("edit_auth_code", server.sentCode("fay"));
        screen.tap("button_submit");
        screen.await(QuotesActivity.class, 30000);
        screen.settle(3000);
        assertFalse(screen.show(), screen.show().contains("now has full access"));
    }
}
