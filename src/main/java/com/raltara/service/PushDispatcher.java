/*
 * Receiver thread for the push connection that reads incoming buffers, answers the server's login
 * challenge and heartbeats, and forwards server text messages to PushService. processLoop waits on
 * each buffer from nextBuffer, hands its filled bytes to the processor, then calls
 * dispatchMessages. onDataReceived stamps lastDataTime and passes buffers to handleData, which
 * uses processBuffer in secure mode and otherwise parses SOH-separated FIX text. On handshake
 * completion secureMode is cleared and a logon token goes out over the service's connection; a
 * failed handshake or a ready cipher is reported to the service as a failed secure connect.
 */
package com.raltara.service;

import com.connection.auth2.AuthSettings;
import com.connection.connect.ConnectionOptions;
import com.connection.connect.ReceiverThread;
import com.connection.cert.CertificateStatus;
import com.connection.fix.FixUtils;
import com.connection.secure.AuthProofRequest;
import com.connection.secure.LogonRequest;
import com.connection.secure.SecureConnectionListener;
import com.connection.secure.TestRequest;
import com.connection.secure.TokenMessage;
import com.connection.util.ConnectionFailure;
import utils.Logger;
import com.connection.util.StringUtils;

import java.util.HashMap;
import java.util.StringTokenizer;

public class PushDispatcher extends ReceiverThread implements SecureConnectionListener {

    private final PushService service;
    /**
     * Time in milliseconds of the last non-empty buffer seen by onDataReceived; it stays 0 until
     * the first one arrives.
     */
    private long lastDataTime;

    /**
     * True only once data has arrived and less than service.getTimeoutMillis() has passed since.
     * With a 30000 ms timeout, data from 10 s ago counts as recent and data from 40 s ago does
     * not.
     */
    boolean hasRecentActivity() {
        return lastDataTime != 0
                && System.currentTimeMillis() - lastDataTime < service.getTimeoutMillis();
    }

    public PushDispatcher(PushService service, String clientId, ConnectionOptions options) {
        super(clientId, options, true, "PushService");
        this.service = service;
    }

    @Override
    public void transferCommands(ReceiverThread commands) {
        // Only logs the call; no commands are moved.
        logMessage("PushDispatcher:transferCommands " + commands);
    }

    /**
     * Returns true when the buffer was consumed. In secure mode that is the result of
     * processBuffer; otherwise any non-empty buffer is parsed, cleared and reported true, and an
     * empty one returns false.
     */
    private boolean handleData(ConnectionOptions buffer) {
        boolean handled = false;
        if (secureMode.get()) {
            handled = processBuffer(buffer);
        } else if (buffer.getLength() > 0) {
            final byte[] data = buffer.getBytes();
            // The header text runs up to getOffset(), and the body is read from the same array
            // starting at that offset.
            final int bufferLength = buffer.getOffset();
            final String message = new String(data, 0, bufferLength);
            StringTokenizer tok = new StringTokenizer(message, FixUtils.SOH);
            // The first SOH-separated token holds the message type as key=value and the second the
            // body length as key=value. A missing second token leaves the length text empty.
            final String encryptedType = tok.nextToken();
            final String encryptedBody = tok.hasMoreTokens() ? tok.nextToken() : "";

            tok = new StringTokenizer(encryptedType, "=");
            tok.nextElement();
            // Only the value after '=' is kept, so '8=FIX.4.1' gives 'FIX.4.1'. With no '=' the
            // type is null and neither branch below matches.
            final String typeMessage = tok.hasMoreTokens() ? tok.nextToken() : null;

            final FieldMap paramsHolder = new FieldMap();

            int size;
            // Any failure reading the length, such as a missing token or a non-number, falls back
            // to 0, which gives an empty body.
            try {
                tok = new StringTokenizer(encryptedBody, "=");
                tok.nextToken();
                size = Integer.parseInt(tok.nextToken());
            } catch (Exception ex) {
                size = 0;
                Logger.error("Failed to parse dody length", ex);
            }
            // The length must fit in the bytes after the header. For a 100-byte array with offset
            // 40, lengths 0 to 60 pass, while 75 is logged and replaced by 0.
            if (size < 0 || size > data.length - bufferLength) {
                Logger.error("Invalid body length " + size + " for buffer of " + data.length + " bytes", null);
                size = 0;
            }
            final String body = new String(data, bufferLength, size);

            FixUtils.parseMessage(body, paramsHolder);

            // Type '1' is the login challenge. When tag 35 is 'x', tags 8039 and 8040 are sent
            // back as an AuthProofRequest; any other tag 35 value is logged as a failure.
            if (StringUtils.equals(typeMessage, "1")) {
                final String executeEncryptedType = paramsHolder.get(35);
                if (StringUtils.equals(executeEncryptedType, "x")) {
                    final String magicClickToken = paramsHolder.get(8039);
                    final String securitySystemToken = paramsHolder.get(8040);
                    final AuthProofRequest proof = new AuthProofRequest(magicClickToken, securitySystemToken);

                    logMessage(": received '35=x', sending back " + proof);
                    service.getConnection().send(proof);
                } else {
                    Logger.fail("Failed to parse secure login from :" + body);
                }
            } else if (StringUtils.equals(typeMessage, "FIX.4.1")) {
                final String executeType = paramsHolder.get(35);
                if (StringUtils.equals(executeType, "1") || StringUtils.equals(executeType, "0")) {
                    // FIX.4.1 heartbeat - 35=1|35=0
                    final String testRequestID = paramsHolder.get(112);
                    final TestRequest heartbeart = new TestRequest(executeType, testRequestID);

                    logMessage(": received 'HEARTBEAT', responding with " + heartbeart);
                    service.getConnection().send(heartbeart);
                } else if (StringUtils.equals(executeType, "u")) {
                    // a message from the server: its title (6206) and text (58)
                    service.onMessage(PushMessage.create(paramsHolder.get(6206), paramsHolder.get(58)));
                } else {
                    Logger.fail("Failed to parse FIX message:" + body);
                }
            }

            // The buffer is cleared whatever the type. Unrecognised types are dropped here without
            // logging.
            buffer.clear();
            handled = true;
        }
        return handled;
    }


