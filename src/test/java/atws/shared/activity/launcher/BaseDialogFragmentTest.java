package atws.shared.activity.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import atws.shared.app.AppState;

/**
 * The launcher's dialogs wait for the app: before it has started a dialog is dismissed as it attaches and makes
 * none of its own parts; once started it shows its own view, and a result reaches it once (a result handed back
 * while it is taken is dropped).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseDialogFragmentTest {

    private static boolean s_started;

    public static class Prompt extends BaseDialogFragment {
        int created;
        int results;

        @Override
        protected String getLogTag() {
            return "Prompt";
        }

        @Override
        protected void onCreateGuarded(Bundle savedInstanceState) {
            created++;
        }

        @Override
        protected View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setText("Log in to the demo?");
            return text;
        }

        @Override
        protected void onActivityResultGuarded(int requestCode, int resultCode, android.content.Intent data) {
            results++;
            onActivityResult(requestCode, resultCode, data);
        }
    }

    private static Prompt show(FragmentActivity screen, String tag) {
        Prompt prompt = new Prompt();
        prompt.show(screen.getSupportFragmentManager(), tag);
        screen.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return prompt;
    }

    @Test
    public void dialogShowsOnlyOnceTheAppHasStarted() {
        new AppState() {
            @Override
            public boolean isPlatformReady() {
                return s_started;
            }

            @Override
            public void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout) {
            }
        };
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        s_started = false;
        Prompt early = show(screen, "early");
        assertEquals(0, early.created);
        assertFalse(early.isAdded());

        s_started = true;
        Prompt prompt = show(screen, "prompt");
        assertEquals(1, prompt.created);
        assertTrue(prompt.getDialog().isShowing());
        assertTrue(prompt.getView() instanceof TextView);
        prompt.onActivityResult(7, 0, null);
        assertEquals(1, prompt.results);
        prompt.onActivityResult(7, 0, null);
        assertEquals(2, prompt.results);
    }
}
