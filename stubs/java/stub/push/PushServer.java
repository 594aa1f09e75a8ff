/*
 * Stand-in for the IB push server (the real one cannot be had): listens on localhost, makes the secure channel with each
 * client (stub.gateway.SecureGateway), checks its logon, asks for the login proof (the 35=x frame) and then sends a
 * FIX 4.1 heartbeat request (35=1, 112=<id>) every few seconds, closing a client that does not echo it; after an echo it
 * sends the client the next message given to sendMessage that it has not had yet (35=u, title 6206, text 58). These are the
 * frames the app's PushDispatcher reads. Start: java -cp target/classes stub.push.PushServer [port] [seconds]
 * from the project root (port 0 picks a free one, printed on the first line); the app's setting IB_PUSH_SERVER_HOST
 * (localhost:port) points the push service at it. See README.
 */
package stub.push;

import com.connection.auth2.AuthSettings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stub.gateway.SecureGateway;

public class PushServer implements Runnable {

    private static final String SOH = "\u0001";

    private final ServerSocket m_server;
    private final long m_heartbeatMs;
    private final String m_gatewayDir;
    private final AtomicInteger m_heartbeats = new AtomicInteger();
    private final List<String> m_messages = new CopyOnWriteArrayList<>();

    public PushServer(int port, long heartbeatMs, String gatewayDir) throws IOException {
        m_server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        m_heartbeatMs = heartbeatMs;
        m_gatewayDir = gatewayDir;
    }

    public int getPort() {
        return m_server.getLocalPort();
    }

    /**
     * Heartbeat requests the clients have echoed so far.
     */
    public int getHeartbeatsEchoed() {
        return m_heartbeats.get();
    }

    /**
     * Pushes a message to every client, those that log on later too.
     */
    public void sendMessage(String title, String text) {
        m_messages.add("35=u" + SOH + "6206=" + title + SOH + "58=" + text + SOH);
    }

    public void close() throws IOException {
        m_server.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        long seconds = args.length > 1 ? Long.parseLong(args[1]) : 10;
        PushServer server = new PushServer(port, seconds * 1000L, "stubs/data/gateway");
        System.out.println("push server listening on localhost:" + server.getPort());
        server.run();
    }

    /**
     * Serves each client on a thread of its own until the server is closed.
     */
    @Override
    public void run() {
        while (!m_server.isClosed()) {
            try {
                final Socket client = m_server.accept();
                new Thread(() -> serve(client), "push-client").start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            SecureGateway gateway = new SecureGateway(m_gatewayDir);
            out.write(gateway.answer(SecureGateway.readFrame(in)));
            out.flush();

            byte[] token = SecureGateway.readFrame(in);
            String logon = gateway.decrypt(new String(token, 8, token.length - 8, StandardCharsets.US_ASCII).split(";")[2]);
            if (logon == null || !logon.contains(SOH + "35=A" + SOH)
                    || !logon.contains(SOH + "6351=" + AuthSettings.DEFAULT.getPasswordHash() + SOH)) {
                log("logon refused: " + logon);
                return;
            }
            String session = UUID.randomUUID().toString();
            String proof = UUID.randomUUID().toString();
            send(out, "1", "35=x" + SOH + "8039=" + session + SOH + "8040=" + proof + SOH);
            String answer = readFix(in);
            if (!answer.contains(SOH + "8039=" + session + SOH + "8040=" + proof + SOH)) {
                log("login proof refused: " + answer);
                return;
            }
            log("client logged on: " + session);
            for (int id = 1, sent = 0; !m_server.isClosed(); id++) {
                Thread.sleep(m_heartbeatMs);
                send(out, "FIX.4.1", "35=1" + SOH + "112=" + id + SOH);
                if (!readFix(in).contains(SOH + "112=" + id + SOH)) {
                    log("heartbeat not echoed: " + session);
                    return;
                }
                m_heartbeats.incrementAndGet();
                if (sent < m_messages.size()) {
                    // one a turn: the app's reader takes one frame from what it has received
                    send(out, "FIX.4.1", m_messages.get(sent++));
                }
            }
        } catch (Exception e) {
            log("client gone: " + e);
        }
    }

    private static void send(OutputStream out, String type, String body) throws IOException {
        out.write(("8=" + type + SOH + "9=" + body.length() + SOH + body).getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /**
     * One FIX message: "8=..", "9=<length>", the body and its "10=nnn" checksum.
     */
    private static String readFix(DataInputStream in) throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        for (int soh = 0; soh < 2; ) {
            int c = in.read();
            if (c < 0) {
                throw new IOException("closed");
            }
            header.write(c);
            soh += c == 1 ? 1 : 0;
        }
        String text = header.toString("US-ASCII");
        byte[] rest = new byte[Integer.parseInt(text.substring(text.indexOf("9=") + 2, text.length() - 1)) + 7];
        in.readFully(rest);
        return text + new String(rest, StandardCharsets.US_ASCII);
    }

    private static void log(String text) {
        System.out.println("push server: " + text);
    }
}
