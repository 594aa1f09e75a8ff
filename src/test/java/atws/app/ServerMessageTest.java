package atws.app;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.TradingServer;

/**
 * A notification the trading server sends during the session shows in the app's message popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class ServerMessageTest {
    private final Screen m_screen = new Screen();
    private TradingServer m_server;

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void serverMessageShowsInPopup() throws Exception {
        m_server = m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");

        m_server.sendNotice("maint1", "Maintenance", "The system closes at 23:00 tonight.");
        for (long end = System.currentTimeMillis() + 30000; !screen.show().contains("23:00") && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(screen.show(), screen.show().contains("The system closes at 23:00 tonight."));
    }
}
