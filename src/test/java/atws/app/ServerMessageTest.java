package atws.app;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import atws.activity.fyi.NotificationActivity;
import atws.shared.raltara.ui.PushSubscriptionManager;
import com.raltara.service.PushMessage;
import stub.server.TradingServer;

/**
 * A notification the trading server sends during the session shows in the app's message popup; a pushed message
 * opens the notifications list.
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

        // no frame of the push channel carries a message (PushDispatcher): the test hands one to the push list
        screen.tap("Ok");
        PushSubscriptionManager.getInstance().addSubscription(PushMessage.create("Order filled", "AAPL 100 @ 180"));
        screen.await(NotificationActivity.class, 30000);
        assertTrue(screen.show(), screen.show().contains("tws_push_title: Order filled"));
        screen.tap("Order filled");
        assertTrue(screen.show(), screen.show().contains("AAPL 100 @ 180"));
    }
}
