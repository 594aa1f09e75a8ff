package atws.shared.raltara;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import atws.shared.persistent.AppPersistentSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import stub.push.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwsPushServiceTest {

  /**
   * The push service goes to the server of the app settings, makes the secure channel, logs on and keeps answering
   * the server's heartbeats.
   */
  @Test
  public void connectsToTheServerOfTheSettings() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PushServer server = new PushServer(0, 200, "stubs/data/gateway");
    new Thread(server).start();
    try {
      AppPersistentSettings.init(app);
      AppPersistentSettings.instance.setString("IB_PUSH_SERVER_HOST", "localhost:" + server.getPort());
      AppPersistentSettings.instance.setString("IB_PUSH_CLIENT_ID", "client1");
      ServiceController<TwsPushService> service = Robolectric.buildService(TwsPushService.class).create();
      service.get().onStartCommand(null, 0, 1);
      for (int i = 0; i < 100 && server.getHeartbeatsEchoed() < 2; i++) {
        Thread.sleep(100);
      }
      assertTrue(server.getHeartbeatsEchoed() >= 2);
      boolean secure = false;
      for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
        secure |= "SECURE_CONNECTED".equals(intent.getStringExtra("PUSH_CONNECT_STATE_ID"));
      }
      assertTrue(secure);
      service.destroy();
    } finally {
      server.close();
    }
  }
}
