package atws.activity.news;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import atws.app.DeviceApp;
import atws.app.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The news list after a login on the stand-in trading server: the stand-in's items are listed, a tap opens one in
 * the details screen, next goes on to the following item and previous back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class NewsListActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    @Test
    public void listOpensDetailsAndNext() throws Exception {
        m_screen.serve();
        Screen screen = m_screen;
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
