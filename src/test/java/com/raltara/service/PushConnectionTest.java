package com.raltara.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.connection.connect.ConnectionAddress;
import com.connection.connect.ConnectionConfig;
import com.connection.connect.ConnectionTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stub.push.PushServer;

/**
 * The push service connects to the address of its settings, makes the secure channel, logs on
 * and answers the push server's login check and heartbeats, until it is stopped.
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
        protected void onMessage(PushMessage message) {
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

    @Test
    public void logsOnAndAnswersHeartbeats() throws Exception {
        PushServer server = new PushServer(0, 100, "stubs/data/gateway");
        new Thread(server).start();
        try {
            s_port = server.getPort();
            ServiceController<TestPushService> service = Robolectric.buildService(TestPushService.class).create();
            service.get().onStartCommand(null, 0, 1);
            Thread.sleep(1500);
            PushConnection connection = service.get().getConnection();
            assertTrue(connection != null && connection.isConnected());
            assertTrue(((PushDispatcher) connection.getReceiver()).hasRecentActivity());
            service.destroy();
            Thread.sleep(300);
            assertTrue(!connection.isConnected());
        } finally {
            server.close();
        }
    }
}
