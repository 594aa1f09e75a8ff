package atws.shared.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import account2.AllowedFeaturesUpdater;
import account2.Control;
import android.app.Application;
import android.os.Looper;
import atws.app.TwsClient;
import atws.shared.fyiintro.FyiIntroDescriptor;
import atws.shared.fyiintro.FyiIntroStore;
import atws.shared.fyiintro.FyiRatingsSolicitation;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.PersistentStorageManager;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;
import atws.shared.services.TestServices;
import auth.session.AuthSession;
import com.connection.auth2.AuthType;
import com.connection.auth2.TokenData;
import com.connection.auth2.TokenEntry;
import com.connection.auth2.TokenMap;
import com.connection.connect.ConnectionAddress;
import com.connection.fix.FixUtils;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import login.LoginData;
import login.ResponseSink;
import messages.FeaturesMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stub.server.TradingServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseClientTest {

  TradingServer m_server;
  TwsClient m_client;
  TestServices m_services = new TestServices();

  /** What the app's start sets up, then the client logs in to the stand-in server with the user's credentials. */
  @Before
  public void setUp() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppUtils.init(app);
    StringResources.init(app);
    AppPersistentSettings.init(app);
    PersistentStorageManager.init(app);
    new AppState() {
      @Override
      public boolean isPlatformReady() {
        return true;
      }

      @Override
      public void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout) {
      }
    };
    m_server = new TradingServer(new File("stubs/data"), 0);
    m_server.start();
    System.setProperty(ConnectionAddress.SETTING, "localhost:" + m_server.getPort());
    m_client = new TwsClient();
    m_services.controller = m_client;
    m_services.application = app;
    ServiceLocator.setProvider(m_services);
    m_client.sendResponse(new ResponseSink("alice", "alice-pass-1"));
    await(() -> Control.getInstance().isLoggedIn());
    UserPersistentStorage.init("alice", app);
    m_client.setAuthSession(new AuthSession(new LoginData("alice", "alice-pass-1", new TokenMap(), "L1"), 0, 0, null, null, null), true);
  }

  @After
  public void tearDown() throws Exception {
    Control.getInstance().disconnect("test ended", false);
    m_server.close();
  }

  static void await(Callable<Boolean> condition) throws Exception {
    for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
    }
    assertTrue(condition.call());
  }

  /** Once logged in the user's own setup applies (FYIs, settings, login record); a logout undoes the session. */
  @Test
  public void logsInAppliesTheUsersSetupAndLogsOut() throws Exception {
    assertTrue(m_client.isSsoAllowed());
    m_client.onLoggedIn();
    assertNotNull(m_client.getFyiDispatcher());
    assertTrue(UserPersistentStorage.getInstance().isAllowAutoDelayed());
    await(() -> UserPersistentStorage.getInstance().isInitialized()); // marked once the pages are saved (in the background)
    assertEquals("L1", AppPersistentSettings.instance.getString("LAST_LOGIN"));
    assertEquals(1, AppPersistentSettings.instance.getAccountFlags());
    assertTrue(m_client.isSecure());

    m_client.logoutAndDisconnect(false);
    assertNull(m_client.getCurrentUser());
    assertFalse(Control.getInstance().isLoggedIn());
    assertFalse(m_client.isLoggedIn());
    assertNull(UserPersistentStorage.getInstance());
  }

  /**
   * The rating prompt is an FYI intro of the logged in user: listed once due (onItemShown finds it), put off for 180
   * days once the user answered it, also in the stored intros.
   */
  @Test
  public void ratingPromptIsListedWhenDueThenPutOff() throws Exception {
    AllowedFeaturesUpdater.applyFeaturesMessage(new FeaturesMessage("6013=2" + FixUtils.SOH));
    m_client.onLoggedIn();
    FyiIntroStore store = (FyiIntroStore) ServiceLocator.getAppController().getSettingsStore().getFyiStore();
    assertFalse(store.onItemShown(RATING));
    store.markForDisplay(RATING);
    store = new FyiIntroStore();
    m_client.getFyiDispatcher().setIntroStore(store);
    assertTrue(store.onItemShown(RATING));
    FyiRatingsSolicitation.reset(RuntimeEnvironment.getApplication());
    assertFalse(store.onItemShown(RATING));
    assertFalse(new FyiIntroStore().onItemShown(RATING));
  }

  static final String RATING = FyiIntroDescriptor.addSuffix("Mobile_Ratings_Solicitation");

  /** Starts the auto-logout in the background; the drop comes after 4 s, the logout timer (0 min) right after. */
  private AutologoutManager dropInThePause(boolean[] dropped) {
    AllowedFeaturesUpdater.applyFeaturesMessage(new FeaturesMessage("6013=16" + FixUtils.SOH));
    PersistentStorageManager.getStorage().setAllowedSessionReuse(true);
    m_services.dropNotifier = () -> dropped[0] = true;
    AutologoutManager.resetLogoutState();
    AutologoutManager.timeoutOverride = 0;
    AutologoutManager monitor = new AutologoutManager();
    monitor.checkPausedLogin();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    assertTrue(dropped[0]);
    assertEquals(AutologoutManager.LogoutReason.DROP_CONNECTION, AutologoutManager.getLogoutReason());
    assertFalse(Control.getInstance().isConnected());
    return monitor;
  }

  /** A session dropped while paused logs in again with the token the client keeps. */
  @Test
  public void droppedInThePauseThenReauthorised() throws Exception {
    m_client.getPersistentTokens().setEntry(new TokenEntry("alice", new TokenData(new byte[] {7}, TokenData.Source.PC_READY), AuthType.PERM_TOKEN));
    boolean[] dropped = {false};
    AutologoutManager monitor = dropInThePause(dropped);
    monitor.runIfDue();
    assertEquals(AutologoutManager.LogoutReason.NONE, AutologoutManager.getLogoutReason());
    await(() -> Control.getInstance().isLoggedIn());
    assertEquals(AuthType.PERM_TOKEN, m_client.getCurrentUser().getLoginData().getTokenEntry().getOwner());
  }

  /** Without a token to log in again with, the dropped session is logged out. */
  @Test
  public void droppedInThePauseThenLoggedOut() throws Exception {
    boolean[] dropped = {false};
    AutologoutManager monitor = dropInThePause(dropped);
    monitor.runIfDue();
    assertTrue(AutologoutManager.isLoggedOut());
    await(() -> m_client.getCurrentUser() == null);
    assertFalse(Control.getInstance().isLoggedIn());
  }
}
