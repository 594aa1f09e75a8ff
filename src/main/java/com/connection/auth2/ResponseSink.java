package com.connection.auth2;

import utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Message type 771, the keep-alive of a long authentication: the server's ping (1) is answered
 * with a pong (2).
 */
public class ResponseSink extends AuthMessage {

    private int type;

    public ResponseSink() {
    }

    public ResponseSink(int type) {
        this.type = type;
    }

    @Override
    public int getMessageType() {
        return 771;
    }

    @Override
    public void onAccepted() {
        type = 0;
    }

    @Override
    public void parseFromBytes(byte[] data) {
        ByteArrayInputStream mis = new ByteArrayInputStream(data);
        try {
            readInt(mis);
            readInt(mis);
            readInt(mis);
            this.type = readInt(mis);
            checkUserName(readString(mis));
        } catch (Exception x) {
            Logger.logException(x);
        }
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream mos = new ByteArrayOutputStream(100);
        try {
            writeInt(mos, 1);
            writeInt(mos, 771);
            writeInt(mos, 1);
            writeInt(mos, this.type);
            writeString(mos, (String) null);
        } catch (Exception x) {
            Logger.logException(x);
        }
        return mos.toByteArray();
    }

    @Override
    public void process(AuthSession session, AuthSession.AuthCallback callback) {
        callback.sendMessage(type == 1 ? new ResponseSink(2) : null);
    }
}
