package atws.shared.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import atws.app.TwsClient;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;
import atws.shared.services.TestServices;
import auth.session.LoginData;
import login.LoginParams;

/**
 * The broker's own links and phone numbers, as the session's login named them: the phones first, each offering
 * a call; a tapped phone opens the dialer with its number, a tapped link opens its address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivateLabelLinksTest {

    @Test
    public void phonesThenLinksEachOpenedByATap() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        StringResources.init(screen.getApplication());
        TestServices services = new TestServices();
        services.application = screen.getApplication();
        services.activity = screen;
        services.controller = new TwsClient();
        ServiceLocator.setProvider(services);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("plLinks", "Our site=https://broker.example/home");
        params.put("plPhones", "Trading desk=+15550100");
        ((TwsClient) services.controller).setLoginData(new LoginData(new LoginParams(params)));

        PrivateLabelActivity links = new PrivateLabelActivity();
        ListView list = new ListView(screen);
        links.attach(screen, list);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Trading desk (call)", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Our site", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        list.performItemClick(null, 0, 0);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:%2B15550100", dial.getDataString());
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://broker.example/home", open.getDataString());
    }
}
