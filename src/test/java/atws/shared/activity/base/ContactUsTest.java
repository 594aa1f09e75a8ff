package atws.shared.activity.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import account2.TradingSessionTest;
import atws.app.TwsClient;
import atws.shared.persistent.PersistentStorage;
import atws.shared.persistent.PersistentStorageManager;
import atws.shared.resources.StringResources;
import atws.shared.services.ActivityClassProvider;
import atws.shared.services.ServiceLocator;
import atws.shared.services.TestServices;
import auth.session.LoginData;
import login.LoginParams;
import stub.server.TradingServer;

/**
 * Support after a failed login: a known user without IB Key gets the contact us page, opened on the support case
 * that the server made for the request; without a user name the IB Key help tool opens instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactUsTest {

    @Test
    public void loginErrorOpensContactUsOnANewCase() throws Exception {
        TradingServer server = TradingSessionTest.logIn();
        try {
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            Application app = screen.getApplication();
            StringResources.init(app);
            PersistentStorageManager.init(app);
            TestServices services = new TestServices() {
                @Override
                public ActivityClassProvider getActivityClassProvider() {
                    return (ActivityClassProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[] {ActivityClassProvider.class}, (self, method, args) -> Activity.class);
                }
            };
            services.application = app;
            services.activity = screen;
            TwsClient client = new TwsClient();
            services.controller = client;
            ServiceLocator.setProvider(services);
            client.setLoginData(new LoginData(new LoginParams(Collections.singletonMap("userName", "alice"))));
            ((PersistentStorage) ServiceLocator.getPersistentStorage()).storeFile("contact_us.html", "1", "<html>Contact us</html>");

            BaseActivity<Activity> page = new BaseActivity<>();
            page.attachActivity(screen);
            new SupportLauncher(page).handleLoginError("Login failed");
            TradingSessionTest.await(() -> {
                ShadowLooper.idleMainLooper();
                return shadowOf(screen).peekNextStartedActivity() != null;
            });
            Intent contact = shadowOf(screen).getNextStartedActivity();
            assertEquals("contact_us.html?id=CASE-1", contact.getData().getLastPathSegment() + "?" + contact.getData().getQuery());
        } finally {
            TradingSessionTest.logOut(server);
        }
    }

    @Test
    public void loginErrorWithoutUserOpensTheHelpTool() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        java.util.List<Object> opened = new java.util.ArrayList<>();
        TestServices services = new TestServices();
        services.application = screen.getApplication();
        services.activity = screen;
        services.controller = (atws.shared.services.AppController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {atws.shared.services.AppController.class},
                (self, method, args) -> method.getName().equals("handleSso") ? opened.add(args[0]) : null);
        ServiceLocator.setProvider(services);

        BaseActivity<Activity> page = new BaseActivity<>();
        page.attachActivity(screen);
        new SupportLauncher(page).handleLoginError("Login failed");
        assertEquals(java.util.Collections.singletonList(sso.SsoAction.ibkeyHelpTool), opened);
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
    }
}
