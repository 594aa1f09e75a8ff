package atws.shared.raltara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import atws.shared.AppResources.IdRes;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.resources.StringResources;
import com.raltara.service.PushMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionListTest {

  /**
   * Pushed messages appear newest first while the list is shown; opening a message's details marks it read, and
   * with the push setting off no message counts.
   */
  @Test
  public void showsPushedMessagesNewestFirst() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    StringResources.init(app);
    AppPersistentSettings.init(app);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PushSubscriptionManager manager = PushSubscriptionManager.getInstance();
    manager.clearSubscriptions();
    SubscriptionListFragment list = new SubscriptionListFragment();
    SubscriptionListView view = new SubscriptionListView(activity, list);
    list.subscribe();
    manager.addSubscription(PushMessage.create("Order filled", "AAPL 100 @ 180"));
    Thread.sleep(5);
    manager.addSubscription(PushMessage.create("Margin call", "Deposit funds"));

    assertEquals(2, view.getCount());
    FrameLayout parent = new FrameLayout(activity);
    View row = view.getView(0, null, parent);
    assertEquals("Margin call", ((TextView) row.findViewById(IdRes.tws_push_title)).getText().toString());
    assertEquals(View.GONE, row.findViewById(IdRes.tws_push_expand_details).getVisibility());
    assertEquals(2, manager.countActiveSubscriptions());

    row.findViewById(IdRes.tws_push_expand_details).performClick();
    assertTrue(view.getSelectedItem().isExpanded());
    assertFalse(view.getSelectedItem().getSubscription().isActive());
    assertEquals(1, manager.countActiveSubscriptions());
    row = view.getView(0, row, parent);
    assertEquals(View.VISIBLE, row.findViewById(IdRes.tws_push_expand_details).getVisibility());
    assertEquals("Deposit funds", ((TextView) row.findViewById(IdRes.tws_push_expand_details)).getText().toString());

    AppPersistentSettings.instance.put("PUSH_ENABLED", false);
    assertTrue(manager.hasNoActiveSubscriptions());
    list.unsubscribe();
  }
}