    @Override
    public void onLoginFailed(ConnectionFailure failure) {
        logMessage(":failLogin " + failure);
    }

    /**
     * Skipped entirely unless Logger.isLoggable(). The text is appended straight after the class
     * name, which is why callers start it with ':' or '.'.
     */
    private static void logMessage(String message) {
        if (Logger.isLoggable()) {
            Logger.log("PushDispatcher" + message, true);
        }
    }

    @Override
    protected boolean onDataReceived(ConnectionOptions buffer) {
        // Empty buffers leave lastDataTime untouched, so hasRecentActivity measures from the last
        // real data.
        if (buffer.getLength() > 0) {
            lastDataTime = System.currentTimeMillis();
        }
        return handleData(buffer);
    }

    @Override
    protected void processLoop() {
        Logger.info("PushDispatcher.started");

        int dataS;
        int msgS;
        long start;
        // Each pass takes one buffer under its lock, feeds its bytes to the processor, clears it,
        // then dispatches the parsed messages. The loop ends when the thread stops running, a
        // flush is requested, or the buffer stops waiting.
        loop:
        while (isAlive() && isRunning()) {
            ConnectionOptions options = nextBuffer();
            synchronized (options) {
                // While the buffer stays empty, a flush request or a false isWaiting() ends the
                // whole outer loop; otherwise the buffer is checked again.
                while (true) {
                    if (options.getLength() != 0) {
                        dataS = options.getLength();
                        if (Logger.isVerbose()) {
                            logMessage(".got data: " + Integer.toString(dataS) + " bytes");
                        }
                        final byte[] data = options.getBytes();
                        getProcessor().process(data, dataS);
                        // Clearing inside the lock leaves the buffer empty for its next use.
                        options.clear();
                        break;
                    }
                    if (Logger.isVerbose()) {
                        logMessage(": no data - WAITing...");
                    }
                    if (isFlushRequested()) {
                        logMessage(".flushAndDie");
                        break loop;
                    }
                    if (!options.isWaiting()) {
                        logMessage(".interrupted");
                        break loop;
                    }
                }
            }
            // Dispatching runs after the buffer lock is released, and is timed from this point.
            start = System.currentTimeMillis();
            try {
                msgS = dispatchMessages();
                if (msgS > 1 && Logger.isInfoEnabled()) {
                    Logger.debug("PushDispatcher: " + Integer.toString(msgS) + " messages processed in one chunk");
                }

                long deltaMS = System.currentTimeMillis() - start;
                // Dispatching that takes over one second logs a warning with the chunk's byte
                // count and message count, for example 1500 ms for 3 messages.
                if (deltaMS > 1000L) {
                    Logger.warn("PushDispatcher: dispatching time" + Long.toString(deltaMS) + "ms, data size: " + Integer.toString(dataS) + ", msgProcessed: " + Integer.toString(msgS));
                }
            } catch (Throwable th) {
                Logger.error("PushDispatcher: Exception during dispatching: " + Logger.describe(th), th);
            }
        }

        if (Logger.isLoggable()) {
            Logger.info("PushDispatcher:dispatcher thread finished");
        }
    }

    @Override
    public void onHandshakeComplete() {
        service.notifySecureConnected();
        // Clearing secureMode makes later buffers in handleData go to the FIX text parser instead
        // of processBuffer.
        secureMode.getAndSet(false);
        final PushConnection pushConnection = service.getConnection();
        // The service is told the secure link is up even when it has no connection; in that case
        // no logon is sent.
        if (pushConnection != null) {
            final String md5password = AuthSettings.DEFAULT.getPasswordHash();

            // The logon request is encoded, run through the session codec, wrapped in a
            // TokenMessage and sent as a persistent, unsigned OutgoingMessage.
            final String token = new LogonRequest("pushuser01", "99990", md5password, service.settings.getClientId(), 30).encode();
            final String encodedToken = getSession().getCodec().encode(token);
            final TokenMessage message = new TokenMessage(encodedToken);
            final OutgoingMessage sessionMessage = new OutgoingMessage(message.serialize(), false, true);
            pushConnection.send(sessionMessage);
        }
    }

    @Override
    public void onRedirect(String s) {
        service.onRedirect(s);
    }

    @Override
    public void onHandshakeFailed() {
        service.onSecureConnectFailed();
    }

    @Override
    public void onCipherReady(CertificateStatus status) {
        // A ready cipher is reported to the service the same way as a failed handshake.
        service.onSecureConnectFailed();
    }

    /**
     * Gathers the parser's field callbacks into a map from tag number to value, so a repeated tag
     * keeps the last value reported.
     */
    private static class FieldMap extends HashMap<Integer, String> implements FixUtils.FieldHandler {
        @Override
        public void onField(int tag, String value) {
            put(tag, value);
        }
    }
}
