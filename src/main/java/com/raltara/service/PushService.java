/*
 * Android service that keeps one push connection alive and reports its state by broadcast.
 * onStartCommand is driven by a repeating alarm and by restarts the service schedules itself. It
 * picks the server settings, then confirms a live connection, replaces one whose receiver shows no
 * recent activity, waits for the network, or starts a new connection. Creation, disconnection and
 * session start run as tasks on one single-thread executor in submission order. The listener turns
 * disconnect error codes into a DISCONNECTED, RECONNECTING or REDIRECTED broadcast and, except for
 * a stop, a restart.
 */
package com.raltara.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.connection.connect.Connection;
import com.connection.connect.ConnectionAddress;
import com.connection.connect.ConnectionAuthenticator;
import com.connection.connect.ConnectionConfig;
import com.connection.connect.ConnectionException;
import com.connection.connect.ConnectionListener;
import com.connection.connect.ConnectionOptions;
import com.connection.connect.ConnectionTarget;
import com.connection.connect.ReceiverThread;
import com.connection.util.ConnectionFailure;
import utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public abstract class PushService extends Service {

    /**
     * Base for the socket read timeout: getTimeoutMillis gives 30 s × 1000 × 6 / 5 = 36000 ms.
     */
    private int intervalSeconds = 30;
    /**
     * Period of the watchdog alarm set in onCreate: 60000 ms.
     */
    private static final int RESTART_INTERVAL_MS = (int) TimeUnit.SECONDS.toMillis(60 /* seconds. */);

    /**
     * One worker thread, named with a PUSH- prefix, so connection tasks never overlap and run in
     * the order submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {

        private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = defaultFactory.newThread(r);
            thread.setName("PUSH-" + thread.getName());
            return thread;
        }
    });
    /**
     * Reloaded on every onStartCommand, then replaced by usable settings passed in the intent.
     */
    ServerAddress settings;

    private AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    private PendingIntent createRestartIntent() {
        // Request code 0 and no flags give an equal PendingIntent on each call, so onDestroy can
        // cancel alarms set with earlier instances.
        return PendingIntent.getService(this, 0, ServiceHelper.createStartIntent(this, getClass()), 0);
    }

    int getTimeoutMillis() {
        return (int) Math.ceil(TimeUnit.SECONDS.toMillis(intervalSeconds) * 6L / 5L /* add some percents */);
    }

    PushConnection getConnection() {
        return connection;
    }

    public enum ConnectionState {
        DISCONNECTED, RECONNECTING, CONNECTING {

        }, CONNECTED {

        }, REDIRECTED {

        }, SECURE_CONNECTED {

        }
    }

    /**
     * The current connection, or null; set on the executor in startReceiver, cleared by
     * disconnectWithError or handleDisconnect.
     */
    PushConnection connection;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    private static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    protected void logError(String msg) {
        Logger.error("PushService" + msg);
    }

    protected void log(String msg) {
        logMessage(msg, true);
    }

    protected void logMessage(String msg, boolean isDebug) {
        Logger.log("PushService" + msg, isDebug);
    }

    @Override
    public void onCreate() {
        log(".onCreate: scheduling service periodic start every " + TimeUnit.MILLISECONDS.toSeconds(RESTART_INTERVAL_MS) + " sec");
        // The wakeup alarm first fires 60 s after creation and then every 60 s, each time
        // re-entering onStartCommand as a watchdog.
        getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RESTART_INTERVAL_MS, RESTART_INTERVAL_MS, createRestartIntent());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        settings = loadSettings();
        // A sticky restart delivers a null intent, so only an intent with extras can override the
        // loaded settings, and only with usable values.
        if (intent != null && intent.getExtras() != null) {
            ServerAddress passedSettings = ServerAddress.fromIntent(intent);
            if (ServerAddress.isUsable(passedSettings)) {
                settings = passedSettings;
                log(".onStartCommand: applied settings passed into intent" + settings);
            }
        }

        // With unusable settings nothing is started or scheduled; only the next alarm retries.
        if (!ServerAddress.isUsable(settings)) {
            logError(".onStartCommand: Invalid address settings");
        } else {
            Connection connection = this.connection;
            if (connection != null) {
                PushDispatcher receiver = null;
                if (connection != null && connection.hasReceiver()) {
                    // The cast relies on the connection built in startReceiver creating a
                    // PushDispatcher as its receiver.
                    receiver = (PushDispatcher) connection.getReceiver();
                }

                // A connection whose receiver is missing or quiet is torn down, and a restart 1 s
                // later rebuilds it.
                if (receiver == null || !receiver.hasRecentActivity()) {
                    log(".onStartCommand: receiver thread is alive but pings are missing");
                    stopConnection();
                    scheduleRestart(1);
                } else {
                    log(".onStartCommand: receiver thread is already active");
                    broadcastState(connection, ConnectionState.CONNECTED);
                }
            } else if (!PushBroadcastReceiver.isNetworkAvailable(this)) {
                log(".onStartCommand: network not available");
                scheduleRestart(30);
            } else {
                log(".onStartCommand address=" + settings.getAddress());
                startReceiver();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        log(".onDestroyed");
        getAlarmManager().cancel(createRestartIntent());
        // stopConnection must run before shutdown. It only queues a task, and execute would be
        // rejected after shutdown, while shutdown still runs tasks already queued.
        stopConnection();
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean stopService(Intent name) {
        log(".stopService");
        stopConnection();
        super.stopService(name);
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        log(".onTaskRemoved");
        // When the app's task is removed, a restart 1 s later brings the service back.
        scheduleRestart(1);
        super.onTaskRemoved(rootIntent);
    }

    private void scheduleRestart(long delaySec) {
        long restartTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(delaySec);
        PendingIntent pendingIntent = createRestartIntent();
        // From Android 6.0, setAndAllowWhileIdle lets the alarm fire in Doze idle mode; e.g.
        // delaySec 5 sets now + 5000 ms.
        if (isAtLeastMarshmallow()) {
            getAlarmManager().setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, restartTime, pendingIntent);
        } else {
            getAlarmManager().set(AlarmManager.RTC_WAKEUP, restartTime, pendingIntent);
        }

        log("Scheduled service restart in " + delaySec + " sec");
    }

    void onSecureConnectFailed() {
        PushConnection connection = this.connection;
        if (connection != null) {
            // A code 22 error sends handleDisconnect down its reconnect path with a 5 s restart.
            disconnectWithError(PushConnection.createSecureConnectFailedError(connection.getAddress()));
        }
    }

    void notifySecureConnected() {
        // Null makes broadcastState report the current connection's address.
        broadcastState(null, ConnectionState.SECURE_CONNECTED);
    }

    private void stopConnection() {
        PushConnection connection = this.connection;
        if (connection != null) {
            // With code 20, handleDisconnect broadcasts DISCONNECTED and schedules no restart.
            ConnectionException error = PushConnection.createStopError(connection.getAddress());
            disconnectWithError(error);
        }
    }

    void disconnectWithError(final ConnectionException error) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // Reads the field when the task runs, not when it was queued, so a second call
                // after the first one cleared it does nothing.
                PushConnection connection = PushService.this.connection;
                if (connection != null) {
                    connection.disconnect(error);
                    // Clearing the field lets the next startReceiver create a fresh connection.
                    PushService.this.connection = null;
                }
            }
        });
    }

    private void startReceiver() {
        PushService.this.executor.execute(new Runnable() {

            @Override
            public void run() {
                // Re-checked on the executor so that two quick start commands cannot create two
                // connections.
                if (PushService.this.connection == null) {
                    String customHost = settings.getAddress();
                    // Only a non-empty host gets the Push-Server@ prefix; null or empty is passed
                    // through to createAddress.
                    if (!TextUtils.isEmpty(customHost)) {
                        customHost = "Push-Server@" + customHost;
                    }
                    ConnectionAddress address = getConnectionConfig() //
                            .createAddress(ConnectionTarget.DEFAULT, customHost, false);
                    log(".startReceiver with " + address);

                    connection = new PushConnection(address, null, getBaseContext(), getConnectionConfig(), getTimeoutMillis()) {

                        @Override
                        protected ReceiverThread createReceiver(long connectionId, long timestamp, ConnectionOptions connectionOptions, boolean isMultiThread) {
                            // Returning a PushDispatcher is what the cast and the
                            // hasRecentActivity check in onStartCommand depend on.
                            return new PushDispatcher(PushService.this, "PUSH-IN-" + Long.toString(connectionId) + "-" + timestamp, connectionOptions);
                        }

                        @Override
                        protected ConnectionAuthenticator createAuthenticator() {
                            return new ConnectionAuthenticator() {

                                @Override
                                protected void onTimeout() {
                                    // A code 1 error takes the default path in handleDisconnect: a
                                    // RECONNECTING broadcast and a restart 5 s later.
                                    ConnectionException error = PushConnection.createError(getAddress(),
                                            "Auth not finished in allowed time");
                                    disconnectWithError(error);
                                }

                                @Override
                                protected ConnectionConfig getConfig() {
                                    return getConnectionConfig();
                                }
                            };
                        }

                    };
                    connection.setListener(listener);
                    broadcastState(connection, ConnectionState.CONNECTING);
                }
            }
        });
    }


    private void broadcastRedirect(String theServer) {
        // Same action as broadcastState, but the peer extra carries the redirect address instead
        // of host:port.
        Intent intent = new Intent("atws.service.raltara.CONNECT_STATE");
        intent.putExtra("PUSH_CONNECT_STATE_ID", ConnectionState.REDIRECTED.name());
        intent.putExtra("PUSH_CONNECT_PEER", theServer);
        intent.putExtra("PUSH_LIB.PACKAGE_NAME", getApplicationContext().getPackageName());

        getApplicationContext().sendBroadcast(intent);
    }

    private void broadcastState(Connection connection, ConnectionState state) {
        // A null argument falls back to the current connection; if that is null too, the peer is
        // sent as Unknown.
        if (connection == null)
            connection = this.connection;
        ConnectionAddress address = connection != null ? connection.getAddress() : null;

        Intent intent = new Intent("atws.service.raltara.CONNECT_STATE");
        intent.putExtra("PUSH_CONNECT_STATE_ID", state.name());
        intent.putExtra("PUSH_CONNECT_PEER", address != null ? address.getHost() + ":" + address.getPort()
                : "Unknown");
        intent.putExtra("PUSH_LIB.PACKAGE_NAME", getApplicationContext().getPackageName());

        getApplicationContext().sendBroadcast(intent);
    }

    final ConnectionListener listener = new ConnectionListener() {

        @Override
        public void onConnected(final long connectionId, boolean isFrontend) {
            log("IConnectionListener.onConnected connectionId=" + connectionId);
            // Session start and the initial message run on the executor after any earlier task,
            // using whatever connection is current by then. onConnectionEstablished is called even
            // when that connection is null.
            PushService.this.executor.execute(new Runnable() {

                @Override
                public void run() {
                    PushConnection connection = PushService.this.connection;
                    if (connection != null) {
                        connection.startSession();

                        String message = connection.getReceiver().getMessageFactory().createInitialMessage();
                        connection.sendMessage(new OutgoingMessage(message, false, true));
                    }
                    getConnectionConfig().onConnectionEstablished();
                }
            });
            // Here connection is the service field; this broadcast is sent at once on the callback
            // thread and may go out before the queued session start has run.
            broadcastState(connection, ConnectionState.CONNECTED);
        }

        @Override
        public void onSecureConnect() {
            log("IConnectionListener.onSecureConnect is NOT supported.");
        }

        @Override
        public void onRedirect(String theServer) {
            log("IConnectionListener.onRedirect is NOT supported.");
        }

        @Override
        public void onSecureConnectError(ConnectionFailure failure) {
            log("IConnectionListener.onRedonSecureConnectError " + failure);
        }

        @Override
        public void onLog(String aString) {
            log(".IConnectionListener.log=" + aString);
        }

        @Override
        public void onRedirectionFailed() {
            log("IConnectionListener.onRedirectionFailed=");

            Connection connection = PushService.this.connection;
            // With no current connection the error has a null address; code 4 then takes the
            // default path in handleDisconnect.
            ConnectionException error = PushConnection.createRedirectError(connection != null ? connection.getAddress() : null, "Redirect failed");
            handleDisconnect(error, connection);
        }

        @Override
        public void onDisconnected(ConnectionException error, Connection connection) {
            log("IConnectionListener.onDisconnected error =" + error);
            handleDisconnect(error, connection);
        }

        private void handleDisconnect(ConnectionException error, Connection connection) {
            boolean isDisconnect = false;

            // A connection other than the current one is stale. It gets a DISCONNECTED broadcast
            // if it is no longer connected, and otherwise only onConnectionClosed; the current
            // connection is left untouched.
            if (connection != null && connection != PushService.this.connection) {
                if (connection != null && !connection.isConnected()) {
                    broadcastState(connection, ConnectionState.DISCONNECTED);
                } else {
                    isDisconnect = true;
                }
            } else {
                // This branch covers the current connection and a null one; error is dereferenced
                // here, so it must be non-null.
                int errorCode = error.getErrorCode();
                int delay = 5;

                switch (errorCode) {
                case 20: // stopped by this service
                    PushService.this.broadcastState(connection, ConnectionState.DISCONNECTED);
                    isDisconnect = true;
                    break;

                default:
                    // code 21 carries the address to reconnect to
                    ConnectionAddress address = errorCode == 21 ? error.getAddress() : null;
                    // A redirect needs both a code 21 address and loaded settings. E.g. code 21
                    // with settings stores the address in the config, calls onRedirect and
                    // broadcasts REDIRECTED, while any other code just broadcasts RECONNECTING.
                    if (address == null || PushService.this.settings == null) {
                        PushService.this.broadcastState(connection, ConnectionState.RECONNECTING);
                    } else {
                        getConnectionConfig().setRedirectAddress(address.toAddressString());

                        PushService.this.onRedirect(address.toAddressString());
                        PushService.this.broadcastRedirect(address.toAddressString());
                    }
                    // Every code except 20 ends in a restart 5 s later.
                    PushService.this.scheduleRestart(delay);
                    PushService.this.log(String .format( //
                            "IConnectionListener.onDisconnected scheduling Push-Service restart in %s seconds", delay));
                }
                // Cleared for every code, so the next onStartCommand builds a new connection
                // instead of probing this one.
                PushService.this.connection = null;
            }

            if (isDisconnect) {
                // Reached for a code 20 stop or for a stale connection that is still connected,
                // never on the reconnect path.
                getConnectionConfig().onConnectionClosed();
            }
        }
    };

    protected abstract void onRedirect(String address);

    protected abstract void onMessage(PushMessage message);

    /**
     * Called on every onStartCommand; unusable settings returned here are logged as invalid.
     */
    protected abstract ServerAddress loadSettings();

    protected abstract ConnectionConfig getConnectionConfig();
}
