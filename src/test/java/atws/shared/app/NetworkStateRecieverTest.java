package atws.shared.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import connection.ConnectionMonitor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkStateRecieverTest {

  /** The connection monitor follows the connectivity broadcasts: lost, then back. */
  @Test
  public void followsConnectivity() {
    Application app = RuntimeEnvironment.getApplication();
    NetworkStateReciever receiver = new NetworkStateReciever();
    receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
    assertFalse(ConnectionMonitor.getMonitor().isConnected());
    receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    assertTrue(ConnectionMonitor.getMonitor().isConnected());
  }
}
