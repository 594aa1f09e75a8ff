package atws.shared.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import account2.TradingSessionTest;
import atws.shared.AppResources.IdRes;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.services.TestScreens;
import capability.CapabilityConfig;
import stub.server.TradingServer;
import utils.ObjectList;

/**
 * The settings helpers against the stand-in: the time zone selector lists the server's zones after the contract's
 * and the device's, checks the kept one and keeps and sends a pick; a capability change keeps the flag the server
 * confirms, and a refused change turns the flag back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsHelpersTest {

    private static CapabilityChangeRequest change(Activity screen, String pairs, AtomicInteger changes) {
        CapabilityChangeRequest request = new CapabilityChangeRequest(new CapabilityConfig(pairs), "test") {
            @Override
            protected Activity getActivity() {
                return screen;
            }

            @Override
            protected void onSettingsChanged() {
                changes.incrementAndGet();
            }
        };
        capability.CapabilityResult.send(new CapabilityConfig(pairs), request);
        return request;
    }

    @Test
    public void timezonePickAndCapabilityChange() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            TestScreens.startApp(screen.getApplication(), Activity.class);
            AppPersistentSettings.instance.setTimezone("Europe/London");
            StringBuilder subtitle = new StringBuilder();
            TimezoneSelectorDialog.RemoteTimezoneAdapter adapter = new TimezoneSelectorDialog.RemoteTimezoneAdapter(
                    new TimezoneSelectSettingsTag() {
                        @Override
                        public Context getContext() {
                            return screen;
                        }

                        @Override
                        public void setSubtitle(CharSequence text) {
                            subtitle.setLength(0);
                            subtitle.append(text);
                        }
                    });
            TimezoneSelectorDialog dialog = new TimezoneSelectorDialog(adapter, screen, android.R.string.untitled);
            dialog.show();
            adapter.handleMessage(new ObjectList(new Object[] {"America/New_York,Europe/London"}));
            ShadowLooper.idleMainLooper();
            ListView list = dialog.findViewById(IdRes.timezone_list);
            assertEquals(4, list.getAdapter().getCount());
            assertTrue(((CheckedTextView) adapter.getView(3, null, list)).isChecked());

            list.performItemClick(null, 2, 2);
            assertEquals("America/New_York", AppPersistentSettings.instance.getTimezone());
            assertEquals("America/New_York", subtitle.toString());
            assertTrue(((CheckedTextView) adapter.getView(2, null, list)).isChecked());

            AtomicInteger changes = new AtomicInteger();
            AppPersistentSettings.instance.setPfxo(false);
            change(screen, "pfxo=true", changes);
            TradingSessionTest.await(() -> { ShadowLooper.idleMainLooper(); return changes.get() == 1; });
            assertTrue(AppPersistentSettings.instance.isPfxoEnabled());

            change(screen, "pfxo=false;colour=red", changes);
            TradingSessionTest.await(() -> { ShadowLooper.idleMainLooper(); return changes.get() == 2; });
            assertFalse(AppPersistentSettings.instance.isPfxoEnabled());
        } finally {
            TradingSessionTest.logOut(server);
        }
    }
}
