package atws.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import atws.app.DeviceApp;
import atws.app.Screen;

/**
 * Welcome's "why us" opens About: its pages, with the next page from its options.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class AboutActivityTest {

    @Test
    public void welcomeOpensTheAboutPages() throws Exception {
        Screen screen = new Screen();
        screen.launch();
        screen.await(WelcomeActivity.class, 30000);
        screen.tap("whyIbButton");
        AboutActivity about = (AboutActivity) screen.await(AboutActivity.class, 10000);
        assertTrue(about.getPageCount() > 1);
        assertEquals(0, about.getCurrentPageNumber());
        about.getContexts().get(0).getAction().run();
        screen.settle(1000);
        assertEquals(1, about.getCurrentPageNumber());
    }
}
