package atws.shared.activity.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import account2.Control;
import atws.shared.AppResources.IdRes;
import atws.shared.resources.StringResources;
import atws.shared.services.AppController;
import atws.shared.services.ServiceLocator;
import atws.shared.services.TestServices;
import sso.SsoAction;

/**
 * The account and onboarding dialogs (AlertDialogs) on a screen: the applicant's prompt opens the application's page,
 * the paper account's disclaimer reconnects once accepted and runs its cancel on back, the not-a-client prompt starts
 * the free trial.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountDialogsTest {

    @After
    public void reset() {
        Control.getInstance().setForceReconnect(false);
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dialogsRunTheChoicesTheyOffer() {
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        screen.setTheme(atws.app.R.style.AppTheme);
        StringResources.init(screen.getApplication());
        List<Object> opened = new ArrayList<>();
        TestServices services = new TestServices();
        services.application = screen.getApplication();
        services.controller = (AppController) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppController.class},
                (self, method, args) -> {
                    if (method.getName().equals("handleSso")) {
                        opened.add(args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        ServiceLocator.setProvider(services);

        Dialog complete = AlertDialogs.createCompleteApplicationDialog(screen);
        complete.show();
        tap(complete, IdRes.green_button_id);
        assertEquals(1, opened.size());
        assertEquals(SsoAction.pendAccCompleteIbApp, opened.get(0));
        tap(complete, IdRes.close_button_id);
        assertFalse(complete.isShowing());

        List<String> ran = new ArrayList<>();
        Dialog paper = AlertDialogs.createPaperAccountDisclaimerDialog(screen, () -> ran.add("cancel"), () -> ran.add("accept"));
        paper.show();
        assertEquals(View.GONE, paper.findViewById(IdRes.btn_cancel).getVisibility());
        assertTrue(((TextView) paper.findViewById(IdRes.label)).getText().toString().startsWith("This is a paper trading account"));
        paper.cancel();
        ShadowLooper.idleMainLooper();
        paper.show();
        tap(paper, IdRes.btn_ok);
        assertEquals("[cancel, accept]", ran.toString());
        assertTrue(Control.getInstance().isForceReconnect());

        Dialog trial = AlertDialogs.createNotClientDialog(screen, () -> ran.add("trial"), 100);
        trial.show();
        tap(trial, IdRes.green_button_id);
        assertEquals("trial", ran.get(2));
    }
}
