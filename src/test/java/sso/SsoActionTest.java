package sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import org.junit.Test;

public class SsoActionTest {

  /** An sso:// URL parses to its action, service, web access and extra parameters, and is built back the same. */
  @Test
  public void urlRoundTrip() {
    SsoAction action = SsoAction.parse("SSO://action=AM.X&service=AM.LOGIN&webaccess=false?page=2");
    assertEquals("AM.X", action.getAction());
    assertEquals("AM.LOGIN", action.getService());
    assertFalse(action.isWebAccess());
    assertEquals(Collections.singletonMap("page", "2"), action.getExtraParams());

    SsoAction again = SsoAction.parse(action.toSsoUrl(action.getExtraQuery()));
    assertEquals("AM.X", again.getAction());
    assertEquals("AM.LOGIN", again.getService());
    assertFalse(again.isWebAccess());
    assertEquals(action.getExtraParams(), again.getExtraParams());

    assertNull(SsoAction.parse("sso://action=AM.X"));
  }

  /** A registered action keeps its web access flag and takes the url of the link that remaps it. */
  @Test
  public void registeredActionTakesLink() {
    SsoAction action = new SsoAction("TEST_LINKED", "SVC", false);
    assertFalse(action.isWebAccess());
    assertTrue(action.isUrlRequired());
    SsoAction.applyAll(Collections.singletonList(new links.SsoLink("TEST_LINKED", "sso://action=REMAPPED&x=1")));
    assertEquals("REMAPPED", action.getAction());
    assertEquals("1", action.getExtraParams().get("x"));
    assertEquals("sso://action=REMAPPED&x=1", action.getUrl());
  }
}
