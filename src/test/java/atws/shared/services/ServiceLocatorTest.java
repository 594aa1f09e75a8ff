package atws.shared.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import atws.shared.raltara.ui.PushSubscriptionManager;
import com.raltara.service.PushMessage;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceLocatorTest {

  /** The shared code reaches the app through the locator: a pushed message is shown once a provider is set. */
  @Test
  public void pushedMessageReachesTheAppOnceTheProviderIsSet() {
    List<Activity> shown = new ArrayList<>();
    ServiceLocator.setProvider(null);
    assertFalse(ServiceLocator.isInitialized());
    PushSubscriptionManager.getInstance().addSubscription(PushMessage.create("Before", ""));
    assertTrue(shown.isEmpty());

    TestServices services = new TestServices();
    services.activity = Robolectric.buildActivity(Activity.class).setup().get();
    services.fyiServices = shown::add;
    ServiceLocator.setProvider(services);
    assertTrue(ServiceLocator.isInitialized());
    PushSubscriptionManager.getInstance().addSubscription(PushMessage.create("After", ""));
    assertEquals(1, shown.size());
    assertEquals(services.activity, shown.get(0));
  }
}
