package com.raltara.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.connection.TestGateway;
import com.connection.auth2.AuthSettings;
import com.connection.connect.ConnectionAddress;
import com.connection.connect.ConnectionConfig;
import com.connection.connect.ConnectionTarget;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The push service connects to the address of its settings, makes the secure channel, logs on
 * and answers the server's login check and heartbeats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushConnectionTest {

    static int s_port;

    public static class TestPushService extends PushService {
        @Override
        protected void onRedirect(String address) {
        }

        @Override
        protected ServerAddress loadSettings() {
            return ServerAddress.create("localhost:" + s_port, "client1");
        }

        @Override
        protected ConnectionConfig getConnectionConfig() {
            return new ConnectionConfig() {
                @Override
                public ConnectionAddress createAddress(ConnectionTarget target, String customHost, boolean redirected) {
                    return ConnectionAddress.parse(customHost);
                }

                @Override
                public void onConnectionEstablished() {
                }

                @Override
                public void onConnectionClosed() {
                }

                @Override
                public void setRedirectAddress(String address) {
                }
            };
        }
    }

    private static byte[] readFrame(DataInputStream in) throws Exception {
        byte[] header = new byte[8];
        in.readFully(header);
        byte[] frame = new byte[8 + ((header[4] & 0xFF) << 24 | (header[5] & 0xFF) << 16 | (header[6] & 0xFF) << 8 | header[7] & 0xFF)];
        System.arraycopy(header, 0, frame, 0, 8);
        in.readFully(frame, 8, frame.length - 8);
        return frame;
    }

    private static String readFix(DataInputStream in) throws Exception {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        for (int soh = 0; soh < 2; ) {
            int c = in.read();
            header.write(c);
            soh += c == 1 ? 1 : 0;
        }
        String text = header.toString("US-ASCII");
        byte[] rest = new byte[Integer.parseInt(text.substring(text.indexOf("9=") + 2, text.length() - 1)) + 7];
        in.readFully(rest);
        return text + new String(rest, StandardCharsets.US_ASCII);
    }

    private static void send(OutputStream out, String type, String body) throws Exception {
        out.write(("8=" + type + "\u00019=" + body.length() + "\u0001" + body).getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    @Test
    public void logsOnAndAnswersHeartbeats() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            s_port = server.getLocalPort();
            ServiceController<TestPushService> service = Robolectric.buildService(TestPushService.class).create();
            service.get().onStartCommand(null, 0, 1);
            Socket socket = server.accept();
            socket.setSoTimeout(20000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            TestGateway gateway = new TestGateway();
            out.write(gateway.answer(readFrame(in)));

            byte[] frame = readFrame(in);
            String logon = gateway.decrypt(new String(frame, 8, frame.length - 8, StandardCharsets.US_ASCII).split(";")[2]);
            assertTrue(logon, logon.contains("\u000135=A\u0001") && logon.contains("\u0001" + "6351=" + AuthSettings.DEFAULT.getPasswordHash() + "\u0001"));

            send(out, "1", "35=x\u00018039=s1\u00018040=proof\u0001");
            String proof = readFix(in);
            assertTrue(proof, proof.contains("\u00016040=144\u0001") && proof.contains("\u00018039=s1\u00018040=proof\u0001"));

            send(out, "FIX.4.1", "35=1\u0001112=hb7\u0001");
            String heartbeat = readFix(in);
            assertTrue(heartbeat, heartbeat.contains("\u000135=1\u0001112=hb7\u0001"));
            service.destroy();
            assertTrue(in.read() < 0);
        }
    }
}
