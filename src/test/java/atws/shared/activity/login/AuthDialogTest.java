package atws.shared.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.connection.auth2.AuthToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The second factor choice (dialog 126): the token the user taps is the one handed on, in secure
 * mode; the read-only button logs in without one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthDialogTest {

    @Test
    public void theTappedTokenIsSelectedAndReadOnlyLoginSkipsIt() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        AuthDialog.Callbacks callbacks = new AuthDialog.Callbacks() {
            public void onReadOnlyLogin() { events.add("read-only"); }
            public void onSecureMode() { events.add("secure"); }
            public void onTokenSelected(AuthToken token) { events.add("token " + token.getName()); }
            public Context getContext() { return activity; }
        };
        Bundle bundle = new Bundle();
        bundle.putSerializable("atws.auth.second_factor.list",
                new ArrayList<>(Arrays.asList(new AuthToken("card", 1, 0), new AuthToken("phone", 2, 0))));

        AuthDialog dialog = new AuthDialog(callbacks, bundle);
        dialog.show();
        ListView list = (ListView) findList(dialog.getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("secure", "token phone"), events);
        assertFalse(dialog.isShowing());

        events.clear();
        AuthDialog again = new AuthDialog(callbacks, bundle);
        again.show();
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("read-only"), events);
    }

    private static View findList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
