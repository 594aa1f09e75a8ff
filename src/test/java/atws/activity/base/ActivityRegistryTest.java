package atws.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import atws.shared.activity.base.ActivityCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Navigation through the root screen (as the drawer and the watchlist dialog go): the screens
 * above the root close (the root is started on top of them), the waiting work runs from the root
 * once it shows, and the closing screens may not show meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityRegistryTest {

    public static class Root extends Activity {
    }

    @Test
    public void theWorkRunsFromTheRootOnceItShows() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> opened = new ArrayList<>();
        final Activity[] where = new Activity[1];
        ActivityCallback callback = new ActivityCallback() {
            public boolean canOpen(Activity sourceActivity) {
                return false;
            }

            public void onOpen(Activity mainActivity, boolean alreadyOpen) {
                where[0] = mainActivity;
                opened.add(alreadyOpen ? "here" : "from root");
            }
        };

        ActivityRegistry.getInstance().launch(page, Root.class, callback);
        Intent started = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Root.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ActivityRegistry.getInstance().isCollapsing());
        assertFalse(ActivityRegistry.getInstance().isAllowed(page));
        assertTrue(opened.isEmpty());

        Root root = Robolectric.buildActivity(Root.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, opened.size());
        assertEquals("from root", opened.get(0));
        assertSame(root, where[0]);
        assertFalse(ActivityRegistry.getInstance().isCollapsing());
    }
}
