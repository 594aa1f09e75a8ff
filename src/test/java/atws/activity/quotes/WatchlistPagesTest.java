package atws.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import atws.app.DeviceApp;
import atws.app.R;
import atws.app.Screen;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.quotes.QuotesPageTracker;
import atws.shared.ui.PageSwiper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The watchlist's page menu, logged in to the trading stand-in: a new list is created and shown, renamed, the
 * first one is switched to, and the new one deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class WatchlistPagesTest {
    private final Screen m_screen = new Screen();

    @After
    public void logOut() throws Exception {
        m_screen.close();
        PageSwiper.setAnimationsEnabled(true);
    }

    /**
     * Runs the page menu's action, then builds and shows the dialog it asks for as the platform does (Robolectric's
     * showDialog hands the arguments to no onCreateDialog).
     */
    private static void menu(QuotesActivity<?> activity, int action, int dialogId) throws Exception {
        for (PageConfigContext<?> item : activity.getContexts()) {
            if (item.getName().equals(activity.getString(action))) {
                item.getAction().run();
            }
        }
        assertTrue(dialogId == shadowOf(activity).getLastShownDialogId());
        Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
        create.setAccessible(true);
        prepare.setAccessible(true);
        Dialog dialog = (Dialog) create.invoke(activity, dialogId, null);
        prepare.invoke(activity, dialogId, dialog, null);
        dialog.show();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static void answer(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.entry_edit)).setText(name);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void createRenameSwitchAndDeleteAList() throws Exception {
        // the pages switch at once (Robolectric draws no animation to its end)
        PageSwiper.setAnimationsEnabled(false);
        m_screen.serve();
        Screen screen = m_screen;
        screen.logIn("alice", "alice-pass-1");
        screen.activity().startActivity(new Intent(screen.activity(), QuotesActivity.class));
        QuotesActivity<?> activity = (QuotesActivity<?>) screen.await(QuotesActivity.class, 10000);
        QuotesPageTracker lists = activity.getWatchlists();
        int pages = lists.getPageCount();

        menu(activity, R.string.CREATE_NEW_WATCHLIST, 103);
        answer("Tech");
        assertEquals(pages + 1, lists.getPageCount());
        assertEquals(pages, lists.getCurrentIndex());
        assertEquals("Tech", lists.getCurrentPage().getName());

        menu(activity, R.string.EDIT_WATCHLIST_NAME, 5);
        answer("Chips");
        assertEquals("Chips", lists.getCurrentPage().getName());

        activity.gotoPage(0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, lists.getCurrentIndex());
        // the page shown again shows its quotes' changes (its table was paused while it was hidden)
        int[] changes = {0};
        activity.getQuotesPage().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { changes[0]++; }
            @Override public void onItemRangeChanged(int start, int count) { changes[0]++; }
        });
        Thread.sleep(3000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(changes[0] > 0);
        activity.gotoPage(pages);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        menu(activity, R.string.DELETE_WATCHLIST, 17);
        answer(null);
        assertEquals(pages, lists.getPageCount());
        assertFalse(lists.getPages().stream().anyMatch(p -> "Chips".equals(p.getName())));
    }
}
