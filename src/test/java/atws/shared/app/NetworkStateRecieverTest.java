package atws.shared.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import account2.Control;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import atws.shared.persistent.AppPersistentSettings;
import com.connection.connect.ConnectionAddress;
import connection.ConnectionMonitor;
import java.io.File;
import login.ResponseSink;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stub.server.TradingServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkStateRecieverTest {

  /** When the network goes, the session's connection is dropped and the monitor says so; it says so again when it is back. */
  @Test
  public void dropsTheConnectionWhenTheNetworkGoes() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppUtils.init(app);
    AppPersistentSettings.init(app);
    AppState platform = new AppState() {
      @Override
      public boolean isPlatformReady() {
        return true;
      }

      @Override
      public void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout) {
      }
    };
    platform.onForeground();
    TradingServer server = new TradingServer(new File("stubs/data"), 0);
    server.start();
    Control control = Control.getInstance();
    try {
      control.connect(new ConnectionAddress("localhost", server.getPort()), new ResponseSink("Bob", "bob-pass-2"));
      for (int i = 0; i < 500 && !control.isLoggedIn(); i++) {
        Thread.sleep(20);
      }
      assertTrue(control.isLoggedIn());

      NetworkStateReciever receiver = new NetworkStateReciever();
      receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
      assertFalse(ConnectionMonitor.getMonitor().isConnected());
      for (int i = 0; i < 500 && control.isConnected(); i++) {
        Thread.sleep(20);
      }
      assertFalse(control.isConnected());

      receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      assertTrue(ConnectionMonitor.getMonitor().isConnected());
    } finally {
      control.disconnect("test ended", false);
      server.close();
    }
  }
}
