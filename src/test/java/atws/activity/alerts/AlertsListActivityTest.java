package atws.activity.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import alert.AlertMessage;

import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The alerts list after a login on the stand-in trading server: empty at first, it shows an alert saved on the
 * server (the subscribed list comes again), and a tap on the row opens that alert in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class AlertsListActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void listShowsSavedAlertAndOpensIt() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");

        Activity top = screen.activity();
        top.startActivity(new Intent(top, AlertsListActivity.class));
        AlertsListActivity list = (AlertsListActivity) screen.await(AlertsListActivity.class, 10000);
        screen.settle(2000);
        assertTrue(screen.show(), list.findViewById(android.R.id.empty).isShown());

        AlertMessage.send("s", new JSONObject().put("name", "IBM above 150"), new AlertMessage.Reply() {
            @Override
            public void onReply(JSONObject reply) {
            }

            @Override
            public void onError(String error) {
            }
        });
        ListView rows = (ListView) list.findViewById(R.id.alerts_list);
        for (long end = System.currentTimeMillis() + 10000; rows.getCount() == 0 && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        screen.settle(1000);
        assertTrue(screen.show(), screen.show().contains("IBM above 150"));

        screen.tap("IBM above 150");
        AlertEditActivity editor = (AlertEditActivity) screen.await(AlertEditActivity.class, 10000);
        assertEquals(1L, editor.getIntent().getLongExtra(AlertEditActivity.ALERT_ID, 0));
    }
}
