package atws.activity.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account2.Control;
import account2.LoginErrorCode;
import atws.activity.image.WelcomeActivity;
import atws.activity.quotes.QuotesActivity;
import atws.app.DeviceApp;
import atws.app.Screen;
import atws.shared.callback.LoginCallbackHolder;
import atws.shared.persistent.AppPersistentSettings;
import stub.server.TradingServer;

/**
 * The login's dialogs: the upgrade the server offers at login (remind later goes on to the watchlists), the
 * reconnect asked after a competing login ended the session (OK logs in again), and the SSL prompt after a
 * connection failure that needs it (yes keeps the choice and logs in again).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class LoginDialogsTest {
    private final Screen m_screen = new Screen();
    private TradingServer m_server;

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    private void awaitLogin(Screen screen, boolean loggedIn) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; Control.getInstance().isLoggedIn() != loggedIn && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        screen.settle(1000);
        assertTrue(screen.show(), Control.getInstance().isLoggedIn() == loggedIn);
    }

    @Test
    public void upgradeReconnectAndSslDialogs() throws Exception {
        m_server = m_screen.serve();
        m_server.offerUpgrade("n", "Version 2 is out", "http://localhost/upgrade");
        Screen screen = m_screen;
        screen.launch();
        screen.await(WelcomeActivity.class, 30000);
        screen.tap("tradeButton");
        screen.await(LoginActivity.class, 10000);
        screen.type("edit_username", "alice");
        screen.type("edit_password", "alice-pass-1");
        screen.tap("log_in_btn_id");
        for (long end = System.currentTimeMillis() + 30000; !screen.show().contains("Version 2 is out") && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(screen.show(), screen.show().contains("Upgrade"));
        screen.tap("Remind me later");
        assertTrue(screen.show(), screen.await(QuotesActivity.class, 30000) instanceof QuotesActivity);

        Control.getInstance().disconnect("logged in elsewhere", false);
        awaitLogin(screen, false);
        LoginCallbackHolder.getListener().onCompetitionCancelled("logged in elsewhere");
        screen.settle(2000);
        assertTrue(screen.show(), screen.show().contains("This user logged in elsewhere"));
        screen.tap("OK");
        awaitLogin(screen, true);

        LoginCallbackHolder.getListener().onConnectionError(LoginErrorCode.SSL_CONFIRM_REQUIRED);
        screen.settle(2000);
        assertTrue(screen.show(), screen.show().contains("Connect without SSL?"));
        screen.tap("Yes");
        assertTrue(AppPersistentSettings.instance.getBoolean("NON_SSL_ALLOWED", false));
        awaitLogin(screen, true);
    }
}
