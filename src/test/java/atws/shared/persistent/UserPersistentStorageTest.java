package atws.shared.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import atws.shared.app.AppUtils;
import contract.ContractId;
import data.contract.ContractDetails;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserPersistentStorageTest {

  private Application m_app;

  @Before
  public void setUp() {
    m_app = RuntimeEnvironment.getApplication();
    AppUtils.init(m_app);
    AppPersistentSettings.init(m_app);
    PersistentStorageManager.init(m_app);
  }

  /**
   * What one user stores comes back when that user's storage is opened again, and another user sees none of it; an
   * empty user id closes the storage.
   */
  @Test
  public void keepsSettingsPerUser() throws Exception {
    UserPersistentStorage.init("u1", m_app);
    ActivityTracker u1 = UserPersistentStorage.getInstance();
    PersistentQuotesPage page = new PersistentQuotesPage("Tech");
    page.getQuotes().add(new ContractDetails(new ContractId("265598@SMART", false)));
    Vector<PersistentQuotesPage> pages = new Vector<>(Collections.singletonList(page));
    final CountDownLatch saved = new CountDownLatch(1);
    u1.saveQuotePages2(pages, saved::countDown);
    assertTrue(saved.await(5, TimeUnit.SECONDS));
    u1.setQuotePageIndex(2);
    u1.setNavExpansion(7, true);
    u1.setStringMapSection("orders", Collections.singletonMap("tif", "GTC;day=1"));
    u1.getMessages().put("welcome", "seen");
    u1.saveMessages();

    UserPersistentStorage.init("u2", m_app);
    ActivityTracker u2 = UserPersistentStorage.getInstance();
    assertTrue(u2.getQuotePages().isEmpty());
    assertEquals(0, u2.getQuotePageIndex());
    assertFalse(u2.isNavExpanded(7));

    UserPersistentStorage.init("u1", m_app);
    ActivityTracker again = UserPersistentStorage.getInstance();
    assertEquals("Tech", again.getQuotePages().get(0).getName());
    assertEquals("265598@SMART", again.getQuotePages().get(0).getQuotes().get(0).getContractId().getFullId());
    assertEquals(2, again.getQuotePageIndex());
    assertTrue(again.isNavExpanded(7));
    assertEquals("GTC;day=1", again.getStringMapSection("orders").get("tif"));
    assertEquals("seen", again.getMessages().get("welcome"));
    assertEquals(265598, again.getQuote("265598@SMART").getConid());

    UserPersistentStorage.init("", m_app);
    assertNull(UserPersistentStorage.getInstance());
  }
}
