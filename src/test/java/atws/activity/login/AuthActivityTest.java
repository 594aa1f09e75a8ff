package atws.activity.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account2.Control;
import atws.activity.image.WelcomeActivity;
import atws.activity.quotes.QuotesActivity;
import atws.app.AppInstance;
import atws.app.DeviceApp;
import atws.app.Screen;
import stub.server.TradingServer;

/**
 * The second factor: a user whose login on the trading stand-in asks for a security code gets the auth screen with
 * the server's challenge; the code the server sent, typed and submitted, completes the login to the watchlists; after
 * a log out, the next login asks again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class AuthActivityTest {
    private final Screen m_screen = new Screen();
    private TradingServer m_server;

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void securityCodeCompletesTheLogin() throws Exception {
        m_server = m_screen.serve();
        Screen screen = m_screen;
        screen.launch();
        screen.await(WelcomeActivity.class, 30000);
        screen.tap("tradeButton");
        screen.await(LoginActivity.class, 10000);
        screen.type("edit_username", "dave");
        screen.type("edit_password", "dave-pass-4");
        screen.tap("log_in_btn_id");

        assertTrue(screen.show(), screen.await(AuthActivity.class, 30000) instanceof AuthActivity);
        assertTrue(screen.show(), screen.show().matches("(?s).*text_challenge: Challenge: \\d{8}.*"));
        assertFalse(Control.getInstance().isLoggedIn());
        // Cancel ends the pending login: the form, with no alert, and Log in asks the second factor again
        screen.tap("button_cancel");
        screen.await(LoginActivity.class, 10000);
        assertTrue(screen.show(), screen.show().contains("log_in_btn_id: Log in"));
        screen.tap("log_in_btn_id");
        assertTrue(screen.show(), screen.await(AuthActivity.class, 30000) instanceof AuthActivity);
        screen.type("edit_auth_code", m_server.sentCode("dave"));
        screen.tap("button_submit");
        assertTrue(screen.show(), screen.await(QuotesActivity.class, 30000) instanceof QuotesActivity);
        assertTrue(Control.getInstance().isLoggedIn());

        // the drawer's Log out (its button's call), then a second login in the same run: its second factor asks again
        AppInstance.getInstance().getLoginController().logout();
        screen.await(LoginActivity.class, 10000);
        // a login of this device is kept: the form offers Remember me, and ticked it brings the user name back
        screen.tap("remeber_me_check_box");
        screen.type("edit_username", "dave");
        screen.type("edit_password", "dave-pass-4");
        screen.tap("log_in_btn_id");
        assertTrue(screen.show(), screen.await(AuthActivity.class, 30000) instanceof AuthActivity);
        screen.type("edit_auth_code", m_server.sentCode("dave"));
        screen.tap("button_submit");
        screen.await(QuotesActivity.class, 30000);
        AppInstance.getInstance().getLoginController().logout();
        screen.await(LoginActivity.class, 10000);
        assertTrue(screen.show(), screen.show().contains("[edit_username: dave]"));
    }
}
