package atws.activity.storage;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import atws.activity.config.ConfigurationActivity;
import atws.app.DeviceApp;
import atws.app.Screen;
import stub.server.CloudStore;

/**
 * The watchlists saved to the cloud storage the login gives (the trading stand-in's) from the sync screen, changed
 * there as another device would, and taken back in when the sync screen shows again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class WatchlistSyncActivityTest {
    private final Screen m_screen = new Screen();

    @After
    public void stop() throws Exception {
        System.clearProperty("atws.s3.endpoint");
        m_screen.close();
    }

    /** Configuration's "Import and sync watchlists" opens the sync screen. */
    private static void openSync(Screen screen) throws Exception {
        screen.activity().startActivity(new Intent(screen.activity(), ConfigurationActivity.class));
        screen.await(ConfigurationActivity.class, 10000);
        for (Fragment f : ((FragmentActivity) screen.activity()).getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragmentCompat) {
                ((PreferenceFragmentCompat) f).findPreference("WATCHLIST_IMPORT_AND_SYNC").performClick();
            }
        }
        screen.await(WatchlistSyncActivity.class, 10000);
    }

    private static boolean shows(Screen screen, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !screen.show().contains(text) && System.currentTimeMillis() < end; ) {
            screen.settle(300);
        }
        return screen.show().contains(text);
    }

    @Test
    public void exportChangeAndImport() throws Exception {
        CloudStore cloud = m_screen.serve().serveCloud();
        System.setProperty("atws.s3.endpoint", "http://localhost:" + cloud.getPort());
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");
        openSync(screen);
        screen.tap("Sync now");
        assertTrue(screen.show(), shows(screen, "The watchlists are saved to the cloud."));
        String saved = new String(cloud.get("phone.wlist"), UTF_8);
        assertTrue(saved, saved.contains("<WList name=\"Watchlist\"><row conidEx=\""));

        cloud.put("phone.wlist", saved.replace("name=\"Watchlist\"", "name=\"Synced\"").getBytes(UTF_8));
        screen.back();
        screen.back();
        openSync(screen);
        screen.back();
        // back on Configuration opens its drawer (its "Back key" setting): the watchlists are opened as the drawer does
        screen.activity().startActivity(new Intent(screen.activity(), atws.activity.quotes.QuotesActivity.class));
        assertTrue(screen.show(), shows(screen, "Synced"));
    }
}
