package atws.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import atws.activity.fyi.FyiSettingsActivity;
import atws.activity.fyi.NotificationActivity;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.raltara.TwsPushService;
import stub.push.PushServer;
import stub.server.TradingServer;

/**
 * A notification the trading server sends during the session shows in the app's message popup; a pushed message
 * from the push stand-in opens the notifications list.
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

        // the push service the app's start asked for runs (as the device runs it) against the push stand-in
        screen.tap("Ok");
        PushServer push = new PushServer(0, 200, "stubs/data/gateway");
        new Thread(push).start();
        AppPersistentSettings.instance.setString("IB_PUSH_SERVER_HOST", "localhost:" + push.getPort());
        AppPersistentSettings.instance.setString("IB_PUSH_CLIENT_ID", "client1");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!start.getComponent().getClassName().equals(TwsPushService.class.getName())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        ServiceController<TwsPushService> service = Robolectric.buildService(TwsPushService.class, start).create().startCommand(0, 1);
        try {
            push.sendMessage("Order filled", "AAPL 100 @ 180");
            screen.await(NotificationActivity.class, 30000);
            assertTrue(screen.show(), screen.show().contains("tws_push_title: Order filled"));
            screen.tap("Order filled");
            assertTrue(screen.show(), screen.show().contains("AAPL 100 @ 180"));
            // left for the FYI settings and back again, the list still shows the message
            screen.tap("toolbar_menu");
            screen.dialog(82);
            screen.tap("Settings");
            screen.await(FyiSettingsActivity.class, 10000);
            screen.back();
            screen.await(NotificationActivity.class, 10000);
            assertTrue(screen.show(), screen.show().contains("tws_push_title: Order filled"));
        } finally {
            service.destroy();
            push.close();
        }
    }
}
