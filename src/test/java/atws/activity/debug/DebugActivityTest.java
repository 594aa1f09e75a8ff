package atws.activity.debug;

import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;
import atws.app.TwsPlatform;
import atws.shared.persistent.AppPersistentSettings;

/**
 * The debug screens of a debug build with its debug menu on: five taps on the drawer's header open the debug
 * screen, whose ping page pings the trading stand-in and shows the round trips (on when the device's screen turns
 * on), and whose key store page makes a
 * key and encrypts and decrypts a text with it; the drawer's Test and Test2 items open the test screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class DebugActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        m_screen.close();
    }

    private static void awaitText(Screen screen, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !screen.show().contains(text) && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        assertTrue(screen.show(), screen.show().contains(text));
    }

    private static NavigationView drawer(Screen screen) {
        return screen.activity().findViewById(R.id.nav_menu_nav_view);
    }

    /** Selects the drawer's item of that title (in its groups), as a tap on it does. */
    private static void drawerItem(Screen screen, String title) throws Exception {
        Menu menu = drawer(screen).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Menu group = menu.getItem(i).hasSubMenu() ? menu.getItem(i).getSubMenu() : menu;
            for (int j = 0; j < group.size(); j++) {
                if (title.equals(String.valueOf(group.getItem(j).getTitle()))) {
                    menu.performIdentifierAction(group.getItem(j).getItemId(), 0);
                }
            }
        }
        screen.settle(3000);
    }

    @Test
    public void pingKeyStoreAndTestScreens() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppPersistentSettings.instance.put("DEBUG_MENU", true);
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");

        View header = drawer(screen).getHeaderView(0).findViewById(R.id.header_right);
        for (int i = 0; i < 5; i++) {
            header.performClick();
        }
        DebugActivity debug = (DebugActivity) screen.await(DebugActivity.class, 10000);
        screen.type("ping_interval_text", "1");
        screen.tap("start");
        awaitText(screen, "Msg processed: 2");
        // the device's screen turning on leaves the pinging on
        TwsPlatform.getInstance().onScreenOn();
        awaitText(screen, "Msg processed: 4");
        screen.tap("stop");
        awaitText(screen, "Inactive");

        ((ViewPager) debug.findViewById(R.id.viewPager)).setCurrentItem(1);
        screen.settle(1000);
        screen.tap("btn_generate");
        awaitText(screen, "New key pair generated");
        screen.type("data_to_encrypt", "a secret");
        screen.tap("btn_encode");
        screen.tap("btn_decode");
        awaitText(screen, "decrypted to: \na secret");

        screen.back();
        drawerItem(screen, "Test");
        assertTrue(screen.show(), screen.await(TestActivity.class, 10000) instanceof TestActivity);
        assertTrue(screen.show(), screen.show().contains("auth2: "));
        screen.back();
        drawerItem(screen, "Test2");
        assertTrue(screen.show(), screen.await(TestActivity2.class, 10000) instanceof TestActivity2);
        assertTrue(screen.show(), screen.show().contains("contentTextView: "));
    }
}
