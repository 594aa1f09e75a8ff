package atws.shared.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atws.shared.persistent.AppPersistentSettings;
import atws.shared.resources.StringResources;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HostnameVerifierTest {

  private KeyStore m_keyStore;

  @Before
  public void setUp() throws Exception {
    StringResources.init(RuntimeEnvironment.getApplication());
    AppPersistentSettings.init(RuntimeEnvironment.getApplication());
    m_keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = getClass().getResourceAsStream("/certs/localhost.p12")) {
      m_keyStore.load(in, "secret".toCharArray());
    }
  }

  /** '*' stands for one label or two, '?' for one character of a label, case aside. */
  @Test
  public void matchesHostnames() {
    assertTrue(HostnameVerifier.isHostnameMatch("*.Example.com", "www.example.COM"));
    assertTrue(HostnameVerifier.isHostnameMatch("*.example.com", "a.b.example.com"));
    assertFalse(HostnameVerifier.isHostnameMatch("*.example.com", "a.b.c.example.com"));
    assertTrue(HostnameVerifier.isHostnameMatch("s?.example.com", "s1.example.com"));
    assertFalse(HostnameVerifier.isHostnameMatch("s?.example.com", "s12.example.com"));
    assertFalse(HostnameVerifier.isHostnameMatch("www.example.com", "wwwxexample.com"));
    assertFalse(HostnameVerifier.isHostnameMatch("", "example.com"));
  }

  /**
   * A self-signed server fails the checks (and a wrong host name is named among the reasons) until the user accepts
   * its certificate for that host.
   */
  @Test
  public void connectsOnlyToAcceptedUntrustedServer() throws Exception {
    try (SSLServerSocket server = startServer()) {
      String message = handshakeError("other.example.com", server.getLocalPort());
      assertTrue(message, message.contains("1. ") && message.contains("does not match the host name"));
      assertTrue(handshakeError("localhost", server.getLocalPort()) != null);

      CertificateStore.accept("localhost", (X509Certificate) m_keyStore.getCertificate("server"));
      assertEquals(null, handshakeError("localhost", server.getLocalPort()));
      assertTrue(handshakeError("other.example.com", server.getLocalPort()) != null);
    }
  }

  private String handshakeError(String hostName, int port) throws IOException {
    try (SSLSocket socket = (SSLSocket) HostnameVerifier.createSocketFactory(hostName).createSocket(InetAddress.getLoopbackAddress(), port)) {
      socket.startHandshake();
      return null;
    } catch (IOException e) {
      for (Throwable t = e; t != null; t = t.getCause()) {
        if (t instanceof HostnameVerifier.HostnameVerificationException) {
          return t.getMessage();
        }
      }
      throw e;
    }
  }

  private SSLServerSocket startServer() throws Exception {
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(m_keyStore, "secret".toCharArray());
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    final SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
    Thread acceptor = new Thread(() -> {
      while (!server.isClosed()) {
        try (SSLSocket client = (SSLSocket) server.accept()) {
          client.startHandshake();
        } catch (IOException ignored) {
          // a refused handshake, or the server closed
        }
      }
    });
    acceptor.setDaemon(true);
    acceptor.start();
    return server;
  }
}
