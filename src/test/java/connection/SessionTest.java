package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import account2.Control;

import atws.shared.app.AppState;
import atws.shared.app.AppUtils;
import atws.shared.persistent.AppPersistentSettings;

import com.connection.connect.ConnectionAddress;
import com.connection.secure.SecurityDataMessage;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import login.ResponseSink;

import messages.FixMessageBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.gateway.SecureGateway;
import stub.server.TradingServer;

/**
 * The app's session with the trading server: login by the XYZ session and by the password
 * challenge (against the stand-in server), heartbeats and pings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTest {

    private final Control m_control = Control.getInstance();

    /**
     * What the app's start sets up that the login reads: its settings and the platform.
     */
    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        AppPersistentSettings.init(RuntimeEnvironment.getApplication());
        new AppState() {
            @Override
            public boolean isPlatformReady() {
                return true;
            }

            @Override
            public void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout) {
            }
        };
    }

    @After
    public void tearDown() {
        m_control.disconnect("test ended", false);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    private void login(int port, String user, String password) throws Exception {
        m_control.connect(new ConnectionAddress("localhost", port), new ResponseSink(user, password));
        await(() -> m_control.isLoggedIn() || m_control.getLoginFailure() != null);
    }

    @Test
    public void logsInAndItsPingsAreAnswered() throws Exception {
        TradingServer server = new TradingServer(new File("stubs/data"), 0);
        server.start();
        try {
            login(server.getPort(), "Bob", "bob-pass-2");
            assertTrue(String.valueOf(m_control.getLoginFailure()), m_control.isLoggedIn());
            PingThread ping = new PingThread(100, 2000, "test ping");
            ping.start();
            Thread.sleep(700);
            ping.destroy();
            assertTrue(m_control.isConnected());
        } finally {
            server.close();
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        TradingServer server = new TradingServer(new File("stubs/data"), 0);
        server.start();
        try {
            login(server.getPort(), "alice", "wrong");
            assertFalse(m_control.isLoggedIn());
            assertEquals("Invalid user name or password.", m_control.getLoginFailure().getDescription());
            login(server.getPort(), "bob", "wrong");
            assertFalse(m_control.isLoggedIn());
            assertEquals("Invalid user name or password.", m_control.getLoginFailure().getDescription());
        } finally {
            server.close();
        }
    }

    /**
     * A server that makes the secure channel, asks for a heartbeat and then says nothing: the
     * heartbeat is answered, a ping that gets no answer ends the session.
     */
    @Test
    public void heartbeatIsAnsweredAndAMissedPingEndsTheSession() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            m_control.connect(new ConnectionAddress("localhost", listener.getLocalPort()), new ResponseSink("carol", "pw"));
            Socket socket = listener.accept();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            SecureGateway gateway = new SecureGateway("stubs/data/gateway");
            out.write(gateway.answer(SecureGateway.readFrame(in)));
            assertTrue(gateway.decrypt(readData(in)).contains("\u000135=A\u0001"));

            out.write(new SecurityDataMessage(gateway.encrypt(new FixMessageBuffer("1").encodeValue()), null).encodeValue().getBytes(StandardCharsets.US_ASCII));
            assertTrue(gateway.decrypt(readData(in)).contains("\u000135=0\u0001"));

            new PingThread(100, 300, "test ping").start();
            await(() -> !m_control.isConnected() && m_control.getLoginFailure() != null);
            assertEquals("ping missed ping missed", m_control.getLoginFailure().getDescription());
        }
    }

    /**
     * The encrypted data (tag 91) of the next FIX message.
     */
    private static String readData(DataInputStream in) throws Exception {
        StringBuilder head = new StringBuilder();
        for (int soh = 0; soh < 2; ) {
            char c = (char) in.read();
            head.append(c);
            soh += c == 1 ? 1 : 0;
        }
        byte[] body = new byte[Integer.parseInt(head.substring(head.indexOf("9=") + 2, head.length() - 1)) + 7];
        in.readFully(body);
        String text = new String(body, StandardCharsets.US_ASCII);
        return text.substring(text.indexOf("91=") + 3, text.indexOf('\u0001', text.indexOf("91=")));
    }
}
