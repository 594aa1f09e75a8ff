package atws.activity.alerts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The alert editor after a login on the stand-in (alice's account may watch its margin): a new alert is named, gets
 * a margin cushion condition from the condition editor, and is saved; it joins the alerts list, opens in the editor
 * with its condition, and is deleted there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class AlertEditActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void alertWithConditionSavedAndDeleted() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");

        Activity top = screen.activity();
        top.startActivity(new Intent(top, AlertEditActivity.class));
        AlertEditActivity editor = (AlertEditActivity) screen.await(AlertEditActivity.class, 10000);
        screen.type("summary_value", "Cushion low");
        screen.tap("add_condition");
        screen.tap("Margin cushion %");
        screen.await(ConditionEditActivity.class, 10000);
        screen.tap("Save");
        assertTrue(screen.show(), screen.show().contains("text_view_condition: Margin cushion % <="));
        screen.tap("Save");
        assertTrue(screen.show(), editor.isFinishing() || editor.isDestroyed());

        top = screen.activity();
        top.startActivity(new Intent(top, AlertsListActivity.class));
        AlertsListActivity list = (AlertsListActivity) screen.await(AlertsListActivity.class, 10000);
        ListView rows = (ListView) list.findViewById(R.id.alerts_list);
        for (long end = System.currentTimeMillis() + 10000; rows.getCount() == 0 && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        screen.tap("Cushion low");
        editor = (AlertEditActivity) screen.await(AlertEditActivity.class, 10000);
        screen.settle(2000);
        assertTrue(screen.show(), screen.show().contains("text_view_condition: Margin cushion % <="));
        screen.tap("Delete");
        assertTrue(screen.show(), editor.isFinishing() || editor.isDestroyed());
        top = screen.activity();
        top.startActivity(new Intent(top, AlertsListActivity.class));
        list = (AlertsListActivity) screen.await(AlertsListActivity.class, 10000);
        screen.settle(2000);
        assertTrue(screen.show(), list.findViewById(android.R.id.empty).isShown());
    }
}
