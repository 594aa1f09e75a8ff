package atws.shared.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import atws.shared.app.AppState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundDisconnectCheckerTest {

  /** A network lost while the app is in the background is remembered until the check stops; in the foreground it is not. */
  @Test
  public void remembersADisconnectInTheBackground() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    AppState platform = new AppState() {
      @Override
      public boolean isPlatformReady() {
        return true;
      }

      @Override
      public void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout) {
      }
    };
    BackgroundDisconnectChecker checker = new BackgroundDisconnectChecker();

    platform.onForeground();
    checker.start(app);
    Thread.sleep(500);
    assertFalse(checker.isDisconnected());

    platform.onBackground();
    for (int i = 0; i < 50 && !checker.isDisconnected(); i++) {
      Thread.sleep(50);
    }
    assertTrue(checker.isDisconnected());
    checker.stop();
    assertFalse(checker.isDisconnected());
  }
}
