package stub.server;

import com.connection.fix.FixUtils;
import com.connection.secure.SecureMessageParser;
import com.connection.secure.SecurityDataMessage;

import stub.gateway.SecureGateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * Part of the stand-in trading server (stub.server.TradingServer): one client's connection. It
 * reads the client's frames (the key exchange, FIX 4.1 messages, encrypted ones carried in tags
 * 90 and 91, and the raw login packets of "8=1" frames), hands each message to the Protocol of the
 * session and sends the answers, encrypted once the secure channel stands. A plain HTTP GET (an SSO request or
 * page, WebApps.sso) is answered and the connection closed.
 */
final class ClientSession extends Thread {

    private final TradingServer m_server;
    private final Socket m_socket;
    private final SecureGateway m_link;
    private volatile boolean m_secure;
    private final Protocol m_protocol;
    private OutputStream m_out;

    ClientSession(TradingServer server, Socket socket) {
        super("trading session " + socket.getPort());
        setDaemon(true);
        m_server = server;
        m_socket = socket;
        m_link = new SecureGateway(server.keyDir().getPath());
        m_protocol = new Protocol(server, this);
    }

    @Override
    public void run() {
        try {
            m_out = m_socket.getOutputStream();
            InputStream in = m_socket.getInputStream();
            byte[] buffer = new byte[0];
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) >= 0) {
                buffer = Arrays.copyOf(buffer, buffer.length + n);
                System.arraycopy(chunk, 0, buffer, buffer.length - n, n);
                int used;
                while ((used = nextMessage(buffer)) > 0) {
                    buffer = Arrays.copyOfRange(buffer, used, buffer.length);
                }
            }
        } catch (Exception e) {
            // the client went away, or sent what cannot be read
        } finally {
            close();
        }
    }

    void close() {
        m_protocol.close();
        m_server.onClosed(this);
        try {
            m_socket.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    /**
     * Handles the first whole message of the data.
     *
     * @return its length, or 0 while the data holds no whole message
     */
    private int nextMessage(byte[] data) throws Exception {
        if (data.length >= 4 && new String(data, 0, 4, StandardCharsets.US_ASCII).equals("GET ")) {
            // an SSO request or page, plain HTTP: answered, then the connection closes
            int end = indexOf(data, 4, (byte) ' ');
            if (end < 0) {
                return 0;
            }
            write(WebApps.sso(new String(data, 4, end - 4, StandardCharsets.US_ASCII), m_server.getPort()).getBytes(StandardCharsets.UTF_8));
            m_socket.close();
            return data.length;
        }
        if (data.length >= 8 && data[0] == '#' && data[1] == '%') {
            int length = new SecureMessageParser().readLength(data);
            if (data.length < length) {
                return 0;
            }
            write(m_link.answer(Arrays.copyOf(data, length)));
            m_secure = true;
            return length;
        }
        int header = 0;
        for (int i = 0, fields = 0; i < data.length && header == 0; i++) {
            if (data[i] == 1 && ++fields == 2) {
                header = i + 1;
            }
        }
        if (header == 0) {
            return 0;
        }
        String head = new String(data, 0, header, StandardCharsets.US_ASCII);
        boolean fix = head.startsWith("8=FIX");
        int length = header + Integer.parseInt(head.substring(head.indexOf("9=") + 2, header - 1)) + (fix ? 7 : 0);
        if (data.length < length) {
            return 0;
        }
        if (!fix) {
            int type = indexOf(data, header, (byte) 1) + 1;
            m_protocol.onRawPacket(Arrays.copyOfRange(data, type, length));
            return length;
        }
        FeaturesMessage message = new FeaturesMessage(new String(data, 0, length, StandardCharsets.UTF_8));
        String encrypted = message.get(91);
        if (encrypted != null) {
            String text = m_link.decrypt(encrypted);
            byte[] plain = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
            int used;
            while (plain != null && plain.length > 0 && (used = nextMessage(plain)) > 0) {
                plain = Arrays.copyOfRange(plain, used, plain.length);
            }
        } else {
            m_protocol.onMessage(message);
        }
        return length;
    }

    private static int indexOf(byte[] data, int from, byte value) {
        for (int i = from; i < data.length; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends the FIX message, encrypted once the secure channel stands.
     */
    synchronized void send(FixMessageBuffer message) {
        String text = message.encodeValue();
        try {
            if (m_secure) {
                text = new SecurityDataMessage(m_link.encrypt(text), null).encodeValue();
            }
            write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            close();
        }
    }

    /**
     * Sends a login packet of the password challenge or the auth2 session in an "8=1" frame marked
     * as such (SECURE_FLAG).
     */
    void sendRaw(byte[] packet) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] type = ("35=X" + FixUtils.SOH).getBytes(StandardCharsets.US_ASCII);
        byte[] head = ("8=1" + FixUtils.SOH + FixTags.SECURE_FLAG.tagId() + "=1" + FixUtils.SOH + "9=" + (type.length + packet.length) + FixUtils.SOH)
                .getBytes(StandardCharsets.US_ASCII);
        frame.write(head, 0, head.length);
        frame.write(type, 0, type.length);
        frame.write(packet, 0, packet.length);
        try {
            write(frame.toByteArray());
        } catch (IOException e) {
            close();
        }
    }

    private synchronized void write(byte[] bytes) throws IOException {
        m_out.write(bytes);
        m_out.flush();
    }
}
