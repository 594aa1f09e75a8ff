package atws.activity.news;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import account2.Control;

import atws.app.DeviceApp;
import atws.app.Screen;

import com.connection.connect.ConnectionAddress;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.TradingServer;

/**
 * The news list after a login on the stand-in trading server: the stand-in's items are listed, a tap opens one in
 * the details screen, next goes on to the following item and previous back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class NewsListActivityTest {
    private TradingServer m_server;

    @After
    public void stop() throws Exception {
        Control.getInstance().disconnect("test ended", false);
        System.clearProperty(ConnectionAddress.SETTING);
        m_server.close();
    }

    @Test
    public void listOpensDetailsAndNext() throws Exception {
        Control.getInstance().getReadOnlyState().resetFeatures();
        m_server = new TradingServer(new File("stubs/data"), 0);
        m_server.start();
        System.setProperty(ConnectionAddress.SETTING, "localhost:" + m_server.getPort());
        Screen screen = new Screen();
        screen.logIn("alice", "alice-pass-1");

        Activity top = screen.activity();
        top.startActivity(new Intent(top, NewsListActivity.class));
        NewsListActivity list = (NewsListActivity) screen.await(NewsListActivity.class, 10000);
        ListView rows = list.getListView();
        for (long end = System.currentTimeMillis() + 10000; rows.getCount() < 2 && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        String second = rows.getItemAtPosition(1).toString();
        assertTrue(screen.show(), screen.show().contains(second));

        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        screen.await(NewsDetailsActivity.class, 10000);
        assertTrue(screen.show(), screen.show().contains("tws_toolbar_title: " + rows.getItemAtPosition(0)));
        screen.tap("next_news_Button");
        assertTrue(screen.show(), screen.show().contains("tws_toolbar_title: " + second));
        screen.tap("prev_news_Button");
        assertTrue(screen.show(), screen.show().contains("tws_toolbar_title: " + rows.getItemAtPosition(0)));
    }
}
